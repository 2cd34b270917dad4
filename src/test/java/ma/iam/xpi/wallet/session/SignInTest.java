/*
 * Covers each outcome of the login button against the test server: a wrong PIN, a version the
 * server refuses, an empty phone field, a session open elsewhere, a forced PIN change, a
 * remembered user and a changed server address. loginWith only fills the fields and clicks, so
 * each test waits for its own dialog or next activity. OtherDevice provides the second phone where
 * a test needs one, reusing its cookie across calls.
 */
package ma.iam.xpi.wallet.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;
import ma.iam.xpi.wallet.ui.admin.resetpinchange.ResetPinChangeViewController;
import ma.iam.xpi.wallet.ui.admin.validateip.ChangeIpViewController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Sign-in branches: server error, field check, forced logout, PIN change, remembered user, server address. */
public class SignInTest extends SessionTestBase {

    /**
     * Returns right after the click, while the request may still be in flight; callers do their
     * own waiting.
     */
    private static LoginViewController loginWith(String phone, String pin) {
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        type(login, R.id.editPhoneNumber, phone);
        type(login, R.id.editPassword, pin);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void wrongPinShowsTheServersError() {
        LoginViewController login = loginWith("0661000001", "0000");
        waitForDialog("Code PIN incorrect");
        // After a rejected PIN, the inner ePassword field is expected to be empty and no screen is
        // started.
        assertEquals("", text(login.findViewById(R.id.editPassword), R.id.ePassword));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void versionTheServerNoLongerAcceptsOpensTheStore() {
        // The server's minimum is raised to 9.0 so that the app's version falls below it.
        server.setMinimumVersion("9.0");
        LoginViewController login = loginWith("0661000001", "1234");
        waitForDialog("n'est plus acceptee");
        clickInDialog(string(R.string.text_done));
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a VIEW on a market link carrying the app's package id.
        assertEquals("market://details?id=ma.iam.mtcash", store.getDataString());
    }

    @Test
    public void emptyPhoneShowsFieldErrorAndSendsNothing() throws Exception {
        // The CSRF salt is read before the click. The test takes an unchanged salt afterwards as
        // proof that no request was built.
        String salt = XJson.Companion.getCsrfPreventionSalt();
        LoginViewController login = loginWith("", "1234");
        assertEquals(string(R.string.required_field, string(R.string.prompt_phone_number)),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.textInputPhoneNumber)).getError()));
        // The sleep and idle give any background request time to come back before the salt and
        // dialogs are checked.
        Thread.sleep(300);
        idle();
        assertEquals(salt, XJson.Companion.getCsrfPreventionSalt());
        assertNull(shownDialog());
    }

    @Test
    public void signInElsewhereAsksToCloseTheOtherSession() throws Exception {
        OtherDevice other = new OtherDevice();
        // The other device has to hold the session first, so that the app's login is met with the
        // force-login question.
        assertEquals("000", other.signIn("0661000001", "1234", "logInUser").getString("ERROR"));
        LoginViewController login = loginWith("0661000001", "1234");
        waitForDialog(string(R.string.msg_forcelogin));
        clickInDialog(string(R.string.text_done));
        Intent home = waitForNextActivity(login);
        assertEquals(HomeViewController.class.getName(), home.getComponent().getClassName());
        // The other device reuses its own cookie here. optString gives an empty string if
        // ERROR_ACTION is absent, so a missing relogin fails the equality check.
        assertEquals("relogin", other.post("admin.EntityJSON", "checkConnected").optString("ERROR_ACTION"));
    }

    /** Signs in the user who must change the PIN; returns the PIN change screen the server's action opens. */
    private static ResetPinChangeViewController pinChangeScreen() {
        // This test user and PIN are the ones the server answers with a PIN change action instead
        // of the home screen.
        LoginViewController login = loginWith("0661000004", "4444");
        Intent next = waitForNextActivity(login);
        assertEquals(ResetPinChangeViewController.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPinChangeViewController.class, next).setup().get();
    }

    @Test
    public void mandatoryPinChangeThenHome() {
        ResetPinChangeViewController reset = pinChangeScreen();
        type(reset, R.id.editOldPin, "4444");
        type(reset, R.id.editNewPin, "4321");
        type(reset, R.id.editConfirmNewPin, "4321");
        reset.findViewById(R.id.actionsButton).performClick();
        Intent home = waitForNextActivity(reset);
        assertEquals(HomeViewController.class.getName(), home.getComponent().getClassName());
        // The server's confirmation reaches Home through the initResponse extra.
        assertTrue(home.getStringExtra("initResponse").contains("Votre code PIN a ete change"));
        // The stored password is encrypted under the default key; decrypting it shows the app kept
        // the new PIN, not the old one.
        assertEquals("4321", XAESEncrypt.INSTANCE.decrypt(XAESEncrypt.INSTANCE.getDefaultKey(), GlobalVariables.INSTANCE.getPassword()));
    }

    @Test
    public void rememberedUserSignsInWithThePinOnly() {
        LoginViewController first = Robolectric.setupActivity(LoginViewController.class);
        type(first, R.id.editPhoneNumber, "0661000001");
        type(first, R.id.editPassword, "1234");
        ((SwitchCompat) first.findViewById(R.id.switchRememberMe)).setChecked(true);
        // The remember-me switch is on when this click sends the login, which is what makes the
        // next login screen open in remembered mode.
        first.findViewById(R.id.buttonLogin).performClick();
        waitForNextActivity(first);

        // A fresh login screen stands for a later launch. The remember view shows, and only the
        // PIN is typed into its own field.
        LoginViewController again = Robolectric.setupActivity(LoginViewController.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.loginRememberView).getVisibility());
        assertEquals("Alaoui  Yassine", text(again.getWindow().getDecorView(), R.id.textUserFullName));
        type(again, R.id.editRememberPassword, "1234");
        again.findViewById(R.id.buttonRememberLogin).performClick();
        Intent home = waitForNextActivity(again);
        assertEquals(HomeViewController.class.getName(), home.getComponent().getClassName());
        // The phone number was never typed this time, so the logged number can only come from the
        // remembered user.
        assertEquals("0661000001", GlobalVariables.INSTANCE.getLoggedPhoneNumber());
    }

    @Test
    public void changedServerAddressIsTheOneUsed() {
        // A wrong address is set first, so the last sign-in can only reach the test server through
        // the address saved on the change-IP screen.
        GlobalVariables.INSTANCE.setServerAddress("http://127.0.0.1:9");
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        login.findViewById(R.id.validate).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangeIpViewController.class.getName(), next.getComponent().getClassName());
        ChangeIpViewController ip = Robolectric.buildActivity(ChangeIpViewController.class, next).setup().get();
        // The change-IP screen opens with the address currently in use in its field.
        assertEquals("http://127.0.0.1:9", text(ip.getWindow().getDecorView(), R.id.editText));
        type(ip, R.id.editText, server.address());
        ip.findViewById(R.id.validateip).performClick();
        // The new address is checked in the app's preferences under the key adressip.
        assertEquals(server.address(), new XDataPreference(RuntimeEnvironment.getApplication()).getString("adressip", ""));

        LoginViewController again = loginWith("0661000001", "1234");
        assertEquals(HomeViewController.class.getName(), waitForNextActivity(again).getComponent().getClassName());
    }
}
