/*
 * Drives the transfer flow up to its PIN dialog, then checks each answer to that dialog. Three
 * wrong PINs send the app back to the login screen with no money moved, and cancel removes the
 * dialog with no debit. The locker tests start from a bare login screen and turn the PIN field's
 * locker mode on. They open the digit or pattern locker from the field's tooltip and check that
 * the code entered there is handed back to the login PIN field. Results are read only from views,
 * started intents and the test server's balance.
 */
package ma.iam.xpi.wallet.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.locker.pattern.PatternLockView;
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.locker.LockerViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The transaction PIN dialog (XFingerprintAuthDialog) and the PIN/pattern locker of the PIN fields. */
public class PinConfirmTest extends SessionTestBase {

    /** Opens the transfer of 150 to 0661000004 up to its PIN dialog. */
    private static DialogFragment pinDialog(HomeViewController home) {
        // The same actionsButton is clicked twice, with an idle between: the first click takes the
        // phone number and the second takes the amount.
        View v = openMenu(home, "transfer").getView();
        // The default account is filled in asynchronously, so the test waits for its text before
        // it starts typing into the form.
        waitUntil("the default account", () -> text(v, R.id.accountActionSheetText).length() > 0);
        type(v, R.id.editPhoneNumber, "0661000004");
        v.findViewById(R.id.actionsButton).performClick();
        idle();
        type(v, R.id.editAmount, "150");
        v.findViewById(R.id.actionsButton).performClick();
        // The lambda cannot assign a local variable, so a one-element array carries the fragment
        // it finds back out.
        DialogFragment[] d = new DialogFragment[1];
        // The dialog is looked up by the tag myFragment in the platform fragment manager, not the
        // support one. It also has to have built its view, because the test types into that view
        // next.
        waitUntil("the PIN dialog", () -> (d[0] = (DialogFragment) home.getFragmentManager().findFragmentByTag("myFragment")) != null
                && d[0].getView() != null);
        return d[0];
    }

    @Test
    public void threeWrongPinsEndTheSession() {
        HomeViewController home = signIn("0661000001", "1234").get();
        DialogFragment d = pinDialog(home);
        // Only the first two attempts are checked for the wrong_password error. After the third,
        // the session ends and the dialog is not inspected again.
        for (int i = 0; i < 3; i++) {
            type(d.getView(), R.id.passwordEditText, "9999");
            d.getView().findViewById(R.id.secondDialogButton).performClick();
            idle();
            if (i < 2) assertEquals(string(R.string.wrong_password), ((XUIPasswordOptionsText) d.getView().findViewById(R.id.passwordEditText)).getError());
        }
        Intent next = waitForNextActivity(home);
        assertEquals(LoginViewController.class.getName(), next.getComponent().getClassName());
        // 5500.00 is the balance the account starts with, so an unchanged value shows that the 150
        // was never debited.
        assertEquals("5500.00", server.balance("0661000001"));
    }

    @Test
    public void cancelClosesTheDialogAndSendsNothing() {
        HomeViewController home = signIn("0661000001", "1234").get();
        DialogFragment d = pinDialog(home);
        d.getView().findViewById(R.id.cancelButton).performClick();
        idle();
        // A null lookup by the same tag shows the dialog fragment was removed from the manager,
        // not just hidden.
        assertTrue(home.getFragmentManager().findFragmentByTag("myFragment") == null);
        assertEquals("5500.00", server.balance("0661000001"));
    }

    /** Taps the lock icon of the login PIN field and picks an option of its tooltip; returns the locker shown. */
    private static LockerViewController openLocker(LoginViewController login, int option) {
        XUIPasswordOptionsText pin = login.findViewById(R.id.editPassword);
        // The test turns locker mode on itself before tapping the lock icon, and it reaches the
        // tooltip through getSimpleTooltip after the idle.
        pin.hasLocker(true);
        pin.findViewById(R.id.imageLock).performClick();
        idle();
        pin.getSimpleTooltip().findViewById(option).performClick();
        // Robolectric only records the started intent, so the test builds and sets up the
        // LockerViewController from that intent itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LockerViewController.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LockerViewController.class, next).setup().get();
    }

    /**
     * Clicks every TextView under root whose text equals digit, in depth-first order. It does not
     * stop at the first match, so a digit shown twice is tapped twice.
     */
    private static void tap(View root, String digit) {
        if (root instanceof TextView && digit.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tap(((ViewGroup) root).getChildAt(i), digit);
    }

    @Test
    public void digitLockerFillsThePinAndSignsIn() {
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        LockerViewController locker = openLocker(login, R.id.constraintDigit);
        View keypad = locker.findViewById(R.id.pinView);
        // Four taps make a four-digit code; the asserts expect the locker to finish by itself
        // after the last one and to leave 1234 in the login field.
        for (String k : new String[]{"1", "2", "3", "4"}) tap(keypad, k);
        assertTrue(locker.isFinishing());
        assertEquals("1234", ((XUIPasswordOptionsText) login.findViewById(R.id.editPassword)).getText());
        // The phone number is typed only after the locker returns, so the login below uses the PIN
        // that the locker filled in.
        type(login, R.id.editPhoneNumber, "0661000001");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(HomeViewController.class.getName(), waitForNextActivity(login).getComponent().getClassName());
    }

    @Test
    public void patternLockerFillsThePatternCode() {
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        LockerViewController locker = openLocker(login, R.id.constraintPattern);
        PatternLockView grid = locker.findViewById(R.id.patternLockView);
        // Robolectric does not lay views out, so the grid is given a 300 by 300 size by hand; the
        // touch coordinates below depend on it.
        grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        // On a three by three grid of 100-pixel cells, these points hit the centres of row 0
        // columns 0, 1 and 2, then row 1 column 2. Indexed as row times three plus column, that
        // gives the 0125 asserted below.
        float[][] path = {{50, 50}, {150, 50}, {250, 50}, {250, 150}};
        for (int i = 0; i < path.length; i++) {
            // The first point is a press, the last a release and the ones between are moves. Event
            // times step by 10 ms from one down time, so the view sees a single gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, path[i][0], path[i][1], 0));
        }
        assertTrue(locker.isFinishing());
        assertEquals("0125", ((XUIPasswordOptionsText) login.findViewById(R.id.editPassword)).getText());
    }
}
