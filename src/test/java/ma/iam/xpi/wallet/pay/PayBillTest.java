/*
 * Tests paying one's own bills as customer 0661000001, which holds 5500.00: from the biller
 * catalogue through the reference search form, from a favourite straight to its invoices, and a
 * search with no reference. Each started screen is rebuilt from the intent it started. A payment
 * runs invoice selection, validation, the confirm dialog's pay button, then the PIN. The 5.00 fee
 * is charged once per payment, whatever the number of invoices.
 */
package ma.iam.xpi.wallet.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.paybill.BillerViewController;
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormViewController;
import ma.iam.xpi.wallet.ui.menu.paybill.factures.FactureViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Paying one's own bills: biller catalogue, search form, choice of invoices, PIN, payment. */
public class PayBillTest extends PayTestBase {

    /** Opens the pay-bill menu and the search form of the first biller (Lydec). */
    private DynamicFormViewController openLydecForm(HomeViewController home) {
        BillerViewController billers = (BillerViewController) openMenu(home, "paymentFacture");
        ExpandableListView list = billers.getView().findViewById(R.id.lvExp);
        waitUntil("the billers", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Clicking the first biller's row starts the search form, whose intent must carry biller
        // code 1001.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent form = waitForNextActivity(home);
        assertEquals("1001", form.getStringExtra("billerCode"));
        DynamicFormViewController controller = Robolectric.buildActivity(DynamicFormViewController.class, form).setup().visible().get();
        idle();
        return controller;
    }

    @Test
    public void customerPaysOneLydecInvoice() {
        HomeViewController home = login("0661000001", "1234");
        DynamicFormViewController form = openLydecForm(home);
        type(form, R.id.inputText, "123456");
        form.findViewById(R.id.buttonSearch).performClick();
        Intent bills = waitForNextActivity(form);
        FactureViewController facture = Robolectric.buildActivity(FactureViewController.class, bills).setup().visible().get();
        // Validation needs a source account, which appears once loaded.
        waitUntil("the source account", () -> !text(facture.getWindow().getDecorView(), R.id.accountFromActionSheetText).isEmpty());
        clickRow(facture.findViewById(R.id.factureRecycler), 0);
        // Selecting the first invoice gives a total of 250.00.
        assertEquals("Total : 250.00 DH", text(facture.getWindow().getDecorView(), R.id.textTotalAmount));
        facture.findViewById(R.id.buttonValidate).performClick();
        idle();
        Dialog confirm = shownDialog();
        confirm.findViewById(R.id.buttonPay).performClick();
        confirmPin(facture, "1234");
        waitForDialog("effectue");
        // 250.00 for April plus 5.00 service fees
        assertEquals("5245.00", server.balance("0661000001"));
    }

    @Test
    public void customerPaysAllInvoicesOfFavourite() {
        HomeViewController home = login("0661000001", "1234");
        BillerViewController billers = (BillerViewController) openMenu(home, "paymentFacture");
        RecyclerView favourites = billers.getView().findViewById(R.id.recyclerFavBillers);
        waitUntil("the favourites", () -> favourites.getAdapter() != null);
        // clickRow lays the favourites list out so that row 0 has a view holder, and clicks it.
        // The viewBiller view inside that row is what opens the invoices.
        clickRow(favourites, 0);
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewBiller).performClick();
        FactureViewController facture = Robolectric.buildActivity(FactureViewController.class, waitForNextActivity(home)).setup().visible().get();
        // The title joins the biller name with the favourite's label in parentheses.
        assertEquals("Lydec (Maison)", text(facture.getWindow().getDecorView(), R.id.textBillerName));
        waitUntil("the source account", () -> !text(facture.getWindow().getDecorView(), R.id.accountFromActionSheetText).isEmpty());
        // Selects every invoice: 250.00 + 310.40 = 560.40.
        facture.findViewById(R.id.checkboxAll).performClick();
        assertEquals("Total : 560.40 DH", text(facture.getWindow().getDecorView(), R.id.textTotalAmount));
        facture.findViewById(R.id.buttonValidate).performClick();
        idle();
        shownDialog().findViewById(R.id.buttonPay).performClick();
        confirmPin(facture, "1234");
        waitForDialog("effectue");
        // 5500.00 - 560.40 - 5.00 = 4934.60, so the fee is charged once for the whole batch.
        assertEquals("4934.60", server.balance("0661000001"));
    }

    @Test
    public void emptyReferenceIsRefusedBeforeAnyRequest() {
        HomeViewController home = login("0661000001", "1234");
        DynamicFormViewController form = openLydecForm(home);
        form.findViewById(R.id.buttonSearch).performClick();
        idle();
        assertTrue(waitForDialog("obligatoire").contains("Numero de contrat"));
        // The form refuses locally: the dialog names the required field and no activity was
        // started.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
