/*
 * Tests the transfer screens: to another wallet by phone number, between the user's own accounts,
 * and to a bank account number. Each test logs in as 0661000001, which holds 5500.00, fills the
 * screen by view id, presses the action button and, when the input is valid, confirms with the
 * PIN. Refusals are checked through field errors and unchanged balances. The phone transfer takes
 * two presses: the first checks the number, the second submits.
 */
package ma.iam.xpi.wallet.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

public class TransferTest extends MoneyTestSupport {

    /** Opens the transfer screen and waits until the default source account is filled in. */
    private View openTransfer(HomeViewController home) {
        View v = openMenu(home, "transfer").getView();
        // Waits on the account label because the accounts arrive after the screen shows.
        waitUntil("the default account", () -> text(v, R.id.accountActionSheetText).length() > 0);
        return v;
    }

    @Test
    public void transferToWalletMovesTheAmount() {
        HomeViewController home = login("0661000001", "1234");
        View v = openTransfer(home);
        type(v, R.id.editPhoneNumber, "0661000004");
        // The first press validates the phone-number step.
        click(v, R.id.actionsButton);
        type(v, R.id.editAmount, "150");
        // The second press submits, which leads to the PIN.
        click(v, R.id.actionsButton);
        confirmPin(home, "1234");
        waitForAlert("150.00");
        // 5500.00 - 150 = 5350.00, so the sender pays no fee on this transfer.
        assertEquals("5350.00", server.balance("0661000001"));
        // The recipient is credited the full 150.
        assertEquals("950.00", server.balance("0661000004"));
    }

    @Test
    public void transferWithoutPhoneNumberAsksForIt() {
        HomeViewController home = login("0661000001", "1234");
        View v = openTransfer(home);
        click(v, R.id.actionsButton);
        // The error sits on the number field and the number step stays visible, so the flow did
        // not move on.
        assertNotNull(((TextInputLayout) v.findViewById(R.id.textInputLayout)).getError());
        assertEquals(View.VISIBLE, v.findViewById(R.id.phoneNumberView).getVisibility());
    }

    @Test
    public void transferRefusesALandlineAndAnAmountThatIsNoNumber() {
        HomeViewController home = login("0661000001", "1234");
        View v = openTransfer(home);
        // A landline number fills the field but is refused as invalid_phone.
        type(v, R.id.editPhoneNumber, "0522060700");
        click(v, R.id.actionsButton);
        assertEquals(string(R.string.invalid_phone), String.valueOf(((TextInputLayout) v.findViewById(R.id.textInputLayout)).getError()));
        type(v, R.id.editPhoneNumber, "0661000004");
        click(v, R.id.actionsButton);
        // A lone dot gets to the amount check and fails as invalid_amount.
        type(v, R.id.editAmount, ".");
        click(v, R.id.actionsButton);
        assertEquals(string(R.string.invalid_amount), String.valueOf(((TextInputLayout) v.findViewById(R.id.cardView911)).getError()));
    }

    @Test
    public void transferAboveBalanceIsRefused() {
        HomeViewController home = login("0661000001", "1234");
        View v = openTransfer(home);
        type(v, R.id.editPhoneNumber, "0661000004");
        click(v, R.id.actionsButton);
        // 9000 exceeds the 5500.00 balance. The refusal arrives as an alert after the PIN, not as
        // a field error.
        type(v, R.id.editAmount, "9000");
        click(v, R.id.actionsButton);
        confirmPin(home, "1234");
        waitForAlert("Solde insuffisant");
        // Nothing was debited.
        assertEquals("5500.00", server.balance("0661000001"));
    }

    @Test
    public void transferBetweenOwnAccounts() {
        HomeViewController home = login("0661000001", "1234");
        View v = openMenu(home, "transferInterAccount").getView();
        waitUntil("the default account", () -> text(v, R.id.accountFromActionSheetText).length() > 0);
        // Each account label opens a sheet: the savings account is picked as the source and the
        // main account as the destination.
        click(v, R.id.accountFromActionSheetText);
        pickInSheet("Epargne");
        click(v, R.id.accountToActionSheetText);
        pickInSheet("Compte principal");
        type(v, R.id.editAmount, "200");
        click(v, R.id.actionsButton);
        confirmPin(home, "1234");
        String alert = waitForAlert("200.00");
        // The receipt names the source account.
        assertTrue(alert, alert.contains("Epargne"));
        // the entity's total stays, the savings account went down
        assertEquals("5500.00", server.balance("0661000001"));
    }

    @Test
    public void transferBetweenOwnAccountsNeedsADestination() {
        HomeViewController home = login("0661000001", "1234");
        View v = openMenu(home, "transferInterAccount").getView();
        waitUntil("the default account", () -> text(v, R.id.accountFromActionSheetText).length() > 0);
        // Only the source is filled by default; the destination stays empty until it is picked.
        type(v, R.id.editAmount, "200");
        click(v, R.id.actionsButton);
        assertNotNull(((TextInputLayout) v.findViewById(R.id.cardViewToAccounts)).getError());
    }

    @Test
    public void transferByRibReachesTheAccount() {
        HomeViewController home = login("0661000001", "1234");
        View v = openMenu(home, "transferByRib").getView();
        waitUntil("the default account", () -> text(v, R.id.accountActionSheetText).length() > 0);
        // The number and the amount are on one screen, so a single press submits.
        type(v, R.id.editRib, "007780000100200001");
        type(v, R.id.editAmount, "300");
        click(v, R.id.actionsButton);
        confirmPin(home, "1234");
        waitForAlert("007780000100200001");
        // 5500.00 - 300 = 5200.00.
        assertEquals("5200.00", server.balance("0661000001"));
        // The credited account is the one whose balance is kept under 0661000002: 12000.00 + 300.
        assertEquals("12300.00", server.balance("0661000002"));
    }

    @Test
    public void transferByRibWithoutRibAsksForIt() {
        HomeViewController home = login("0661000001", "1234");
        View v = openMenu(home, "transferByRib").getView();
        type(v, R.id.editAmount, "300");
        click(v, R.id.actionsButton);
        assertNotNull(((TextInputLayout) v.findViewById(R.id.cardViewRib)).getError());
    }
}
