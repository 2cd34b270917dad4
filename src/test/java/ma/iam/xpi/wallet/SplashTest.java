/*
 * Checks the splash screen's version text and where it goes next: the auth options on a first
 * start, or the login once a phone number is saved in preferences. It does not extend
 * AppTestSupport, so no stub server runs.
 */
package ma.iam.xpi.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;
import ma.iam.xpi.wallet.ui.authoption.AuthOptionViewController;
import ma.iam.xpi.wallet.ui.splash.SplashViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash shows the version, then opens the auth options or, with a saved number, the login. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private String screenAfterSplash() {
        SplashViewController splash = Robolectric.setupActivity(SplashViewController.class);
        assertEquals("Version 3.3.0", ((TextView) splash.findViewById(R.id.textVersion)).getText().toString());
        // Moves the paused looper's clock one second ahead, so the splash's next screen has to be
        // started within that second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensAuthOptionsWithoutSavedNumber() {
        assertEquals(AuthOptionViewController.class.getName(), screenAfterSplash());
    }

    @Test
    public void opensLoginWithSavedNumber() {
        // The saved "phoneNumber" preference alone switches the next screen; the other test starts
        // with none, as Robolectric gives each test a fresh application.
        new XDataPreference(RuntimeEnvironment.getApplication()).putString("phoneNumber", "0661000001");
        assertEquals(LoginViewController.class.getName(), screenAfterSplash());
    }
}
