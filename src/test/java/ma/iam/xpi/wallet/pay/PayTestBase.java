/*
 * Helpers for the payment tests: reading a TextInputLayout's error as a plain string, and clicking
 * a RecyclerView row once the list has produced it.
 */
package ma.iam.xpi.wallet.pay;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ma.iam.xpi.wallet.AppTestSupport;

/** Field-error and list helpers shared by the payment tests. */
abstract class PayTestBase extends AppTestSupport {

    /** The error shown under a TextInputLayout, "" when none. */
    static String fieldError(View root, int id) {
        CharSequence e = ((TextInputLayout) root.findViewById(id)).getError();
        // Mapping null to "" lets tests compare the error with assertEquals.
        return e == null ? "" : e.toString();
    }

    /** Clicks the row at the position of a RecyclerView once it is laid out. */
    static void clickRow(RecyclerView recycler, int position) {
        waitUntil("row " + position, () -> {
            // The list is measured and laid out again on every poll, because the adapter may fill
            // after the first pass. Only layout creates view holders, and a row below 1920 pixels
            // never gets one, so waitUntil keeps failing for it.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again because the one found inside the lambda is not kept.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
