package ma.iam.xpi.wallet.entity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;

import org.junit.Before;

import org.robolectric.shadows.ShadowDialog;

/** Dialog helpers shared by the entity and user management tests. */
abstract class EntityTestBase extends AppTestSupport {

    /** GlobalVariables keeps the first test's server address for the whole run: point it at this test's server. */
    @Before
    public void useThisServer() {
        GlobalVariables.INSTANCE.setServerAddress(server.address());
    }

    /** Texts of every TextView (buttons included) in a view tree. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a shown dialog holding a text that contains the given part; returns all its text. */
    static String waitForDialog(String part) {
        String[] found = new String[1];
        waitUntil("a dialog saying " + part, () -> {
            Dialog d = shownDialog();
            if (d == null) return false;
            String all = String.join(" | ", texts(d.getWindow().getDecorView()));
            found[0] = all;
            return all.contains(part);
        });
        return found[0];
    }

    /** Clicks the button of the shown dialog whose text equals the given one. */
    static void clickDialogButton(String label) {
        Dialog d = shownDialog();
        Button b = findButton(d.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in " + texts(d.getWindow().getDecorView()));
        b.performClick();
        idle();
    }

    private static Button findButton(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return (Button) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = findButton(g.getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Lays a list out and returns its rows (each bound by the app's adapter). */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** Waits until a row of the list shows the text, and returns that row. */
    static View waitForRow(View screen, int listId, String part) {
        View[] row = new View[1];
        waitUntil("a row saying " + part, () -> {
            RecyclerView list = screen.findViewById(listId);
            if (list == null || list.getAdapter() == null) return false;
            for (View r : rows(list)) if (texts(r).contains(part)) { row[0] = r; return true; }
            return false;
        });
        return row[0];
    }

    static List<String> listTexts(View screen, int listId) {
        List<String> out = new ArrayList<>();
        for (View r : rows((RecyclerView) screen.findViewById(listId))) out.addAll(texts(r));
        return out;
    }

    /**
     * Opens the action sheet (XUIActionSheet) with the opener and picks the entry with this label; opens it
     * again until the entry is offered, since the sheet's entries may still be on their way from the server.
     */
    static void pickFromSheet(View opener, String label) {
        waitUntil("a sheet offering " + label, () -> {
            Dialog d = shownDialog();
            ListView lv = d == null ? null : findList(d.getWindow().getDecorView());
            if (lv != null) {
                for (int i = 0; i < lv.getAdapter().getCount(); i++)
                    if (String.valueOf(lv.getAdapter().getItem(i)).equals(label)) {
                        lv.performItemClick(null, i, i);
                        return true;
                    }
                d.dismiss();
            }
            opener.performClick();
            return false;
        });
        idle();
    }

    private static ListView findList(View root) {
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
}
