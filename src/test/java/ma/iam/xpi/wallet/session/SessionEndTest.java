/*
 * Checks the two ways a signed-in session ends: the user logging out from my space, and the server
 * dropping the session when a second device forces its way in. OtherDevice talks to the server
 * directly to create that second session. Each test ends by waiting for the intent that opens
 * LoginViewController.
 */
package ma.iam.xpi.wallet.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Ends of a session: logout from my space, and a session the server dropped. */
public class SessionEndTest extends SessionTestBase {

    @Test
    public void logoutFromMySpaceEndsTheServerSession() throws Exception {
        HomeViewController home = signIn("0661000001", "1234").get();
        openMenu(home, "showLogout");
        waitForDialog(string(R.string.msg_confirm_logout));
        clickInDialog(string(R.string.text_done));
        Intent next = waitForNextActivity(home);
        assertEquals(LoginViewController.class.getName(), next.getComponent().getClassName());
        // the server no longer holds the app's session: another phone signs in without being asked to close it
        waitUntil("the server logout", () -> {
            try {
                // An ERROR of 000 on a plain logInUser is taken as proof that the server no longer
                // holds the app's session.
                return new OtherDevice().signIn("0661000001", "1234", "logInUser").getString("ERROR").equals("000");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void sessionDroppedByTheServerLeadsBackToLogin() throws Exception {
        ActivityController<HomeViewController> home = signIn("0661000001", "1234");
        // another phone takes over the account: the server ends the app's session
        assertEquals("000", new OtherDevice().signIn("0661000001", "1234", "forceLogout").getString("ERROR"));
        // The session was dropped while home stayed resumed. Cycling it through pause, stop, start
        // and resume is what the test relies on for the app to notice.
        home.pause().stop();
        home.start().resume();
        // The dialog is matched on a part of the server's message text.
        waitForDialog("connecte sur un autre appareil");
        clickInDialog(string(R.string.text_done));
        Intent next = waitForNextActivity(home.get());
        assertEquals(LoginViewController.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void requestOfADroppedSessionLeadsBackToLogin() throws Exception {
        HomeViewController home = signIn("0661000001", "1234").get();
        assertEquals("000", new OtherDevice().signIn("0661000001", "1234", "forceLogout").getString("ERROR"));
        // Here the dropped session is noticed on the app's next request, opening transfer, not on
        // a lifecycle change.
        openMenu(home, "transfer");
        waitForDialog("connecte sur un autre appareil");
        Intent[] next = new Intent[1];
        // Each pass first takes any started intent. Otherwise it clicks done on the first showing
        // dialog and lets the looper run, so done is pressed as many times as dialogs appear
        // before login opens.
        waitUntil("the login screen", () -> {
            // getNextStartedActivity removes the intent it returns, so the intent is kept in next
            // for the final assert.
            if ((next[0] = shadowOf(home).getNextStartedActivity()) != null) return true;
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d.isShowing()) { find(d.getWindow().getDecorView(), string(R.string.text_done)).performClick(); idle(); break; }
            return false;
        });
        assertEquals(LoginViewController.class.getName(), next[0].getComponent().getClassName());
    }
}
