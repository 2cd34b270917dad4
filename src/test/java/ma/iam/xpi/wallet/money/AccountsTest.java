/*
 * Exercises a customer's beneficiaries and own wallet accounts against the wallet server.
 * Beneficiary tests open the list from the menu and act on a row or on the add screen. They then
 * reopen or poll the list to read the server's copy. The picker test runs the transfer screen's
 * contact flow and hands the picker's result back to the home activity by hand. Account tests do
 * the same for the account list: its action sheet sets the default or deletes, and the home menu
 * adds.
 */
package ma.iam.xpi.wallet.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.accountmanagment.addaccount.AddAccountViewController;
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.BeneficiaryListForSelectViewController;
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Beneficiaries (list, delete, add, pick) and own accounts (list, default, delete, add). */
public class AccountsTest extends MoneyTestSupport {

    /**
     * Customer signed in with PIN 1234. Tests that need another role use that login inline.
     */
    private static final String CUSTOMER = "0661000001";

    private View openBeneficiaries(HomeViewController home) {
        View v = openMenu(home, "showBeneficier").getView();
        waitUntil("the beneficiaries", () -> count(v, R.id.benefRecycler) >= 0);
        return v;
    }

    /**
     * Joins the texts of all beneficiary rows, so a test can look for a name or a number anywhere
     * in the list.
     */
    private static String beneficiaries(View v) {
        return allText(list(v, R.id.benefRecycler));
    }

    @Test
    public void beneficiariesAreListed() {
        View v = openBeneficiaries(login(CUSTOMER, "1234"));
        String rows = beneficiaries(v);
        assertTrue(rows, rows.contains("Salma Idrissi") && rows.contains("0661000002"));
    }

