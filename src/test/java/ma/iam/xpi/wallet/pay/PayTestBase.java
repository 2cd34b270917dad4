package ma.iam.xpi.wallet.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.AppTestSupport;
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet;

import org.robolectric.shadows.ShadowDialog;

/** Dialog and PIN helpers shared by the payment tests. */
abstract class PayTestBase extends AppTestSupport {

    /** The error shown under a TextInputLayout, "" when none. */
    static String fieldError(View root, int id) {
        CharSequence e = ((TextInputLayout) root.findViewById(id)).getError();
        return e == null ? "" : e.toString();
    }

    /** Picks the row of the shown action sheet (XUIActionSheet) whose text contains the given part. */
    static void pickFromSheet(String part) {
        waitUntil("an action sheet", () -> shownDialog() instanceof XUIActionSheet);
        ListView list = ((XUIActionSheet) shownDialog()).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(part)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + part + " in the action sheet");
    }

    /** Clicks the row at the position of a RecyclerView once it is laid out. */
    static void clickRow(RecyclerView recycler, int position) {
        waitUntil("row " + position, () -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
