/*
 * Tests the forgotten-PIN screen reached from login. A phone number requests a code, the code from
 * the stub server unlocks the new-PIN fields, and confirming them shows a dialog whose done button
 * opens the home activity. The second test checks that an empty number stops at a field error.
 */
package ma.iam.xpi.wallet.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.forgetpassword.ForgetPasswordViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.WalletServer;

/** Forgot PIN: phone, one-time code, new PIN, then home. */
public class ForgotPinTest extends SessionTestBase {

    private static ForgetPasswordViewController open() {
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        login.findViewById(R.id.textForgetPin).performClick();
        // The link starts the screen with a plain startActivity, so the intent is taken and built
        // into the activity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordViewController.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordViewController.class, next).setup().get();
    }

    @Test
    public void newPinWithTheSmsCodeSignsIn() {
        ForgetPasswordViewController f = open();
        type(f, R.id.phoneNumberEdit, "0661000001");
        f.findViewById(R.id.actionsButton).performClick();
        // The same button drives every step, and the next step's fields becoming visible shows the
        // server has answered.
        waitUntil("the code step", () -> f.findViewById(R.id.authCodeView).getVisibility() == View.VISIBLE);
        type(f, R.id.authCodeEdit, WalletServer.lastOtp("0661000001"));
        f.findViewById(R.id.actionsButton).performClick();
        waitUntil("the PIN form", () -> f.findViewById(R.id.editNewPin).getVisibility() == View.VISIBLE);
        type(f, R.id.editNewPin, "5678");
        type(f, R.id.editConfirmNewPin, "5678");
        f.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Votre code PIN a ete change");
        // The dialog button is found by its text, and that click is what leads to home.
        clickInDialog(string(R.string.text_done));
        Intent home = waitForNextActivity(f);
        assertEquals(HomeViewController.class.getName(), home.getComponent().getClassName());
        // the PIN the confirmation dialogs compare with, kept encrypted
        assertEquals("5678", XAESEncrypt.INSTANCE.decrypt(XAESEncrypt.INSTANCE.getDefaultKey(), GlobalVariables.INSTANCE.getPassword()));
    }

    @Test
    public void emptyPhoneShowsTheFieldError() {
        ForgetPasswordViewController f = open();
        f.findViewById(R.id.actionsButton).performClick();
        // The error is the required-field message formatted with the phone prompt.
        assertEquals(string(R.string.required_field, string(R.string.prompt_phone_number)),
                String.valueOf(((TextInputLayout) f.findViewById(R.id.textInputPhoneNumber)).getError()));
        // The code step stays hidden and no dialog is open, so the refusal happens before the code
        // is requested.
        assertEquals(View.INVISIBLE, f.findViewById(R.id.authCodeView).getVisibility());
        assertNull(shownDialog());
    }
}
