/*
 * Tests business payments made as the merchant 0661000002, which holds 12000.00 at the start as
 * the sums show: a push that debits it at once, a pull that waits until the payer accepts on its
 * own confirm screen, a zero-amount pull refused by the form, and a supplier payment by supplier
 * code. Balances are read through the server object after each flow.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

/** Merchant-to-merchant (B2B) payments and supplier payments. */
public class BusinessPaymentTest extends PayTestBase {

    @Test
    public void merchantPushesB2BPayment() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "paymentB2bPush").getView();
        // The source account label must be filled before submitting.
        waitUntil("the default account", () -> !text(screen, R.id.accountActionSheetText).isEmpty());
        type(screen, R.id.editPhoneNumber, "0661000008");
        type(screen, R.id.editAmount, "1500");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "2222");
        waitForDialog("effectue");
        // 12000.00 - 1500 = 10500.00, and the receiving merchant goes from 3000.00 to 4500.00.
        assertEquals("10500.00", server.balance("0661000002"));
        assertEquals("4500.00", server.balance("0661000008"));
    }

    /** The merchant asks for a B2B payment; the paying merchant accepts it on the confirm screen. */
    @Test
    public void merchantPullsB2BPaymentThePayerAccepts() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "paymentB2bPull").getView();
        type(screen, R.id.editPhoneNumber, "0661000008");
        type(screen, R.id.editAmount, "640");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "2222");
        // The pull first shows a dialog to acknowledge; the status reply appears only after its
        // OK.
        waitForDialog("OK");
        clickDialogButton("OK");
        String reply = waitForDialog("en attente");
        assertTrue(reply, reply.contains("Demande de 640.00 MAD envoyee a Atlas Grossiste"));
        // A pull moves nothing until the payer accepts.
        assertEquals("3000.00", server.balance("0661000008"));

        // A second session in the same test, as the paying merchant.
        HomeViewController payer = login("0661000008", "8888");
        View v = openMenu(payer, "confirmTransaction").getView();
        // The pending request becomes visible once it has loaded.
        waitUntil("the request", () -> v.findViewById(R.id.viewRequest).getVisibility() == View.VISIBLE);
        assertEquals("Karim Tazi", text(v, R.id.textMerchant));
        v.findViewById(R.id.btnAccept).performClick();
        waitForDialog("confirme");
        // After acceptance: 12000.00 + 640 = 12640.00 and 3000.00 - 640 = 2360.00.
        assertEquals("12640.00", server.balance("0661000002"));
        assertEquals("2360.00", server.balance("0661000008"));
    }

    @Test
    public void b2bPullWithZeroAmountShowsFieldError() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "paymentB2bPull").getView();
        type(screen, R.id.editPhoneNumber, "0661000008");
        // Zero is refused as invalid_amount, like an amount that is not a number.
        type(screen, R.id.editAmount, "0");
        screen.findViewById(R.id.actionsButton).performClick();
        idle();
        assertEquals(home.getString(R.string.invalid_amount), fieldError(screen, R.id.cardView911));
    }

    @Test
    public void merchantPaysSupplier() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "paymentOfSuppliersBenefit").getView();
        // A supplier code goes in the phone field.
        type(screen, R.id.editPhoneNumber, "SUP01");
        type(screen, R.id.editAmount, "400");
        screen.findViewById(R.id.actionsButton).performClick();
        // No dialog is awaited: the test polls until 12000.00 - 400 has been debited, and the
        // supplier account has gained 400.
        waitUntil("the payment", () -> "11600.00".equals(server.balance("0661000002")));
        assertEquals("250400.00", server.balance("0661000007"));
    }
}
