/*
 * Drives the merchant's user-management screens against the wallet server that the tests run
 * against. Each test signs in as the merchant, opens a menu entry, and then acts on a list row or
 * a form. It then waits for the dialog that carries the server's answer. Effects that the screen
 * does not show are read from the server itself, such as the one-time PIN it last issued to a
 * login. Lists are reopened or polled to prove that a change was fetched back.
 */
package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.demandusers.DemandUsersViewController;
import ma.iam.xpi.wallet.ui.menu.usermanagement.userdetail.UserDetailViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.WalletServer;

/** The merchant's users: list, suspend, reset PIN, add, edit, request and approve. */
public class UserManagementTest extends EntityTestBase {

    /**
     * Set by open and reused by tests that reach the home activity's fragment manager or that take
     * the next activity's intent from it.
     */
    private HomeViewController home;

    /**
     * Always signs in as merchant 0661000002 with PIN 2222 first, so each test gets a fresh
     * session and a fresh home. It returns the root view of the opened screen's fragment.
     */
    private View open(String menu) {
        home = login("0661000002", "2222");
        return openMenu(home, menu).getView();
    }

    @Test
    public void suspendsUser() {
        View v = open("showUser");
        View row = waitForRow(v, R.id.userRecycler, "0661000012");
        // The suspend icon asks for confirmation first, so OK must be pressed before the success
        // dialog can appear.
        row.findViewById(R.id.imageSuspension).performClick();
        clickDialogButton("OK");
        waitForDialog("Opération effectuée avec succès.");
        clickDialogButton("OK");
        // suspended on the server: suspending again finds no active user
        row.findViewById(R.id.imageSuspension).performClick();
        clickDialogButton("OK");
        waitForDialog("Utilisateur introuvable: 0661000012");
    }

    @Test
    public void resetsUserPin() {
        // Reads the server's last PIN for this login before the reset. The two checks below then
        // prove that a new, different PIN was issued.
        String before = WalletServer.lastOtp("0661000012");
        View v = open("showUser");
        waitForRow(v, R.id.userRecycler, "0661000012").findViewById(R.id.imageResetPassword).performClick();
        clickDialogButton("OK");
        waitForDialog("Opération effectuée avec succès.");
        assertNotNull(WalletServer.lastOtp("0661000012"));
        assertNotEquals(before, WalletServer.lastOtp("0661000012"));
    }

    @Test
    public void addsUser() {
        open("showUser");
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Calls the list fragment's menu handler directly with a fake add item, without going
        // through a toolbar.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // Robolectric only records the started activity, so the test takes its intent and builds
        // the detail screen from it.
        Intent next = waitForNextActivity(home);
        UserDetailViewController detail = Robolectric.buildActivity(UserDetailViewController.class, next).setup().get();
        // The add button shows only once the screen has set itself up in add mode, so typing waits
        // for it.
        waitUntil("the add button", () -> detail.findViewById(R.id.addUserButton).getVisibility() == View.VISIBLE);
        type(detail, R.id.loginEdit, "0661000020");
        type(detail, R.id.firstNameEdit, "Rachid");
        type(detail, R.id.lastNameEdit, "Bennani");
        type(detail, R.id.dateBirthdayEdit, "01/02/1995");
        type(detail, R.id.idNumberEdit, "KK303030");
        type(detail, R.id.addressEdit, "Casablanca");
        detail.findViewById(R.id.addUserButton).performClick();
        waitForDialog("L'utilisateur 0661000020 est cree, son code PIN lui a ete envoye");
        // Creating the user also makes the server issue a PIN for the new login.
        assertNotNull(WalletServer.lastOtp("0661000020"));
    }

