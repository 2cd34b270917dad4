/*
 * Robolectric smoke run rather than an assertion test: it only prints what it sees, and it fails
 * only when something throws, such as when no next activity was started and next is null.
 */
package ma.iam.xpi.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.ui.splash.SplashViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WalletServer;

/**
 * Starts the app the way Android does, with Robolectric as the host: the replacement server on a
 * loopback port, its address in the app's server-address setting, then MyApplication and the
 * launcher SplashViewController. Prints the screen the splash reaches.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        WalletServer server = WalletServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Written before the splash is created, so the app's requests go to the stub server.
            new XDataPreference(context).putString("adressip", server.address());
            SplashViewController splash = Robolectric.setupActivity(SplashViewController.class);
            System.out.println("Server: " + server.address());
            System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.textVersion)).getText());
            // Advances the main looper's clock by one second, so delayed splash work runs and can
            // start the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Reached: " + next.getComponent().getClassName());
        } finally {
            // Stopped in finally, so the port is freed even when the launch throws.
            server.stop();
        }
    }
}
