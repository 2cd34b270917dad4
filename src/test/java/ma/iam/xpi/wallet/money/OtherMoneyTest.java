/*
 * Runs three customer flows against the stub server: card cash-in through the web payment page, a
 * paid bill showing in the billers' history, and a beneficiary number filled from a picked phone
 * contact. Each test logs in the same customer, opens a home menu by its name and then walks the
 * screens by clicking views and waiting for asynchronous results. Activities that the app starts
 * are built by hand with Robolectric from the intent that the previous screen launched. The card
 * test also fetches the served pages over HTTP, so it can finish the payment outside the web view.
 */
package ma.iam.xpi.wallet.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.menu.billhistory.BillHistoryViewController;
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController;
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormViewController;
import ma.iam.xpi.wallet.ui.menu.paybill.factures.FactureViewController;
import ma.iam.xpi.wallet.ui.menu.phonecontact.PhoneContactListViewController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Cash-in by card, bill-payment history, picking a phone contact. */
public class OtherMoneyTest extends MoneyTestSupport {

    /**
     * Customer that every test logs in as; the card test reads this account's balance on the
     * server at the end.
     */
    private static final String CUSTOMER = "0661000001";

    /**
     * Returns the whole body of a GET: the \A delimiter matches only at the start of input, so a
     * single next() yields everything.
     */
    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (java.io.IOException e) {
            // I/O failures become an AssertionError, so the calling test fails without having to
            // declare a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void cashInByCardOpensThePaymentPageOfTheRequest() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "cashInViaCard").getView();
        click(v, R.id.btnCard);
        type(v, R.id.editAmount, "100");
        click(v, R.id.actionsButton);
        // The fee summary appears only after the first click has been answered, so the test waits
        // for it before it reads the fee text.
        waitUntil("the fees", () -> v.findViewById(R.id.totalAmountView).getVisibility() == View.VISIBLE);
        // A 100 amount is expected to carry a 2.00 fee; if the check fails, the assertion message
        // is the whole fee text.
        assertTrue(text(v, R.id.textViewCardFrais), text(v, R.id.textViewCardFrais).contains("2.00"));
        // The second click on the same button confirms the amount and fee, and the done button in
        // the dialog then opens the web content.
        click(v, R.id.actionsButton);
        clickInDialog(string(R.string.text_done));
        assertEquals(View.VISIBLE, v.findViewById(R.id.WebContentView).getVisibility());
        String url = shadowOf((WebView) v.findViewById(R.id.webContent)).getLastLoadedUrl();
        // The web view must have loaded the stub server's sendRequest page for the Android
        // channel.
        assertTrue(url, url.startsWith(server.address() + "/Card24Portal/home/Transaction/cashInViaCard/Android/sendRequest.jsp"));
        // the page the web view shows: the request, then the card form it posts
        assertTrue(get(url).contains("102.00 MAD"));
        // Takes everything after "trxReqId=" (9 characters) as the request id, so the id must be
        // the URL's last parameter. The next call then posts card details to payRequest.jsp in the
        // same directory, as the served card form would.
        String reqId = url.substring(url.indexOf("trxReqId=") + 9);
        get(url.substring(0, url.indexOf("sendRequest.jsp")) + "payRequest.jsp?canal=Android&trxReqId=" + reqId
                + "&cardNumber=4111111111111111&expiry=12/30&cvv=123");
        // 5600.00 is the 5500.00 that the dashboard test reads for this customer plus the 100
        // typed; the 2.00 fee is not credited.
        assertEquals("5600.00", server.balance(CUSTOMER));
    }

    @Test
    public void cashInByCardWithoutAmountAsksForIt() {
        HomeViewController home = login(CUSTOMER, "1234");
        View v = openMenu(home, "cashInViaCard").getView();
        click(v, R.id.btnCard);
        click(v, R.id.actionsButton);
        // With no amount typed, the first click sets an error on the amount's input layout and no
        // fee summary is shown.
        assertNotNull(((TextInputLayout) v.findViewById(R.id.cardView911)).getError());
        assertEquals(View.GONE, v.findViewById(R.id.totalAmountView).getVisibility());
    }

