/*
 * Drives the recharge screens end to end against the stub server from PayTestBase. Each test logs
 * in, opens a screen, waits for the options that screen loads, and fills it through bottom sheets
 * or typed fields. It then confirms with the PIN and reads the reply dialog. The balance
 * assertions show that the server applied the recharge, not just that the UI changed.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.recharge.RechargeViewController;

import org.junit.Test;

/** Recharges: own line, another line, quick recharge from the dashboard. */
public class RechargeTest extends PayTestBase {

    /**
     * Both labels fill in only after the screen's options and account have loaded, and acting on
     * the form earlier would find it empty, so every test calls this before touching the screen.
     */
    private static void waitForInfos(View screen) {
        waitUntil("the recharge options and account", () -> !text(screen, R.id.rechargeTypeText).isEmpty()
                && !text(screen, R.id.accountActionSheetText).isEmpty());
    }

    @Test
    public void customerRechargesOwnLine() {
        HomeViewController home = login("0661000001", "1234");
        View screen = openMenu(home, "recharge").getView();
        waitForInfos(screen);
        screen.findViewById(R.id.scenarioText).performClick();
        pickFromSheet("Orange");
        screen.findViewById(R.id.amountText).performClick();
        pickFromSheet("50 DH");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "1234");
        // Waiting on a fragment of the message lets the full text be checked with a clearer
        // failure message below.
        String reply = waitForDialog("envoyee");
        assertTrue(reply, reply.contains("Recharge Orange de 50.00 MAD envoyee au 0661000001"));
        // Both tests lead to the same starting balance: 5450.00 here after a 50 recharge, and
        // 5400.00 in the quick recharge after 100, each implying 5500.00 before the test.
        assertEquals("5450.00", server.balance("0661000001"));
    }

    @Test
    public void rechargeWithoutAmountIsRefused() {
        HomeViewController home = login("0661000001", "1234");
        View screen = openMenu(home, "recharge").getView();
        waitForInfos(screen);
        // The button is pressed with no operator or amount chosen, so the screen's own validation
        // must answer.
        screen.findViewById(R.id.actionsButton).performClick();
        waitForDialog(home.getString(R.string.msg_required_recharge));
        // The refusal must not add any fragment under that tag, which shows the flow stopped at
        // the validation message.
        assertEquals(null, home.getFragmentManager().findFragmentByTag("myFragment"));
    }

    @Test
    public void agentRechargesCustomersLine() {
        HomeViewController home = login("0661000003", "3333");
        View screen = openMenu(home, "rechargeOthers").getView();
        waitForInfos(screen);
        // For another line the number is typed rather than taken from the account, and no operator
        // sheet is used in this flow.
        type(screen, R.id.editPhoneNumber, "0661000004");
        screen.findViewById(R.id.amountText).performClick();
        pickFromSheet("20 DH");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "3333");
        String reply = waitForDialog("envoyee");
        assertTrue(reply, reply.contains("20.00 MAD envoyee au 0661000004"));
        // The agent's own balance drops by the 20 sent, from an implied 50000.00 to 49980.00.
        assertEquals("49980.00", server.balance("0661000003"));
    }

    @Test
    public void quickRechargeFromDashboard() {
        HomeViewController home = login("0661000001", "1234");
        View dashboard = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        ((Spinner) dashboard.findViewById(R.id.spinnerRecharge)).setSelection(3);
        dashboard.findViewById(R.id.btnRecharge).performClick();
        // Draining the looper lets the fragment transaction commit, so contentFrame holds the
        // recharge screen when it is read.
        idle();
        assertEquals(RechargeViewController.class, home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // The amount comes prefilled from the dashboard, so unlike the menu flow no amount sheet
        // is picked.
        assertEquals("100", text(screen, R.id.amountText));
        waitForInfos(screen);
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "1234");
        waitForDialog("envoyee");
        assertEquals("5400.00", server.balance("0661000001"));
    }
}
