/*
 * Helpers for the money tests that drive screens through their views: clicking by id, flattening a
 * view tree's texts into one newline-joined string, forcing a RecyclerView through a layout pass
 * so its rows exist, and polling the latest dialog. row() builds on list() and allText(), and
 * waitForAlert() builds on latestDialog() and allText(), so every lookup reads what the screen
 * displays rather than adapter data.
 */
package ma.iam.xpi.wallet.money;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ma.iam.xpi.wallet.AppTestSupport;

import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the money tests: clicks, lists and alerts. */
public abstract class MoneyTestSupport extends AppTestSupport {

    /**
     * Calls idle() after every click, so each test step that uses this helper is followed by the
     * same wait.
     */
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
        // Walks the tree depth-first, parents before children. Any TextView subclass, such as a
        // Button or an EditText, counts too, so typed input appears in the result.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** Lays a list out (so its rows exist) and returns it. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // RecyclerView only creates child rows during layout. A fixed 1080 by 6000 pixel pass
        // makes every row that fits in that height exist; rows further down stay absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Number of items of a list's adapter, -1 before it has one. */
    protected static int count(View root, int id) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(id)).getAdapter();
        // Returning -1 lets waitUntil callers tell "no adapter yet" apart from an empty list;
        // count(...) > 0 needs both an adapter and at least one item.
        return a == null ? -1 : a.getItemCount();
    }

    /** The row of a laid-out list whose texts hold the text. */
    protected static View row(View root, int id, String text) {
        RecyclerView list = list(root, id);
        // Only laid-out children are searched, and the first row whose text contains the substring
        // wins, so a search for 55.00 also matches a row showing 255.00.
        for (int i = 0; i < list.getChildCount(); i++)
            if (allText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with '" + text + "' in " + allText(list));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog holding the text, and returns all its text. */
    protected static String waitForAlert(String text) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. It keeps the text read at the moment the condition held.
        String[] found = new String[1];
        waitUntil("an alert saying " + text, () -> {
            Dialog d = latestDialog();
            // A dismissed dialog, or any dialog behind the latest one, never matches. The text is
            // read only when a showing dialog exists.
            return d != null && d.isShowing() && (found[0] = allText(d.getWindow().getDecorView())).contains(text);
        });
        return found[0];
    }
}
