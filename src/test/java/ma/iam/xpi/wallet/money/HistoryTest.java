/*
 * Covers the balance and history screens: an agent's view of a customer's balance and history, and
 * the customer's own history with its filter, archive and refuse actions. The history list loads
 * ten rows a page as it is scrolled to its end. Helpers lay the list out and advance the main
 * looper until a page has loaded, and they stop once the adapter locks after an empty page. The
 * customer's history starts with two rows, so after n cash-ins it holds 2 + n. The last check
 * reads the fragment's view model to prove that each row arrived once.
 */
package ma.iam.xpi.wallet.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.model.XActivity;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.activities.adapter.ActivitiesRecyclerAdapter;
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController;
import ma.iam.xpi.wallet.ui.menu.cashin.CashInManager;
import ma.iam.xpi.wallet.ui.menu.transactionhistory.TransactionHistoryManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Balance of a customer, own activity history (filter, archive, refuse), a customer's history. */
public class HistoryTest extends MoneyTestSupport {

    private static final String CUSTOMER = "0661000001";

    /** Lays the list out and returns the texts of its rows. */
    private static String rows(View root) {
        return allText(list(root, R.id.activityRecycler));
    }

    private static int count(View root) {
        // Counts rows of the history list only, with its id fixed.
        return count(root, R.id.activityRecycler);
    }

    private View openHistory(HomeViewController home) {
        View v = openMenu(home, "historique").getView();
        // Waits for the first page so that actions on row 0 have a row to act on.
        waitUntil("the history", () -> count(v) > 0);
        return v;
    }

    @Test
    public void agentSeesACustomersBalance() {
        HomeViewController home = login("0661000003", "3333");
        View v = openMenu(home, "consultationSolde").getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        waitUntil("the total balance", () -> v.findViewById(R.id.textTotalBalance).getVisibility() == View.VISIBLE);
        assertTrue(text(v, R.id.textTotalBalance), text(v, R.id.textTotalBalance).contains("5500.00"));
        // The last name comes from the customer record that the server returned with the balance.
        assertEquals("Alaoui", text(v, R.id.lastNameEdit));
        String accounts = allText(list(v, R.id.recyclerWallet));
        assertTrue(accounts, accounts.contains("Epargne"));
    }

