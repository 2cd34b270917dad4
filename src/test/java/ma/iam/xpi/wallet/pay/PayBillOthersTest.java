/*
 * Tests an agent, 0661000003 holding 50000.00, paying a customer's bill. The search helper walks
 * the chain: the billers fragment, then the first biller's search form built from the intent it
 * started, then the invoice list built from the search's intent. The agent must pick the source
 * account itself; without one the payment is refused and nothing is debited.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.paybillothers.BillerOthersViewController;
import ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.DynamicFormOthersViewController;
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.FactureOthersViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An agent pays a customer's bill from the distribution account. */
public class PayBillOthersTest extends PayTestBase {

    private FactureOthersViewController searchLydecBills(HomeViewController home) {
        BillerOthersViewController billers = (BillerOthersViewController) openMenu(home, "paymentFactureOthers");
        ExpandableListView list = billers.getView().findViewById(R.id.lvExp);
        // Biller groups load asynchronously; both the adapter and a first group must exist.
        waitUntil("the billers", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Inflates the first child of the first group without a convertView and clicks it to start
        // the search form.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        DynamicFormOthersViewController form = Robolectric.buildActivity(DynamicFormOthersViewController.class,
                waitForNextActivity(home)).setup().visible().get();
        idle();
        type(form, R.id.inputText, "123456");
        form.findViewById(R.id.buttonSearch).performClick();
        Intent bills = waitForNextActivity(form);
        FactureOthersViewController facture = Robolectric.buildActivity(FactureOthersViewController.class, bills).setup().visible().get();
        idle();
        return facture;
    }

    @Test
    public void agentPaysCustomersLydecInvoice() {
        HomeViewController home = login("0661000003", "3333");
        FactureOthersViewController facture = searchLydecBills(home);
        // Row 1 is the second invoice, 310.40.
        clickRow(facture.findViewById(R.id.factureRecycler), 1);
        // the account sheet opens once the agent's accounts are loaded
        waitUntil("the account sheet", () -> {
            try {
                facture.findViewById(R.id.accountFromActionSheetText).performClick();
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
            return true;
        });
        pickFromSheet("Compte distribution");
        facture.findViewById(R.id.buttonValidate).performClick();
        idle();
        // The pay button belongs to the confirmation dialog, not to the activity.
        shownDialog().findViewById(R.id.buttonPay).performClick();
        confirmPin(facture, "3333");
        waitForDialog("effectue");
        // May: 310.40 plus 5.00 service fees
        assertEquals("49684.60", server.balance("0661000003"));
    }

    @Test
    public void noSourceAccountIsRefused() {
        HomeViewController home = login("0661000003", "3333");
        FactureOthersViewController facture = searchLydecBills(home);
        // An invoice is chosen, but no account.
        clickRow(facture.findViewById(R.id.factureRecycler), 0);
        facture.findViewById(R.id.buttonValidate).performClick();
        assertTrue(waitForDialog("obligatoire").contains("obligatoire"));
        assertEquals("50000.00", server.balance("0661000003"));
    }
}
