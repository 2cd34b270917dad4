// Stand-in for the showcase library under the app's name `unnamed` (BubbleShowCase-like): an
// overlay on the activity's window, tinted with the dim colour, with a bubble holding the text
// and a close mark under the target; taps go to the ShowCaseListener, dismiss() removes it.
package unnamed;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {
    private final ShowCaseBuilder b;
    private final Runnable onDismissed;
    private FrameLayout overlay;

    BubbleShowCase(ShowCaseBuilder builder, Runnable onDismissed) {
        this.b = builder;
        this.onDismissed = onDismissed;
    }

    void show() {
        final View target = b.target;
        if (target == null) {
            build(null);
            return;
        }
        target.post(new Runnable() {
            public void run() { build(target); }
        });
    }

    private void build(View target) {
        final ViewGroup decor = (ViewGroup) b.activity.getWindow().getDecorView();
        overlay = new FrameLayout(b.activity);
        overlay.setBackgroundColor(ContextCompat.getColor(b.activity, b.dimColorRes));
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (b.listener != null) b.listener.onBackgroundDimClick(BubbleShowCase.this);
                else dismiss();
            }
        });
        int[] decorAt = new int[2];
        int[] targetAt = new int[2];
        decor.getLocationOnScreen(decorAt);
        if (target != null) {
            target.getLocationOnScreen(targetAt);
            View hole = new View(b.activity);
            hole.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (b.listener != null) b.listener.onTargetClick(BubbleShowCase.this);
                }
            });
            FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            at.leftMargin = targetAt[0] - decorAt[0];
            at.topMargin = targetAt[1] - decorAt[1];
            overlay.addView(hole, at);
        }
        int bubbleColor = ContextCompat.getColor(b.activity, b.bubbleColorRes);
        boolean light = Color.alpha(bubbleColor) < 128
                || (Color.red(bubbleColor) + Color.green(bubbleColor) + Color.blue(bubbleColor)) > 3 * 160;
        int textColor = light ? Color.BLACK : Color.WHITE;
        LinearLayout bubble = new LinearLayout(b.activity);
        bubble.setBackgroundColor(bubbleColor);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * b.activity.getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(b.activity);
        text.setText(b.text);
        text.setTextColor(textColor);
        bubble.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(b.activity);
        close.setText("\u2715");
        close.setTextColor(textColor);
        close.setPadding(pad, 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (b.listener != null) b.listener.onCloseActionImageClick(BubbleShowCase.this);
            }
        });
        bubble.addView(close);
        bubble.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (b.listener != null) b.listener.onBubbleClick(BubbleShowCase.this);
            }
        });
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        below.topMargin = target != null ? targetAt[1] - decorAt[1] + target.getHeight() : 0;
        overlay.addView(bubble, below);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay == null) return;
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
        overlay = null;
        onDismissed.run();
    }
}
