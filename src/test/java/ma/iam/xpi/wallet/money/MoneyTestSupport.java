package ma.iam.xpi.wallet.money;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText;

import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the money tests: clicks, the PIN dialog, alerts and action sheets. */
public abstract class MoneyTestSupport extends AppTestSupport {

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** All texts of a view tree, joined by newlines. */
    protected static String allText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** Lays a list out (so its rows exist) and returns it. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Number of items of a list's adapter, -1 before it has one. */
    protected static int count(View root, int id) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(id)).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /** The row of a laid-out list whose texts hold the text. */
    protected static View row(View root, int id, String text) {
        RecyclerView list = list(root, id);
        for (int i = 0; i < list.getChildCount(); i++)
            if (allText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with '" + text + "' in " + allText(list));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog holding the text, and returns all its text. */
    protected static String waitForAlert(String text) {
        String[] found = new String[1];
        waitUntil("an alert saying " + text, () -> {
            Dialog d = latestDialog();
            return d != null && d.isShowing() && (found[0] = allText(d.getWindow().getDecorView())).contains(text);
        });
        return found[0];
    }

    /** Clicks the button of the latest dialog that shows this text. */
    protected static void clickInDialog(String text) {
        View v = find(latestDialog().getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in the dialog", v);
        v.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Picks the item of the latest action sheet (a dialog with a list) whose label holds the text. */
    protected static void pickInSheet(String text) {
        ListView list = findList(latestDialog().getWindow().getDecorView());
        assertNotNull("no list in the sheet", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                list.performItemClick(list, i, i);
                idle();
                return;
            }
        throw new AssertionError("no '" + text + "' in the sheet");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) view).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    protected static String string(int id, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id, args);
    }
}