    @Test
    public void historyListsOwnOperations() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openHistory(home);
        String rows = rows(v);
        assertTrue(rows, rows.contains("Karim Tazi") && rows.contains("Salma Idrissi"));
    }

    @Test
    public void historyFilterKeepsOnlyTheChosenType() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openHistory(home);
        // The icon opens a filter dialog, and its type field opens a sheet of operation types.
        click(v, R.id.imageAction);
        View filter = latestDialog().getWindow().getDecorView();
        click(filter, R.id.operationTypeText);
        pickInSheet("Paiement marchand");
        click(filter, R.id.buttonSearch);
        // Only the merchant payment to Karim Tazi matches, so one row remains.
        waitUntil("the filtered list", () -> count(v) == 1);
        String rows = rows(v);
        assertTrue(rows, rows.contains("Karim Tazi"));
        assertFalse(rows, rows.contains("Salma Idrissi"));
    }

    /** Expands the first row of the list and clicks one of its buttons, then confirms. */
    private static void actOnFirstRow(View v, int button) {
        View row = list(v, R.id.activityRecycler).getChildAt(0);
        // The click expands the row. The idle call runs that, and rows lays the list out again so
        // the buttons inside the expanded row can take a click.
        row.performClick();
        idle();
        rows(v);
        row.findViewById(button).performClick();
        idle();
        clickInDialog(string(R.string.text_done));
    }

    @Test
    public void archivedOperationLeavesTheHistory() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openHistory(home);
        // The two starting operations. The first row is the one archived, and Karim Tazi is
        // checked gone below.
        assertEquals(2, count(v));
        actOnFirstRow(v, R.id.btnArchive);
        waitForAlert("archivee");
        // This second done closes the result alert, after which the list reloads.
        clickInDialog(string(R.string.text_done));
        waitUntil("the reloaded list", () -> count(v) == 1);
        assertFalse(rows(v).contains("Karim Tazi"));
    }

    @Test
    public void refusedTransferGoesBackToTheSender() {
        HomeViewController merchant = login("0661000002", "2222");
        View t = openMenu(merchant, "transfer").getView();
        // The transfer form waits until its default account has loaded before taking any input.
        waitUntil("the default account", () -> text(t, R.id.accountActionSheetText).length() > 0);
        type(t, R.id.editPhoneNumber, CUSTOMER);
        // The first press checks the number. The second press, after the amount, sends the
        // transfer.
        click(t, R.id.actionsButton);
        type(t, R.id.editAmount, "120");
        click(t, R.id.actionsButton);
        confirmPin(merchant, "2222");
        waitForAlert("120.00");
        // 5500.00 + 120 = 5620.00.
        assertEquals("5620.00", server.balance(CUSTOMER));

        HomeViewController home = login(CUSTOMER, "1234");
        View v = openHistory(home);
        // The newest row is the 120 transfer, and refusing sends it back.
        actOnFirstRow(v, R.id.btnRefuse);
        waitForAlert("retournes");
        assertEquals("5500.00", server.balance(CUSTOMER));
        // The customer is back at 5500.00, and the merchant's 12000.00 includes the returned 120.
        assertEquals("12000.00", server.balance("0661000002"));
    }

    @Test
    public void historyLineOpensTheNewBeneficiaryFormWithItsNumber() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openHistory(home);
        View row = list(v, R.id.activityRecycler).getChildAt(0);
        row.performClick();
        idle();
        rows(v);
        // Once expanded, the row hides its source-side add icon, and only the counterpart side
        // offers adding a beneficiary.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageSrcAddBeneficiary).getVisibility());
        row.findViewById(R.id.imageDestAddBeneficiary).performClick();
        idle();
        android.content.Intent next = waitForNextActivity(home);
        AddNewBeneficiaryViewController add = Robolectric.buildActivity(AddNewBeneficiaryViewController.class, next).setup().get();
        // The form opens with the row's counterpart number already entered.
        assertEquals("0661000002", text(add.getWindow().getDecorView(), R.id.editLogin));
    }

    @Test
    public void agentSeesACustomersHistory() {
        HomeViewController home = login("0661000003", "3333");
        View v = openMenu(home, "showhistorique").getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        waitUntil("the customer's history", () -> count(v) > 0);
        String rows = rows(v);
        assertTrue(rows, rows.contains("Karim Tazi") && rows.contains("Salma Idrissi"));
    }

    /**
     * The filter of a customer's history keeps to that customer (the server remembers the number), and
     * pages from its own first page on, chosen after the unfiltered list has paged to its end.
     */
    @Test
    public void agentFiltersACustomersHistory() {
        HomeViewController home = login("0661000003", "3333");
        // 22 cash-ins of 1 each, plus the two starting rows, give 24 rows.
        cashIns(22);
        Fragment f = openMenu(home, "showhistorique");
        View v = f.getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        // The first page holds 10 rows.
        waitUntil("the customer's history", () -> count(v) == 10);
        scrollToLastPage(v);
        // After paging to its end, the list shows all 24 rows.
        assertEquals(24, count(v));
        // Search from the home menu opens the filter for the same customer.
        shadowOf(home).clickMenuItem(R.id.action_search);
        idle();
        View filter = latestDialog().getWindow().getDecorView();
        click(filter, R.id.operationTypeText);
        pickInSheet("Depot");
        click(filter, R.id.buttonSearch);
        // Only deposits match: the 22 cash-ins, of which the first page shows 10, with neither
        // starting row among them.
        waitUntil("the filtered list", () -> count(v) == 10);
        String rows = rows(v);
        assertTrue(rows, rows.contains("Agence Centre"));
        assertFalse(rows, rows.contains("Alaoui") || rows.contains("Salma Idrissi"));
        scrollToLastPage(v);
        // Paged to its end, the filtered list holds exactly the 22 cash-ins, each once.
        assertEveryRowOnce(f, v, 22);
    }

    /** What a pull-down gesture does: the spinner shows and the screen's refresh listener runs. */
    private static void pull(SwipeRefreshLayout swipe) {
        try {
            // The refresh listener is private, and setRefreshing(true) alone does not call it, so
            // the listener is read by reflection and called directly.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of silently skipping the refresh.
            throw new AssertionError(e);
        }
    }

    private static ActivitiesRecyclerAdapter adapter(View v) {
        return (ActivitiesRecyclerAdapter) ((RecyclerView) v.findViewById(R.id.activityRecycler)).getAdapter();
    }

    /** Lays the list out, which scrolls it to its end, and lets the page it asks for load (isLoad clears 800 ms after). */
    private static void scrollToEnd(View v) {
        rows(v);
        waitUntil("the page", () -> {
            // Each poll advances the main looper a full second, past the 800 ms after which isLoad
            // clears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !adapter(v).isLoad();
        });
    }

    /** Scrolls to the end until the list has asked for its empty last page. */
    private static void scrollToLastPage(View v) {
        // Stops as soon as the adapter locks, within five rounds of one page each. For 24 rows
        // that means pages two and three, then an empty fourth.
        for (int i = 0; i < 5 && !adapter(v).getLock(); i++) scrollToEnd(v);
        idle();
    }

    /** The signed-in agent's cash-ins to the customer, sent as the cash-in screen's manager sends them, off the main thread. */
    private static void cashIns(int n) {
        Thread cashIns = new Thread(() -> {
            try {
                CashInManager m = new CashInManager();
                // The lookup comes first, because it picks the customer that each cashInAccount
                // call then credits with 1.
                m.getCustomerForTransaction(CUSTOMER);
                for (int i = 0; i < n; i++) m.cashInAccount("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        cashIns.start();
        // Polling until the thread ends ensures the server holds all n cash-ins before the history
        // is opened.
        waitUntil(n + " cash-ins on the server", () -> !cashIns.isAlive());
    }

    /** The list shows n rows, each line once, and no loading footer. */
    private static void assertEveryRowOnce(Fragment f, View v, int n) {
        Set<String> ids = new HashSet<>();
        // Collects the ids from the fragment's history view model. A row delivered twice collapses
        // in the set, so a size below n shows a duplicate.
        for (XActivity a : ViewModelProviders.of(f).get(TransactionHistoryManager.class).getActivityList()) ids.add(a.getAccountactivityId());
        assertEquals(n, count(v));
        assertEquals(n, ids.size());
        assertFalse(ids.contains(""));
    }

    /** A refresh in mid-paging: the earlier list's scroll listener stays, yet each page is asked for once. */
    @Test
    public void pullToRefreshInMidPagingShowsEveryRowOnce() {
        HomeViewController home = login("0661000003", "3333");
        // 24 cash-ins plus the two starting rows give 26.
        cashIns(24);
        Fragment f = openMenu(home, "showhistorique");
        View v = f.getView();
        type(v, R.id.editPhoneNumber, CUSTOMER);
        click(v, R.id.actionsButton);
        waitUntil("the customer's history", () -> count(v) == 10);
        scrollToEnd(v);
        // One scroll has loaded the second page: 20 rows.
        assertEquals(20, count(v));
        pull(v.findViewById(R.id.swipeContainer));
        // The refresh reloads from the first page, and the spinner stops once that page has
        // arrived.
        waitUntil("the refreshed first page", () -> !((SwipeRefreshLayout) v.findViewById(R.id.swipeContainer)).isRefreshing());
        scrollToLastPage(v);
        // After the refresh and paging to the end, all 26 rows appear, each exactly once.
        assertEveryRowOnce(f, v, 26);
    }
}
