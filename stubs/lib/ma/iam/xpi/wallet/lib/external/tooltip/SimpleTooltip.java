// Stand-in for SimpleTooltip (douglasjunior): a PopupWindow holding the given content layout with
// a small arrow of arrowColor pointing at the anchor, shown below it (Gravity.BOTTOM) or above it
// (any other gravity); optional outside / inside-touch dismissal, modal (touches outside do not
// reach the screen) and a bobbing animation of animationPadding px.
package ma.iam.xpi.wallet.lib.external.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SimpleTooltip {
    private final Builder b;
    private final View content;
    private final LinearLayout root;
    private final PopupWindow popup;
    private ObjectAnimator animator;

    private SimpleTooltip(final Builder b) {
        this.b = b;
        // Only below (Gravity.BOTTOM) or above is supported: START, END and every other gravity
        // put the tooltip above the anchor, unlike the library, which places it beside the anchor
        // for START and END.
        final boolean below = b.gravity == Gravity.BOTTOM;
        content = LayoutInflater.from(b.context).inflate(b.contentLayout, null, false);
        root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        View arrow = new View(b.context) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(b.arrowColor);
                Path path = new Path();
                float w = getWidth(), h = getHeight();
                if (below) { path.moveTo(0, h); path.lineTo(w / 2, 0); path.lineTo(w, h); }
                else { path.moveTo(0, 0); path.lineTo(w / 2, h); path.lineTo(w, 0); }
                path.close();
                canvas.drawPath(path, paint);
            }
        };
        LinearLayout.LayoutParams arrowSize = new LinearLayout.LayoutParams((int) SimpleTooltipUtils.pxFromDp(16), (int) SimpleTooltipUtils.pxFromDp(8));
        if (below) { root.addView(arrow, arrowSize); root.addView(content); }
        else { root.addView(content); root.addView(arrow, arrowSize); }
        if (b.dismissOnInsideTouch) {
            content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dismiss(); }
            });
        }
        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(b.focusable || b.modal);
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the tooltip only when asked; a modal one swallows it anyway.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (b.dismissOnOutsideTouch) dismiss();
                    return b.modal || !b.dismissOnOutsideTouch;
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (animator != null) animator.cancel();
            }
        });
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    /** Shows at once: the anchor is already on screen (the tooltip opens from a tap on it). */
    public void show() {
        View anchor = b.anchorView;
        // An anchor not yet attached to a window makes show() do nothing at all, unlike the
        // library, which posts the showing to run once its views are laid out.
        if (anchor.getWindowToken() == null) return;
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - root.getMeasuredWidth()) / 2;
        int y = b.gravity == Gravity.BOTTOM ? 0 : -(anchor.getHeight() + root.getMeasuredHeight());
        popup.showAsDropDown(anchor, x, y);
        if (b.animated) {
            float shift = b.gravity == Gravity.BOTTOM ? b.animationPadding : -b.animationPadding;
            animator = ObjectAnimator.ofFloat(root, "translationY", 0f, shift);
            animator.setDuration(b.animationDuration);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;
        private boolean animated;
        private long animationDuration = 800L;
        private float animationPadding;
        private int arrowColor = Color.BLACK;
        private int contentLayout;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder animationDuration(long duration) {
            this.animationDuration = duration;
            return this;
        }

        public Builder animationPadding(float padding) {
            this.animationPadding = padding;
            return this;
        }

        public Builder arrowColor(int color) {
            this.arrowColor = color;
            return this;
        }

        public Builder contentView(int layoutRes) {
            this.contentLayout = layoutRes;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("anchorView is required");
            return new SimpleTooltip(this);
        }
    }
}
