/*
 * Drives the agent screens that act on another customer's account, each against the stub server.
 * Each test signs in as the agent, opens a menu entry, types the customer's number and presses the
 * action button to look the customer up. When the customer form appears, the same button submits
 * the action, and the test waits for the result dialog. Some tests then check the server's state,
 * or look the customer up again from another screen.
 */
package ma.iam.xpi.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

import stubserver.WalletServer;

/** An agent's operations on a customer's account: close, reactivate, block, change number, reset PIN, edit profile. */
public class CustomerAccountTest extends EntityTestBase {

    /** Signs the agent in, opens the menu entry and looks the customer up (first step of each screen). */
    private View lookUp(String menu, String phone) {
        // The agent's credentials; the customer numbers the tests then look up are different
        // accounts.
        HomeViewController home = login("0661000003", "3333");
        View v = openMenu(home, menu).getView();
        type(v, R.id.editPhoneNumber, phone);
        // This first press is the lookup; the same actionsButton later submits the screen's action
        // once the form is shown.
        v.findViewById(R.id.actionsButton).performClick();
        return v;
    }

    private static void waitForForm(View v) {
        // Either form counts, since the lookup shows the physical or the moral form depending on
        // the customer.
        waitUntil("the customer's form", () -> v.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE
                || v.findViewById(R.id.formMoralView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void closesAccountAndRefusesClosingItTwice() {
        View v = lookUp("closingAccount", "0661000004");
        waitForForm(v);
        assertEquals("Salma", text(v, R.id.firstNameEdit));
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Opération effectuée avec succès.");
        clickDialogButton("OK");
        // Pressing again on the same screen repeats the request, and the server must now answer
        // with the already-closed refusal.
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Le compte de 0661000004 est deja cloture");
    }

    @Test
    public void reactivatesSuspendedAccount() {
        View v = lookUp("reactivationAccount", "0661000005");
        waitForForm(v);
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Le compte de Omar Berrada est reactive");
    }

    @Test
    public void blocksCustomerNumber() {
        View v = lookUp("oppositionNd", "0661000004");
        waitForForm(v);
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("0661000004");
        // the agent keeps working: its own session is still open
        clickDialogButton("OK");
        // Finding the customer on the reactivation screen proves the block took effect and that
        // the agent's own session still works.
        lookUpAgain(v, "reactivationAccount", "0661000004");
    }

    /** The opposed customer can be found by the reactivation screen, i.e. is no longer active. */
    private void lookUpAgain(View from, String menu, String phone) {
        // The fragment's view has the home activity as its context, so the test can open another
        // menu without signing in again.
        HomeViewController home = (HomeViewController) from.getContext();
        View v = openMenu(home, menu).getView();
        type(v, R.id.editPhoneNumber, phone);
        v.findViewById(R.id.actionsButton).performClick();
        waitForForm(v);
    }

    @Test
    public void changesCustomerNumber() {
        View v = lookUp("ndChange", "0661000004");
        waitForForm(v);
        type(v, R.id.editNewPhoneNumber, "0661000099");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Le numero de Salma Idrissi est maintenant 0661000099");
        // The balance is looked up under the new number, so the account kept its money when the
        // number changed.
        assertEquals("800.00", server.balance("0661000099"));
    }

    @Test
    public void resetsCustomerPin() {
        // Read before the reset, so a changed value afterwards proves the server issued a new
        // code.
        String before = WalletServer.lastOtp("0661000001");
        View v = lookUp("pinReset", "0661000001");
        waitForForm(v);
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Un nouveau code PIN a ete envoye au 0661000001");
        assertNotEquals(before, WalletServer.lastOtp("0661000001"));
    }

    @Test
    public void pinResetNeedsAPhoneNumber() {
        // With an empty number the lookup itself must fail with a dialog; no form is waited for.
        lookUp("pinReset", "");
        waitForDialog("Incorrect phone number");
    }

    @Test
    public void editsAnotherCustomersProfile() {
        View v = lookUp("editProfile", "0661000004");
        waitUntil("the profile form", () -> v.findViewById(R.id.formInfoView).getVisibility() == View.VISIBLE);
        type(v, R.id.firstNameEdit, "Salwa");
        type(v, R.id.lastNameEdit, "Idrissi");
        type(v, R.id.addressEdit, "9 rue Fes, Rabat");
        type(v, R.id.idNumberEdit, "EE112233");
        type(v, R.id.dateBirthdayEdit, "30/06/1995");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Opération effectuée avec succès.");
        clickDialogButton("OK");
        // the server keeps the new name: the PIN reset screen's lookup shows it
        HomeViewController home = (HomeViewController) v.getContext();
        // A different screen looks the customer up again, so the checks below read what the server
        // stored, not what the edit form still shows.
        View reset = openMenu(home, "pinReset").getView();
        type(reset, R.id.editPhoneNumber, "0661000004");
        reset.findViewById(R.id.actionsButton).performClick();
        waitForForm(reset);
        assertEquals("Salwa", text(reset, R.id.firstNameEdit));
        assertEquals("9 rue Fes, Rabat", text(reset, R.id.addressEdit));
    }

    @Test
    public void editProfileNeedsFirstName() {
        // Opens showEditProfileOther and submits the profile form without typing a name.
        View v = lookUp("showEditProfileOther", "0661000004");
        waitUntil("the profile form", () -> v.findViewById(R.id.formInfoView).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.actionsButton).performClick();
        String shown = waitForDialog("obligatoire");
        // The dialog must carry both the required-field wording and the field's name; the
        // assertion message shows its full text on failure.
        assertTrue(shown, shown.contains("first name"));
    }
}
