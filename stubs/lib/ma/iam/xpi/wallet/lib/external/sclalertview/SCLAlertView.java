// Stand-in for the vendored alert dialog (PrettyDialog-style API under an SCLAlertView name): a
// dialog with an optional tinted icon, a message and stacked buttons, each calling back a
// PrettyDialogCallback.
package ma.iam.xpi.wallet.lib.external.sclalertview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SCLAlertView extends Dialog {

    public interface PrettyDialogCallback {
        void onClick();
    }

    private final ImageView icon;
    private final TextView message;
    private final LinearLayout buttons;

    public SCLAlertView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        root.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    public SCLAlertView setMessage(String text) {
        message.setText(text);
        return this;
    }

    public SCLAlertView setIcon(int iconRes, int tintColorRes, final PrettyDialogCallback callback) {
        icon.setImageResource(iconRes);
        if (tintColorRes != 0) icon.setColorFilter(ContextCompat.getColor(getContext(), tintColorRes));
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(callback == null ? null : new View.OnClickListener() {
            public void onClick(View v) { callback.onClick(); }
        });
        return this;
    }

    public SCLAlertView addButton(String text, int textColorRes, int backgroundRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        if (textColorRes != 0) button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        if (backgroundRes != 0) button.setBackgroundResource(backgroundRes);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) callback.onClick();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        buttons.addView(button, params);
        return this;
    }
}
