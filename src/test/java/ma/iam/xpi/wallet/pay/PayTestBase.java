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
        waitUntil("a dialog saying " + part + " (last: " + found[0] + ")", () -> {
            Dialog d = shownDialog();
            if (d == null) return false;
            String all = String.join(" | ", texts(d.getWindow().getDecorView()));
            found[0] = all;
            return all.contains(part);
        });
        return found[0];
    }

    /** Types the PIN into the transaction confirmation dialog (XFingerprintAuthDialog) and validates it. */
    static void confirmPin(Activity activity, String pin) {
        waitUntil("the PIN dialog", () -> activity.getFragmentManager().findFragmentByTag("myFragment") != null
                && activity.getFragmentManager().findFragmentByTag("myFragment").getView() != null);
        DialogFragment pinDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("myFragment");
        type(pinDialog.getView(), R.id.passwordEditText, pin);
        pinDialog.getView().findViewById(R.id.secondDialogButton).performClick();
        idle();
    }

    /** Clicks the button of the shown dialog whose text equals the given one. */
    static void clickDialogButton(String label) {
        Dialog d = shownDialog();
        View b = findText(d.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in " + texts(d.getWindow().getDecorView()));
        b.performClick();
        idle();
    }

    private static View findText(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label) && root.isClickable()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View b = findText(g.getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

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
