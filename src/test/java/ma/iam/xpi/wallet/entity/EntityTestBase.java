/*
 * Turns the app's RecyclerViews into rows the tests can read, and waits until a row with a given
 * text is bound.
 */
package ma.iam.xpi.wallet.entity;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ma.iam.xpi.wallet.AppTestSupport;

/** List helpers shared by the entity and user management tests. */
abstract class EntityTestBase extends AppTestSupport {

    /** Lays a list out and returns its rows (each bound by the app's adapter). */
    static List<View> rows(RecyclerView list) {
        // Fixed exact specs give the list a 1080 by 4000 pixel area to lay rows into; rows beyond
        // that height are not created and are not returned.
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
            // contains on the list of texts needs a whole TextView text equal to part, not a
            // substring.
            for (View r : rows(list)) if (texts(r).contains(part)) { row[0] = r; return true; }
            return false;
        });
        return row[0];
    }

    /**
     * Does not wait: the list must already be on screen and bound.
     */
    static List<String> listTexts(View screen, int listId) {
        List<String> out = new ArrayList<>();
        for (View r : rows((RecyclerView) screen.findViewById(listId))) out.addAll(texts(r));
        return out;
    }
}
