/*
 * Walks through new-account registration, starting from the auth-option screen. The first step
 * takes the phone number, the terms and a one-time code; the next is the subscription form, whose
 * tab chooses level 1 or level 2. openRegistration, askCode and verifiedForm build on each other,
 * and each waits for the next step to appear, so a test can start from whichever step it needs.
 * The stub server provides the code through WalletServer.lastOtp and records balances and uploads,
 * which show whether an account was actually created. Level 1 ends in the home activity; level 2
 * first uploads the identity card through a screen started for a result, then ends with a dialog.
 */
package ma.iam.xpi.wallet.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.Arrays;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.identitycard.IdentityCardViewController;
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationBaseViewController;
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationViewController;
import ma.iam.xpi.wallet.ui.admin.termsandconditions.TermsAndConditionsViewController;
import ma.iam.xpi.wallet.ui.authoption.AuthOptionViewController;
import ma.iam.xpi.wallet.ui.menu.dashboard.MyDashboardViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.WalletServer;

/** Registration: phone + one-time code + terms, then the level 1 / level 2 subscription form. */
public class RegistrationTest extends RegistrationTestBase {

    /**
     * The refused-subscription test expects the server to hold no balance for this number, so an
     * account exists only once a subscription goes through.
     */
    private static final String PHONE = "0661000099";

    /**
     * The auth screen's intent is turned into a real registration activity so the extras it
     * carries reach that screen.
     */
    private RegistrationBaseViewController openRegistration() {
        AuthOptionViewController auth = Robolectric.setupActivity(AuthOptionViewController.class);
        auth.findViewById(R.id.btnNewAccount).performClick();
        Intent next = waitForNextActivity(auth);
        RegistrationBaseViewController reg = Robolectric.buildActivity(RegistrationBaseViewController.class, next).setup().get();
        idle();
        return reg;
    }

    /**
     * Registration swaps step fragments inside contentFrame, so the current step is always looked
     * up again rather than kept in a variable.
     */
    private static Fragment shown(RegistrationBaseViewController reg) {
        return reg.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Phone step: number typed, terms ticked, code asked; returns the step's view. */
    private static View askCode(RegistrationBaseViewController reg) {
        View v = shown(reg).getView();
        type(v, R.id.phoneNumberEdit, PHONE);
        ((CheckBox) v.findViewById(R.id.checkBoxTerms)).setChecked(true);
        v.findViewById(R.id.actionsButton).performClick();
        // The same button first requests the code and then submits it. Waiting until it is enabled
        // avoids clicking while the request is still running, and the label check confirms the
        // step changed.
        waitUntil("the code step", () -> v.findViewById(R.id.authCodeView).getVisibility() == View.VISIBLE
                && v.findViewById(R.id.actionsButton).isEnabled());
        assertEquals(reg.getString(R.string.action_next), text(v, R.id.actionsButton));
        return v;
    }

    private static View verifiedForm(RegistrationBaseViewController reg) {
        View v = askCode(reg);
        // The stub server keeps the last code it sent to each number, so the test types the real
        // code.
        type(v, R.id.textInputAuthCode, WalletServer.lastOtp(PHONE));
        v.findViewById(R.id.actionsButton).performClick();
        // The form is a new fragment whose view stays null until it is created, which is why both
        // conditions are checked.
        waitUntil("the subscription form", () -> shown(reg) instanceof RegistrationViewController && shown(reg).getView() != null);
        return shown(reg).getView();
    }

    /**
     * Fills every field the form validates, with a matching PIN and confirmation. Only the first
     * name varies, so one test can leave it empty.
     */
    private static void fillForm(View f, String firstName) {
        type(f, R.id.firstNameEdit, firstName);
        type(f, R.id.lastNameEdit, "Bennani");
        type(f, R.id.emailEdit, "amal@example.ma");
        type(f, R.id.dateBirthdayEdit, "15/04/1992");
        type(f, R.id.idNumberEdit, "BK445566");
        type(f, R.id.addressEdit, "5 rue Oued Fes, Rabat");
        type(f, R.id.editPassword, "2468");
        type(f, R.id.editConfirmPassword, "2468");
    }

    @Test
    public void level1SubscriptionOpensHome() {
        RegistrationBaseViewController reg = openRegistration();
        View form = verifiedForm(reg);
        fillForm(form, "Amal");
        form.findViewById(R.id.actionsButton).performClick();

        Intent home = waitForNextActivity(reg);
        assertEquals(HomeViewController.class.getName(), home.getComponent().getClassName());
        // The server's init response travels in this extra, so the welcome text shows that the
        // names sent by the form were stored.
        assertTrue(home.getStringExtra("initResponse").contains("Bienvenue Amal Bennani"));
        // A newly subscribed account starts at 0.00.
        assertEquals("0.00", server.balance(PHONE));
        HomeViewController shell = Robolectric.buildActivity(HomeViewController.class, home).setup().get();
        idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof MyDashboardViewController);
        // a customer's own profile: its level shows and its names may be edited
        View profile = openMenu(shell, "showProfile").getView();
        assertEquals("Client", text(profile, R.id.textLevel));
        assertTrue(profile.findViewById(R.id.lastNameEdit).isEnabled());
    }

