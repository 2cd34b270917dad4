/*
 * Has an agent turn a client into a merchant through the subscription menu: first the client's
 * number, then the one-time code the stub server last issued to that client, then the customer
 * form. codeStep and form must run in that order on the same view, and each waits for its step to
 * show with the button enabled before typing. One test submits the form and checks the client's
 * own profile; the other clears the address and expects the form to stay.
 */
package ma.iam.xpi.wallet.registration;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;

import org.junit.Test;

import stubserver.WalletServer;

/** Menu "subscription" (agent): a client becomes a merchant after the client's one-time code. */
public class SubscriptionOtherTest extends RegistrationTestBase {

    private static final String CLIENT = "0661000001";

    /**
     * Logs in as the agent, submits the client's number and returns the view once the code step is
     * shown.
     */
    private View codeStep() {
        HomeViewController home = login("0661000003", "3333");
        View v = openMenu(home, "subscription").getView();
        type(v, R.id.editPhoneNumber, CLIENT);
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the code step", () -> v.findViewById(R.id.authCodeView).getVisibility() == View.VISIBLE
                && v.findViewById(R.id.actionsButton).isEnabled());
        // At the code step the main button reads validate.
        assertEquals(v.getContext().getString(R.string.action_validate), text(v, R.id.actionsButton));
        return v;
    }

    private static View form(View v) {
        // The code is read from the stub server, so no message has to be intercepted.
        type(v, R.id.authCodeEdit, WalletServer.lastOtp(CLIENT));
        v.findViewById(R.id.actionsButton).performClick();
        waitUntil("the customer form", () -> v.findViewById(R.id.formInfoView).getVisibility() == View.VISIBLE
                && v.findViewById(R.id.actionsButton).isEnabled());
        type(v, R.id.idNumberEdit, "AB123456");
        type(v, R.id.firstNameEdit, "Yassine");
        type(v, R.id.lastNameEdit, "Alaoui");
        type(v, R.id.dateBirthdayEdit, "12/03/1990");
        type(v, R.id.addressEdit, "12 rue Ibn Sina, Casablanca");
        return v;
    }

    @Test
    public void clientBecomesMerchant() {
        View v = form(codeStep());
        // The default selection in the accounts spinner is read so that the success message can be
        // matched exactly.
        String profile = ((AppCompatSpinner) v.findViewById(R.id.spinnerAccounts)).getSelectedItem().toString();
        // A second address replaces the first, so the profile check proves that the edited value
        // was sent.
        type(v, R.id.addressEdit, "7 avenue Hassan II, Rabat");
        v.findViewById(R.id.actionsButton).performClick();
        waitForDialog("Yassine Alaoui est maintenant marchand (" + profile + ")");
        // the merchant's profile holds the address typed in the form
        View mine = openMenu(login(CLIENT, "1234"), "showProfile").getView();
        assertEquals("7 avenue Hassan II, Rabat", text(mine, R.id.addressEdit));
    }

    @Test
    public void emptyAddressIsRefused() {
        View v = form(codeStep());
        type(v, R.id.addressEdit, "");
        v.findViewById(R.id.actionsButton).performClick();
        // A dialog naming the address field must show, and the form must stay on screen.
        waitForDialog("Address");
        assertEquals(View.VISIBLE, v.findViewById(R.id.formInfoView).getVisibility());
    }
}