    /** Pays a Lydec invoice through the bill screens, then opens the billers' history. */
    @Test
    public void paidBillShowsInTheBillHistory() {
        HomeViewController home = login(CUSTOMER, "1234");
        View billers = openMenu(home, "paymentFacture").getView();
        ExpandableListView groups = billers.findViewById(R.id.lvExp);
        // The adapter may be unset or empty until the billers arrive, so both are checked before
        // any group is read.
        waitUntil("the billers", () -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        // The first child of the first group is built from the adapter and clicked, and that click
        // starts the dynamic form activity.
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).performClick();
        // Robolectric does not create started activities by itself: each one is built from the
        // intent that the previous screen started.
        DynamicFormViewController form = Robolectric.buildActivity(DynamicFormViewController.class, waitForNextActivity(home)).setup().visible().get();
        type(form, R.id.inputText, "123456");
        form.findViewById(R.id.buttonSearch).performClick();
        FactureViewController facture = Robolectric.buildActivity(FactureViewController.class, waitForNextActivity(form)).setup().visible().get();
        View f = facture.getWindow().getDecorView();
        // Waits for both the invoice list and the paying account's text, since either can arrive
        // second.
        waitUntil("the invoices", () -> count(f, R.id.factureRecycler) > 0 && text(f, R.id.accountFromActionSheetText).length() > 0);
        list(f, R.id.factureRecycler).getChildAt(0).performClick();
        idle();
        facture.findViewById(R.id.buttonValidate).performClick();
        // Each idle() lets the click's posted work run before the next button is looked up.
        idle();
        Dialog pay = latestDialog();
        pay.findViewById(R.id.buttonPay).performClick();
        confirmPin(facture, "1234");
        // Passes once an alert containing "effectue" shows.
        waitForAlert("effectue");

        // The billers fragment still belongs to home, so its action icon is used to start the
        // history screen.
        click(billers, R.id.imageAction);
        Intent next = waitForNextActivity(home);
        BillHistoryViewController history = Robolectric.buildActivity(BillHistoryViewController.class, next).setup().get();
        View h = history.getWindow().getDecorView();
        waitUntil("the bill history", () -> count(h, R.id.recyclerHistoryBillers) > 0);
        String rows = allText(list(h, R.id.recyclerHistoryBillers));
        // All three must appear in the joined text of the rows: the biller's name, the 255.00 paid
        // and the invoice reference.
        assertTrue(rows, rows.contains("Lydec") && rows.contains("255.00") && rows.contains("007780000100100001"));
    }

    /** A contacts provider holding two phone contacts, the second with a photo. */
    public static class Contacts extends ContentProvider {
        /**
         * Photo URI of the second row, set by the test before the provider is registered; null
         * leaves the first row without a photo.
         */
        static String photo;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query, whatever the URI, selection or order, with the same two rows.
         * Values go into the caller's projection by position as id, name, number, photo, so a
         * projection of any width other than four makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : new String[][]{{"1", "Hamza Ouali", "+212 661-000013", null}, {"2", "Amal Benali", "0661000014", photo}}) c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPhoneContactFillsTheBeneficiaryNumber() {
        // An android.resource URI to a drawable in the app, so that the row's image has something
        // real to load.
        Contacts.photo = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.bg_cashin;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeViewController home = login(CUSTOMER, "1234");
        View list = openMenu(home, "showBeneficier").getView();
        click(list, R.id.imageAction);
        Intent addIntent = waitForNextActivity(home);
        AddNewBeneficiaryViewController add = Robolectric.buildActivity(AddNewBeneficiaryViewController.class, addIntent).setup().get();
        add.findViewById(R.id.imageContact).performClick();
        idle();
        // The contact button opens a sheet, and the phone-contact entry in it starts the contact
        // list.
        pickInSheet(string(R.string.text_select_phone_contact));
        Intent next = waitForNextActivity(add);
        PhoneContactListViewController contacts = Robolectric.buildActivity(PhoneContactListViewController.class, next).setup().get();
        View root = contacts.getWindow().getDecorView();
        ImageView amal = row(root, R.id.phoneRecycler, "Amal Benali").findViewById(R.id.imageContact);
        // The row given a photo URI must show a drawable.
        assertNotNull(amal.getDrawable());
        row(root, R.id.phoneRecycler, "Hamza Ouali").performClick();
        idle();
        assertTrue(contacts.isFinishing());
        // Results do not flow between hand-built activities, so the contact screen's result code
        // and intent are handed to the add screen directly.
        shadowOf(add).receiveResult(next, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // "+212 661-000013" comes back as 0661000013: the country prefix becomes 0 and the spaces
        // and dash are dropped.
        assertEquals("0661000013", text(add.getWindow().getDecorView(), R.id.editLogin));
    }
}