    @Test
    public void level2SubscriptionSendsTheIdentityCardFirst() throws Exception {
        RegistrationBaseViewController reg = openRegistration();
        View form = verifiedForm(reg);
        ((TabLayout) form.findViewById(R.id.tab)).getTabAt(1).select();
        idle();
        form.findViewById(R.id.cardAttached).performClick();
        Intent cardIntent = shadowOf(reg).peekNextStartedActivityForResult().intent;
        IdentityCardViewController card = Robolectric.buildActivity(IdentityCardViewController.class, cardIntent).setup().get();
        pickFromGallery(card, R.id.frontView, "front");
        pickFromGallery(card, R.id.BackView, "back");
        card.findViewById(R.id.actionsButton).performClick();
        // The card screen finishes itself with RESULT_OK after uploading, so both sides are on the
        // server before the form is submitted.
        waitUntil("the card screen to close", card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertTrue(server.uploadedFiles(PHONE).containsAll(Arrays.asList("front", "back")));

        // Robolectric does not route results on its own. Handing the card screen's result back to
        // registration is what brings up the card-attached alert.
        shadowOf(reg).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        waitForDialog(reg.getString(R.string.text_card_attached));
        clickDialogButton();
        fillForm(form, "Amal");
        form.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Votre inscription est enregistree");
        clickDialogButton();
        // Level 2 ends by closing registration after the dialog, instead of opening home, and the
        // server must now hold the account.
        assertTrue(reg.isFinishing());
        assertNotNull(server.balance(PHONE));
    }

    @Test
    public void emptyFirstNameIsRefusedWithoutSubscribing() {
        RegistrationBaseViewController reg = openRegistration();
        View form = verifiedForm(reg);
        fillForm(form, "");
        form.findViewById(R.id.actionsButton).performClick();
        idle();
        // The refusal appears as an error on the input layout, with no activity started and no
        // account on the server.
        assertNotNull(((TextInputLayout) form.findViewById(R.id.firstNameTextInput)).getError());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(server.balance(PHONE));
    }

    @Test
    public void termsPageAgreementUnlocksTheCodeButton() throws Exception {
        RegistrationBaseViewController reg = openRegistration();
        View v = shown(reg).getView();
        // The button stays disabled until the terms are accepted.
        assertFalse(v.findViewById(R.id.actionsButton).isEnabled());
        v.findViewById(R.id.textTerms).performClick();
        Intent termsIntent = shadowOf(reg).peekNextStartedActivityForResult().intent;
        ActivityController<TermsAndConditionsViewController> termsScreen = Robolectric.buildActivity(TermsAndConditionsViewController.class, termsIntent).setup();
        TermsAndConditionsViewController terms = termsScreen.get();
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) terms.findViewById(R.id.webContent)).getLastLoadedUrl());
        // Cycling the lifecycle checks that the page's WebView is not destroyed on pause, stop and
        // restart.
        termsScreen.pause().stop().restart().start().resume();
        assertFalse(shadowOf((WebView) terms.findViewById(R.id.webContent)).wasDestroyCalled());
        // With "\\A" as delimiter the Scanner returns the whole asset as one token, so the bundled
        // page's text itself is checked.
        assertTrue(new java.util.Scanner(terms.getAssets().open("terms.html"), "UTF-8").useDelimiter("\\A").next().contains("code PIN est personnel"));
        terms.findViewById(R.id.btnAgree).performClick();
        assertTrue(terms.isFinishing());
        // Returning the terms screen's own result code and intent means whatever the agree button
        // set is what ticks the box.
        shadowOf(reg).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        idle();
        assertTrue(((CheckBox) v.findViewById(R.id.checkBoxTerms)).isChecked());
        assertTrue(v.findViewById(R.id.actionsButton).isEnabled());
    }
}
