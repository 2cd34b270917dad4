/*
 * Signs a customer in through the login screen and checks the session holds its number and the
 * home screen opens on the dashboard.
 */
package ma.iam.xpi.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.dashboard.MyDashboardViewController;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

    @Test
    public void customerSignsInAndReachesDashboard() {
        HomeViewController home = login("0661000001", "1234");
        // Read from the shared GlobalVariables singleton, so the login flow must have stored the
        // number there.
        assertEquals("0661000001", GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof MyDashboardViewController);
    }
}
