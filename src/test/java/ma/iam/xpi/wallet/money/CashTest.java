/*
 * Checks the agent's and the customer's cash operations against the wallet server, reading
 * balances straight from it after each flow. Each flow fills a form and presses the action button,
 * once to look up the other party and again to send. It confirms with a PIN or a done dialog, then
 * waits for the result alert. The worked numbers start the customer at 5500.00 and the agent at
 * 50000.00. Cash-out needs two sessions: the agent's request, then the customer's answer.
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

/** Cash-in, cash-out (agent request confirmed by the customer), cash-out at an ATM, credit and debit. */
public class CashTest extends MoneyTestSupport {

    /**
     * The agent signs in with 3333 and the customer with 1234.
     */
    private static final String AGENT = "0661000003", CUSTOMER = "0661000001";

    @Test
    public void cashInCreditsTheCustomer() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "cashIn").getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        // The first press only looks up the number. The amount view appears once the server has
        // returned the customer.
        waitUntil("the customer's name", () -> v.findViewById(R.id.amountView).getVisibility() == View.VISIBLE);
        assertEquals("Yassine Alaoui", text(v, R.id.textCustomerName));
        type(v, R.id.editAmount, "250");
        click(v, R.id.actionsButton);
        // Sending asks for the agent's PIN before the server moves any money.
        confirmPin(home, "3333");
        waitForAlert("250.00");
        // The customer has 5500.00 + 250 = 5750.00 and the agent has 50000.00 − 250 = 49750.00.
        assertEquals("5750.00", server.balance(CUSTOMER));
        assertEquals("49750.00", server.balance(AGENT));
    }

    @Test
    public void cashInToUnknownNumberShowsTheServerError() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "cashIn").getView();
        type(v, R.id.editPhoneNumber, "0661999999");
        click(v, R.id.actionsButton);
        waitForAlert("Client inconnu");
        // The lookup failed, so the amount part stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.amountView).getVisibility());
    }

    @Test
    public void cashInWithoutPhoneNumberAsksForIt() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "cashIn").getView();
        click(v, R.id.actionsButton);
        // The missing-number error is set on the click itself, so nothing is awaited.
        assertNotNull(((TextInputLayout) v.findViewById(R.id.cardViewPhone)).getError());
    }

    /** The agent asks for a withdrawal; the customer accepts it on the confirm screen. */
    @Test
    public void cashOutIsPaidOnceTheCustomerAccepts() {
        // The agent's session runs first. The login below switches to the customer, who sees the
        // pending request.
        requestCashOut("100");
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "confirmTransaction").getView();
        waitUntil("the request", () -> v.findViewById(R.id.viewRequest).getVisibility() == View.VISIBLE);
        assertEquals("Agence Centre", text(v, R.id.textMerchant));
        assertTrue(text(v, R.id.textAmount).startsWith("100.00"));
        click(v, R.id.btnAccept);
        waitForAlert("confirme");
        // Accepting pays: the customer has 5500.00 − 100 = 5400.00 and the agent has 50000.00 +
        // 100 = 50100.00.
        assertEquals("5400.00", server.balance(CUSTOMER));
        assertEquals("50100.00", server.balance(AGENT));
    }

    @Test
    public void refusedCashOutMovesNothing() {
        requestCashOut("100");
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "confirmTransaction").getView();
        waitUntil("the request", () -> v.findViewById(R.id.viewRequest).getVisibility() == View.VISIBLE);
        click(v, R.id.btnCancel);
        waitForAlert("refusee");
        // Refusing leaves the customer at 5500.00.
        assertEquals("5500.00", server.balance(CUSTOMER));
    }

    private void requestCashOut(String amount) {
        HomeViewController agent = login(AGENT, "3333");
        View v = openMenu(agent, "cashOut").getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        type(v, R.id.editAmount, amount);
        click(v, R.id.actionsButton);
        confirmPin(agent, "3333");
        waitForAlert("en attente");
        // A pending request moves nothing until the customer answers it.
        assertEquals("5500.00", server.balance(CUSTOMER));
    }

    @Test
    public void cashOutAtAtmDebitsTheCustomer() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "cashOutGab").getView();
        // The ATM screen takes its withdrawal code in the phone field.
        type(v, R.id.editPhoneNumber, "4821");
        type(v, R.id.editAmount, "200");
        click(v, R.id.actionsButton);
        confirmPin(home, "1234");
        // After the PIN, an info alert shows first and must be dismissed before the result alert
        // comes.
        waitUntil("the info alert", () -> latestDialog() != null && latestDialog().isShowing());
        clickInDialog(string(R.string.text_done));
        waitForAlert("GAB");
        // 5500.00 − 200 = 5300.00.
        assertEquals("5300.00", server.balance(CUSTOMER));
    }

    @Test
    public void cashOutAtAtmWithoutCodeAsksForIt() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "cashOutGab").getView();
        type(v, R.id.editAmount, "200");
        click(v, R.id.actionsButton);
        // Without a code, the error lands on the same container that holds the phone error on
        // other screens.
        assertNotNull(((TextInputLayout) v.findViewById(R.id.cardViewPhone)).getError());
    }

    @Test
    public void creditAddsToTheCustomersAccount() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "creditAccount").getView();
        type(v, R.id.editPhoneNumber, "0661000004");
        click(v, R.id.actionsButton);
        // A person's number reveals the physical-person form, filled from the server's record.
        waitUntil("the customer form", () -> v.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE);
        assertEquals("Salma", text(v, R.id.firstNameEdit));
        type(v, R.id.editAmount, "100");
        click(v, R.id.actionsButton);
        clickInDialog(string(R.string.text_done));
        waitForAlert("credite");
        // The customer has 800.00 + 100 = 900.00 and the agent has 50000.00 − 100 = 49900.00.
        assertEquals("900.00", server.balance("0661000004"));
        assertEquals("49900.00", server.balance(AGENT));
    }

    @Test
    public void creditOfACompanyShowsItsCompanyForm() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "creditAccount").getView();
        type(v, R.id.editPhoneNumber, "0661000007");
        click(v, R.id.actionsButton);
        // A company's number reveals the company form in place of the person form.
        waitUntil("the company form", () -> v.findViewById(R.id.formMoralView).getVisibility() == View.VISIBLE);
        assertEquals("Distribution", text(v, R.id.socialEdit));
        assertEquals("dist.nord@example.ma", text(v, R.id.CompanyEmailEdit));
        type(v, R.id.editAmount, "1000");
        click(v, R.id.actionsButton);
        clickInDialog(string(R.string.text_done));
        waitForAlert("credite");
        // 250000.00 + 1000 = 251000.00.
        assertEquals("251000.00", server.balance("0661000007"));
    }

    @Test
    public void debitTakesFromTheCustomersAccount() {
        HomeViewController home = login(AGENT, "3333");
        View v = openMenu(home, "debitAccount").getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        waitUntil("the customer form", () -> v.findViewById(R.id.formPhysicView).getVisibility() == View.VISIBLE);
        type(v, R.id.editAmount, "50");
        click(v, R.id.actionsButton);
        clickInDialog(string(R.string.text_done));
        waitForAlert("debite");
        // A debit moves money the other way: 5500.00 − 50 = 5450.00 for the customer and 50000.00
        // + 50 = 50050.00 for the agent.
        assertEquals("5450.00", server.balance(CUSTOMER));
        assertEquals("50050.00", server.balance(AGENT));
    }
}
