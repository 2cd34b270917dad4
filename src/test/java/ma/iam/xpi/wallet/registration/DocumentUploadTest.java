/*
 * Checks that document photos, taken with the camera or picked from the gallery, are uploaded and
 * end in an app restart at the splash screen. The customer test reaches the identity-card screen
 * by calling the upgradeLevel2 menu method, while the agent tests pass through the entity editor
 * to the CIN, address and trade-register screens. Each screen is started for result and built by
 * hand, filled through pickFromGallery or a simulated camera, and closed through
 * confirmAndRestart. The server's list of files uploaded for the account is checked last.
 */
package ma.iam.xpi.wallet.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.confirmaddress.ConfirmAddressViewController;
import ma.iam.xpi.wallet.ui.admin.identitycard.IdentityCardViewController;
import ma.iam.xpi.wallet.ui.admin.registercommerce.RegisterCommerceViewController;
import ma.iam.xpi.wallet.ui.admin.uploadCIN.UploadCINViewController;
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection;
import ma.iam.xpi.wallet.ui.splash.SplashViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Document photos (camera or gallery) sent to the upload servlet, then updateUser and a restart:
 * the upgradeLevel2 menu (identity card) and the entity screen's CIN, address and trade register.
 */
public class DocumentUploadTest extends RegistrationTestBase {

    /**
     * peek leaves the intent in the started list, and the class check fails early if the click
     * opened a different screen.
     */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the update alert, closes it and checks the app restarts at the splash screen. */
    private static void confirmAndRestart(Activity screen, String message) {
        // The alert must carry the given message before its first button is clicked.
        waitForDialog(message);
        clickDialogButton();
        // the started-activity list is the application's: skip what was started before
        waitUntil("the splash screen", () -> {
            // getNextStartedActivity removes an intent on each poll, so earlier intents are
            // drained until the splash screen's intent comes up.
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && SplashViewController.class.getName().equals(next.getComponent().getClassName());
        });
        // The document screen itself must be closing after the restart.
        assertTrue(screen.isFinishing());
    }

    /**
     * Logs in as an agent and loads the entity of customer 0661000002 in the editor. Once the form
     * shows, it taps the given attachment slot and returns the document screen that the tap
     * started for result.
     */
    private Activity agentAttachment(int attachmentId, Class<? extends Activity> screen) {
        HomeViewController home = login("0661000003", "3333");
        View edit = openMenu(home, "editEntity").getView();
        type(edit, R.id.editPhoneNumber, "0661000002");
        edit.findViewById(R.id.actionsButton).performClick();
        waitUntil("the entity form", () -> edit.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE);
        edit.findViewById(attachmentId).performClick();
        idle();
        return startedForResult(home, screen);
    }

    @Test
    public void upgradeLevel2SendsBothSidesOfTheCard() throws Exception {
        HomeViewController home = login("0661000001", "1234");
        // The menu action is invoked by its method name on home, as a menu click would.
        new XMenuReflection().executeMethod(home, "upgradeLevel2");
        idle();
        // The controller is kept so the screen can be recreated later in the test.
        ActivityController<IdentityCardViewController> screen = Robolectric.buildActivity(IdentityCardViewController.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup();
        IdentityCardViewController card = screen.get();
        card.findViewById(R.id.BackView).performClick();
        idle();
        // In the photo chooser, the camera choice starts ACTION_IMAGE_CAPTURE.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        idle();
        Intent camera = shadowOf(card).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs, so the test writes the photo to the path the screen reports as its
        // current photo.
        writePng(new File(card.getMCurrentPhotoPath()), 0xcc6633);
        // the system recreates the screen while the camera is open: the photo still lands on the back
        card = screen.recreate().get();
        // The result carries no data; the recreated screen must still show the back side as taken.
        shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.imageViewBackChecked).getVisibility());
        pickFromGallery(card, R.id.frontView, "front");
        card.findViewById(R.id.actionsButton).performClick();
        confirmAndRestart(card, "Votre compte est passe au Niveau 2");
        // The server names the parts front and back, whatever the local file names were.
        assertTrue(server.uploadedFiles("0661000001").containsAll(Arrays.asList("front", "back")));
    }

    @Test
    public void identityCardNeedsBothSides() throws Exception {
        HomeViewController home = login("0661000001", "1234");
        new XMenuReflection().executeMethod(home, "upgradeLevel2");
        idle();
        IdentityCardViewController card = startedForResult(home, IdentityCardViewController.class);
        pickFromGallery(card, R.id.frontView, "front");
        // With only the front side picked, the submit button stays disabled.
        assertFalse(card.findViewById(R.id.actionsButton).isEnabled());
        // performClick calls the listener even on a disabled view, so the screen's handler still
        // runs and must answer with the card-side prompt.
        card.findViewById(R.id.actionsButton).performClick();
        waitForDialog(card.getString(R.string.desc_front_take_cin));
        // A refused submit must send no file.
        assertTrue(server.uploadedFiles("0661000001").isEmpty());
    }

    @Test
    public void cinUploadFromEntityScreen() throws Exception {
        Activity cin = agentAttachment(R.id.attachmentCIN, UploadCINViewController.class);
        // The local names differ from the server's part names, which are fixed by the upload
        // itself.
        pickFromGallery(cin, R.id.frontView, "cinFront");
        pickFromGallery(cin, R.id.BackView, "cinBack");
        cin.findViewById(R.id.actionsButton).performClick();
        confirmAndRestart(cin, "Votre profil a ete mis a jour");
        // Files are recorded for the customer being edited, not for the agent who is logged in.
        assertTrue(server.uploadedFiles("0661000002").containsAll(Arrays.asList("front", "back")));
    }

    @Test
    public void proofOfAddressUploadFromEntityScreen() throws Exception {
        Activity address = agentAttachment(R.id.attachmentAddress, ConfirmAddressViewController.class);
        pickFromGallery(address, R.id.frontView, "address");
        address.findViewById(R.id.actionsButton).performClick();
        confirmAndRestart(address, "Votre profil a ete mis a jour");
        // Proof of address is stored under the part name addressProof.
        assertTrue(server.uploadedFiles("0661000002").contains("addressProof"));
    }

    @Test
    public void tradeRegisterUploadFromEntityScreen() throws Exception {
        Activity register = agentAttachment(R.id.attachmentRegisterCommerce, RegisterCommerceViewController.class);
        pickFromGallery(register, R.id.frontView, "register");
        register.findViewById(R.id.actionsButton).performClick();
        confirmAndRestart(register, "Votre profil a ete mis a jour");
        // The trade register is stored under the part name tradeRegister.
        assertTrue(server.uploadedFiles("0661000002").contains("tradeRegister"));
    }
}