    @Test
    public void deletedBeneficiaryLeavesTheList() {
        View v = openBeneficiaries(login(CUSTOMER, "1234"));
        // Selecting a row is what makes the delete icon visible. The idle call lets the click's
        // changes run before the visibility check.
        row(v, R.id.benefRecycler, "Karim Tazi").performClick();
        idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageDelete).getVisibility());
        click(v, R.id.imageDelete);
        clickInDialog(string(R.string.text_done));
        waitForAlert("supprime");
        // The customer starts with two beneficiaries, so after Karim Tazi is deleted the reloaded
        // list holds exactly one row.
        waitUntil("the reloaded list", () -> count(v, R.id.benefRecycler) == 1);
        assertFalse(beneficiaries(v).contains("Karim Tazi"));
    }

    private AddNewBeneficiaryViewController openAdd(HomeViewController home, View list) {
        // The add icon starts the add screen as a new activity, which Robolectric only records, so
        // the intent is built into an activity here.
        click(list, R.id.imageAction);
        Intent next = waitForNextActivity(home);
        return Robolectric.buildActivity(AddNewBeneficiaryViewController.class, next).setup().get();
    }

    @Test
    public void addedBeneficiaryJoinsTheList() {
        HomeViewController home = login(CUSTOMER, "1234");
        AddNewBeneficiaryViewController add = openAdd(home, openBeneficiaries(home));
        type(add, R.id.editLogin, "0661000007");
        type(add, R.id.firstNameEdit, "Distribution");
        type(add, R.id.lastNameEdit, "Nord");
        add.findViewById(R.id.actionsButton).performClick();
        waitForAlert("ajoute");
        // Closing the success alert finishes the add screen. Reopening the menu below fetches the
        // list again from the server.
        clickInDialog(string(R.string.text_done));
        assertTrue(add.isFinishing());
        String rows = beneficiaries(openBeneficiaries(home));
        assertTrue(rows, rows.contains("Distribution Nord"));
    }

    @Test
    public void beneficiaryWithoutPhoneNumberIsNotSent() {
        HomeViewController home = login(CUSTOMER, "1234");
        AddNewBeneficiaryViewController add = openAdd(home, openBeneficiaries(home));
        type(add, R.id.firstNameEdit, "Sans");
        type(add, R.id.lastNameEdit, "Numero");
        add.findViewById(R.id.actionsButton).performClick();
        idle();
        // With no number, the screen sets an error on the phone field and stays open.
        assertNotNull(((TextInputLayout) add.findViewById(R.id.textInputLayout)).getError());
        assertFalse(add.isFinishing());
    }

    /** The transfer screen's contact button opens the beneficiary picker; the pick fills the number. */
    @Test
    public void pickedBeneficiaryFillsTheTransferNumber() {
        HomeViewController home = login(CUSTOMER, "1234");
        View t = openMenu(home, "transfer").getView();
        // The contact icon offers a sheet. Choosing the beneficiary entry starts the picker, and
        // the intent must name the picker's class.
        click(t, R.id.imageContact);
        pickInSheet(string(R.string.text_select_beneficiary));
        Intent next = waitForNextActivity(home);
        assertEquals(BeneficiaryListForSelectViewController.class.getName(), next.getComponent().getClassName());
        BeneficiaryListForSelectViewController picker =
                Robolectric.buildActivity(BeneficiaryListForSelectViewController.class, next).setup().get();
        View root = picker.getWindow().getDecorView();
        waitUntil("the beneficiaries", () -> count(root, R.id.benefRecycler) > 0);
        row(root, R.id.benefRecycler, "Salma Idrissi").performClick();
        idle();
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are delivered to home here. Then idle lets the transfer screen fill its number.
        shadowOf(home).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // 0661000004 is the number the picker returns for Salma Idrissi.
        assertEquals("0661000004", text(t, R.id.editPhoneNumber));
    }

    private View openAccounts(HomeViewController home) {
        View v = openMenu(home, "showAccount").getView();
        // Waits for at least one account row, so that the total and the rows below are already
        // filled.
        waitUntil("the accounts", () -> count(v, R.id.recyclerWallet) > 0);
        return v;
    }

    @Test
    public void ownAccountsAreListedWithTheTotal() {
        View v = openAccounts(login(CUSTOMER, "1234"));
        // The total is the customer's full balance: the same 5500.00 that the cash tests start
        // from.
        assertTrue(text(v, R.id.textTotalBalance), text(v, R.id.textTotalBalance).contains("5500.00"));
        String rows = allText(list(v, R.id.recyclerWallet));
        assertTrue(rows, rows.contains("Epargne") && rows.contains("007780000100100001"));
    }

    @Test
    public void accountBecomesTheDefaultOne() {
        View v = openAccounts(login(CUSTOMER, "1234"));
        row(v, R.id.recyclerWallet, "Epargne").performClick();
        idle();
        // The row click opens an action sheet. The default entry asks for confirmation before the
        // server answers.
        pickInSheet(string(R.string.text_favorite_account));
        clickInDialog(string(R.string.text_done));
        waitForAlert("Epargne est votre compte par defaut");
    }

    @Test
    public void emptyAccountIsDeleted() {
        // Signs in as agent 0661000003, whose list holds the empty commissions account.
        HomeViewController home = login("0661000003", "3333");
        View v = openAccounts(home);
        row(v, R.id.recyclerWallet, "Compte commissions").performClick();
        idle();
        pickInSheet(string(R.string.text_delete_account));
        clickInDialog(string(R.string.text_done));
        waitForAlert("supprime");
        // Reopening the accounts menu refetches the list, which must no longer contain the
        // account.
        String rows = allText(list(openAccounts(home), R.id.recyclerWallet));
        assertFalse(rows, rows.contains("Compte commissions"));
    }

    @Test
    public void accountWithMoneyIsNotDeleted() {
        View v = openAccounts(login(CUSTOMER, "1234"));
        row(v, R.id.recyclerWallet, "Epargne").performClick();
        idle();
        pickInSheet(string(R.string.text_delete_account));
        clickInDialog(string(R.string.text_done));
        // The server refuses because the balance is not zero. The row is polled because the list
        // may reload after the alert.
        waitForAlert("solde du compte doit etre nul");
        waitUntil("the account back in the list", () -> allText(list(v, R.id.recyclerWallet)).contains("Epargne"));
    }

    @Test
    public void addedAccountIsListed() {
        HomeViewController home = login(CUSTOMER, "1234");
        openAccounts(home);
        // Adding goes through the home activity's options menu, which the shadow clicks without a
        // toolbar.
        shadowOf(home).clickMenuItem(R.id.action_add);
        AddAccountViewController add = Robolectric.buildActivity(AddAccountViewController.class,
                waitForNextActivity(home)).setup().get();
        // The title proves that the add-account screen is the one that opened.
        assertEquals(string(R.string.title_add_account), text(add.getWindow().getDecorView(), R.id.titleText));
        type(add, R.id.editWalletName, "Vacances");
        add.findViewById(R.id.actionsButton).performClick();
        waitForAlert("Vacances");
        clickInDialog(string(R.string.text_done));
        String rows = allText(list(openAccounts(home), R.id.recyclerWallet));
        assertTrue(rows, rows.contains("Vacances"));
    }
}
