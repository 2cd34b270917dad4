/*
 * Tests merchant payments in both directions: the merchant 0661000002 requests money from the
 * customer 0661000001, and the request stays pending; then the customer pays the merchant
 * directly. A missing phone number is caught by the form before anything is sent.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

/** Merchant payments: pulled by the merchant, pushed by the client. */
public class MerchantPaymentTest extends PayTestBase {

    @Test
    public void merchantPullsPaymentFromCustomer() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "marchantPaymentPull").getView();
        type(screen, R.id.editPhoneNumber, "0661000001");
        type(screen, R.id.editAmount, "100");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "2222");
        // A first dialog must be acknowledged before the pending reply shows.
        waitForDialog("OK");
        clickDialogButton("OK");
        String reply = waitForDialog("en attente");
        assertTrue(reply, reply.contains("Demande de 100.00 MAD envoyee a Yassine Alaoui"));
        // nothing moves before the customer confirms
        assertEquals("5500.00", server.balance("0661000001"));
    }

    @Test
    public void pullWithoutPhoneShowsFieldError() {
        HomeViewController home = login("0661000002", "2222");
        View screen = openMenu(home, "marchantPaymentPull").getView();
        type(screen, R.id.editAmount, "100");
        screen.findViewById(R.id.actionsButton).performClick();
        idle();
        // The error sits under the phone field, and no fragment tagged myFragment was added, so
        // nothing got past the form.
        assertEquals(home.getString(R.string.invalid_phone), fieldError(screen, R.id.cardViewPhone));
        assertEquals(null, home.getFragmentManager().findFragmentByTag("myFragment"));
    }

    @Test
    public void customerPushesPaymentToMerchant() {
        HomeViewController home = login("0661000001", "1234");
        View screen = openMenu(home, "marchantPaymentPush").getView();
        waitUntil("the default account", () -> !text(screen, R.id.accountActionSheetText).isEmpty());
        type(screen, R.id.editPhoneNumber, "0661000002");
        // Decimal amounts are kept to the cent: 5500.00 - 120.50 = 5379.50, and 12000.00 + 120.50
        // = 12120.50.
        type(screen, R.id.editAmount, "120.50");
        screen.findViewById(R.id.actionsButton).performClick();
        confirmPin(home, "1234");
        waitForDialog("effectue");
        assertEquals("5379.50", server.balance("0661000001"));
        assertEquals("12120.50", server.balance("0661000002"));
    }
}
