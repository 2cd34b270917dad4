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