    @Test
    public void editsUser() {
        View v = open("showUser");
        // Tapping the row itself, not one of its icons, opens the detail screen in edit mode with
        // the user's data filled in, as the Nadia check shows.
        waitForRow(v, R.id.userRecycler, "0661000012").performClick();
        Intent next = waitForNextActivity(home);
        UserDetailViewController detail = Robolectric.buildActivity(UserDetailViewController.class, next).setup().get();
        waitUntil("the save button", () -> detail.findViewById(R.id.saveUserButton).getVisibility() == View.VISIBLE);
        assertEquals("Nadia", text(detail.getWindow().getDecorView(), R.id.firstNameEdit));
        type(detail, R.id.firstNameEdit, "Nadia-Rim");
        detail.findViewById(R.id.saveUserButton).performClick();
        waitForDialog("L'utilisateur 0661000012 a ete modifie");
        clickDialogButton("OK");
        // the list fetched again carries the server's copy
        View again = openMenu(home, "showUser").getView();
        waitForRow(again, R.id.userRecycler, "0661000012").performClick();
        UserDetailViewController reopened = Robolectric.buildActivity(UserDetailViewController.class, waitForNextActivity(home)).setup().get();
        waitUntil("the save button", () -> reopened.findViewById(R.id.saveUserButton).getVisibility() == View.VISIBLE);
        assertEquals("Nadia-Rim", text(reopened.getWindow().getDecorView(), R.id.firstNameEdit));
    }

    @Test
    public void requestedUserAppearsInRequests() {
        View v = open("showRequestUser");
        // The profile spinner gets its adapter only once the profiles arrive, so without this wait
        // the loop below would read nothing. The loop checks that none of the offered profiles is
        // Client.
        waitUntil("the user profiles", () -> ((android.widget.Spinner) v.findViewById(R.id.profileDropDownList)).getAdapter() != null);
        android.widget.SpinnerAdapter roles = ((android.widget.Spinner) v.findViewById(R.id.profileDropDownList)).getAdapter();
        for (int i = 0; i < roles.getCount(); i++) assertNotEquals("Client", roles.getItem(i));
        type(v, R.id.editLogin, "0661000021");
        type(v, R.id.firstNameEdit, "Imane");
        type(v, R.id.lastNameEdit, "Chraibi");
        type(v, R.id.addressEdit, "Casablanca");
        type(v, R.id.idNumberEdit, "LL404040");
        type(v, R.id.dateBirthdayEdit, "03/03/1998");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("La demande de creation de l'utilisateur 0661000021 est envoyee");
        clickDialogButton("OK");
        // After the request is sent, the home frame switches to the requests list, which must show
        // the new login.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertEquals(DemandUsersViewController.class, shown.getClass());
        waitForRow(shown.getView(), R.id.userRecycler, "0661000021");
    }

    @Test
    public void userRequestNeedsLogin() {
        View v = open("showRequestUser");
        // Sends the form untouched; the answer is the required-login message.
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Required Login est obligatoire");
    }

    @Test
    public void approvesUserRequest() {
        View v = open("showUserRequests");
        // Accepting asks for confirmation and then shows the success dialog. Approval is what
        // makes the server issue a PIN to the requested login.
        waitForRow(v, R.id.userRecycler, "0661000013").findViewById(R.id.imageAccept).performClick();
        clickDialogButton("OK");
        waitForDialog("Opération effectuée avec succès.");
        clickDialogButton("OK");
        assertNotNull(WalletServer.lastOtp("0661000013"));
        // The list reloads after the dialog, so its texts are polled until the login is gone.
        waitUntil("the request leaves the list", () -> !listTexts(v, R.id.userRecycler).contains("0661000013"));
    }

    @Test
    public void rejectsUserRequest() {
        View v = open("showUserRequests");
        // Refusal follows the same confirm-then-success flow but issues no PIN, so only the list
        // is checked.
        waitForRow(v, R.id.userRecycler, "0661000013").findViewById(R.id.imageRefuse).performClick();
        clickDialogButton("OK");
        waitForDialog("Opération effectuée avec succès.");
        clickDialogButton("OK");
        waitUntil("the request leaves the list", () -> !listTexts(v, R.id.userRecycler).contains("0661000013"));
    }
}
