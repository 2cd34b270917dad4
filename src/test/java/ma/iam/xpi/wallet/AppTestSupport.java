/*
 * Hooks the app under test to a fresh stub wallet server for every test, and gives the screen
 * helpers the tests drive it with. The main looper is paused, so posted UI work runs only when a
 * helper idles it. waitUntil loops between idling the looper and checking a condition, because the
 * app's requests finish on other threads. Every wait helper, and the type, find and pick helpers,
 * goes through waitUntil, texts or find, so a whole test runs on the one main looper. The server
 * is started before each test and stopped after it, once the app's own threads have died down.
 */
package ma.iam.xpi.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText;
import ma.iam.xpi.wallet.ui.HomeViewController;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WalletServer;

/**
 * Runs the app against the replacement server: the server on a loopback port, its address in the
 * app's server-address setting, and helpers that type into screens and wait for the app's
 * background requests while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestSupport {

    /**
     * A new server for each test, set in startServer; subclasses ask it for balances, one-time
     * codes and uploaded files to check what the app sent.
     */
    protected WalletServer server;

    @Before
    public void startServer() {
        server = WalletServer.start();
        // As ChangeIpViewController stores it: the setting, and the value the running app already read
        new XDataPreference(RuntimeEnvironment.getApplication()).putString("adressip", server.address());
        GlobalVariables.INSTANCE.setServerAddress(server.address());
    }

    @After
    public void stopServer() throws InterruptedException {
        // This test's background requests still log, and the next test's app adds its log adapter
        // to the same shared list: give them up to five seconds to end first.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && appWorkRunning()) Thread.sleep(20);
        // Runs whether or not the five-second wait ended early, so a hung app thread delays
        // teardown by at most five seconds.
        server.stop();
    }

    /**
     * True while any thread other than the caller has a frame from a class in the app's package;
     * the caller is skipped because its own stack always holds this class, which sits in that
     * package.
     */
    private static boolean appWorkRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey() != Thread.currentThread())
                for (StackTraceElement frame : t.getValue())
                    if (frame.getClassName().startsWith("ma.iam.xpi.wallet.")) return true;
        return false;
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Thirty seconds at about 20 ms a round is roughly 1500 checks before the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idles before checking, so callbacks the app posted from its worker threads have run
            // when the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than a checked exception the
                // lambdas' callers would have to declare.
                throw new AssertionError(e);
            }
        }
        // fail throws, so callers only go on once the condition held.
        fail("Timed out waiting for " + what);
    }

    protected static void type(Activity activity, int id, String text) {
        // Searches the whole window from its decor view, so ids inside any included layout are
        // found.
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * A view that is not an XUIPasswordOptionsText must be a TextView, or the cast throws; an id
     * missing from the tree gives null and setText then throws a NullPointerException.
     */
    protected static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof XUIPasswordOptionsText) {
            ((XUIPasswordOptionsText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    /**
     * The view must be a TextView and present; a missing id throws instead of returning an empty
     * string.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the lambda hand back the intent it fetched.
     * getNextStartedActivity takes the intent off the shadow's queue, so a second call would wait
     * for a further screen.
     */
    protected static Intent waitForNextActivity(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("a new screen from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in through the login screen and opens the home screen with the login reply. */
    protected HomeViewController login(String phone, String pin) {
        // setupActivity creates, starts and resumes the login screen, so its views exist before
        // typing.
        LoginViewController login = Robolectric.setupActivity(LoginViewController.class);
        type(login, R.id.editPhoneNumber, phone);
        type(login, R.id.editPassword, pin);
        login.findViewById(R.id.buttonLogin).performClick();
        // The login screen starts the home screen only after the server replies, so the start is
        // waited for, not read at once.
        Intent home = waitForNextActivity(login);
        // The home screen is built from this extra, so a reply without it fails here rather than
        // later on the home screen.
        assertNotNull(home.getStringExtra("initResponse"));
        // Built from the captured intent, so the home screen receives the same extras the login
        // screen put on it.
        HomeViewController controller = Robolectric.buildActivity(HomeViewController.class, home).setup().get();
        // Lets the home screen's posted startup work, such as showing its first fragment, run
        // before the caller looks at it.
        idle();
        return controller;
    }

    /** Opens a menu entry the way the dashboard grid does, and returns the fragment shown. */
    protected static Fragment openMenu(HomeViewController home, String menuFunction) {
        // Idling afterwards commits the fragment transaction the menu function starts; without it
        // contentFrame would still hold the previous fragment.
        new XMenuReflection().executeMethod(home, menuFunction);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of every TextView (buttons included) in a view tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A parent's own text comes before its children's, depth first, so the list follows the
        // tree's order; Buttons are TextViews and are included.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at; an older dialog still showing behind it is
        // never returned.
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a shown dialog holding a text that contains the given part; returns all its text. */
    protected static String waitForDialog(String part) {
        String[] found = new String[1];
        waitUntil("a dialog saying " + part + " (last: " + found[0] + ")", () -> {
            Dialog d = shownDialog();
            if (d == null) return false;
            // Texts are joined with " | ", so the part may match inside one text but not across
            // two.
            found[0] = String.join(" | ", texts(d.getWindow().getDecorView()));
            return found[0].contains(part);
        });
        return found[0];
    }

    /** Clicks the clickable text (a button) of the shown dialog that equals the given one. */
    protected static void clickDialogButton(String label) {
        Dialog d = shownDialog();
        // Needs a shown dialog; with none, d is null and this line throws a NullPointerException.
        View b = find(d.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in " + texts(d.getWindow().getDecorView()));
        b.performClick();
        idle();
    }

    /** clickDialogButton, under the name the money and session tests use. */
    protected static void clickInDialog(String label) {
        clickDialogButton(label);
    }

    /** The clickable text of a view tree that equals the label, null when there is none. */
    protected static View find(View root, String label) {
        // Text must equal the label exactly and the view must be clickable, so a plain label with
        // the same words is passed over.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label) && root.isClickable()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View b = find(g.getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The list of a view tree (an action sheet's), null when there is none. */
    protected static ListView findList(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Picks the first entry of the shown action sheet that equals (or only contains) the text. */
    private static boolean pick(String text, boolean exact) {
        Dialog d = shownDialog();
        // No shown dialog or no list in it gives no pick, and the loop below does not run.
        ListView list = d == null ? null : findList(d.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Entries are compared by their String.valueOf form, so the adapter's items must
            // render the visible label that way.
            String item = String.valueOf(list.getAdapter().getItem(i));
            if (exact ? item.equals(text) : item.contains(text)) {
                // The position is passed as the row id as well, and the first match wins, so
                // duplicates further down are never picked.
                list.performItemClick(list, i, i);
                return true;
            }
        }
        return false;
    }

    /** Picks the entry of the action sheet being shown that holds the text. */
    protected static void pickFromSheet(String text) {
        // Matches by contains, so "Client" would also pick an entry such as "Client Pro" if it
        // comes first.
        waitUntil("an action sheet offering " + text, () -> pick(text, false));
        idle();
    }

    /** pickFromSheet, under the name the money tests use. */
    protected static void pickInSheet(String text) {
        pickFromSheet(text);
    }

    /**
     * Opens the action sheet with the opener and picks the entry with this label; opens it again until the
     * entry is offered, since the sheet's entries may still be on their way from the server.
     */
    protected static void pickFromSheet(View opener, String label) {
        waitUntil("a sheet offering " + label, () -> {
            // An exact match is tried first, so a label that only appears inside a longer entry
            // does not count.
            if (pick(label, true)) return true;
            Dialog d = shownDialog();
            // Only a dialog holding a list is dismissed, so a message dialog shown meanwhile is
            // left for the test to see.
            if (d != null && findList(d.getWindow().getDecorView()) != null) d.dismiss();
            // Reopening on every round gives the sheet a new chance to show entries that arrived
            // from the server since the last try.
            opener.performClick();
            return false;
        });
        idle();
    }

    protected static String string(int id, Object... args) {
        // Formats the resource with the app's current locale, so expected texts follow a locale a
        // test switches to.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Types the PIN into the transaction confirmation dialog (XFingerprintAuthDialog) and validates it. */
    protected static void confirmPin(Activity activity, String pin) {
        // The dialog is a platform DialogFragment under the tag "myFragment"; its view must exist
        // too, since it is created only after the fragment is added.
        waitUntil("the PIN dialog", () -> activity.getFragmentManager().findFragmentByTag("myFragment") != null
                && activity.getFragmentManager().findFragmentByTag("myFragment").getView() != null);
        DialogFragment pinDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("myFragment");
        type(pinDialog.getView(), R.id.passwordEditText, pin);
        // Idles after the click so the confirmation's follow-up work has been posted and run
        // before the caller goes on.
        pinDialog.getView().findViewById(R.id.secondDialogButton).performClick();
        idle();
    }
}
