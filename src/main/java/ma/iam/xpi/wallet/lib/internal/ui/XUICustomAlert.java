/*
 * A Dialog that builds itself from a layout resource chosen by the caller. The constructor stores
 * the animation flag, then inflates the layout, sets it as the content and picks one of two window
 * animation styles. The inflated view is kept in dialogView so callers can reach its children, and
 * getDialogView throws instead of returning null when that field is unset.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ma.iam.mtcash.R;

public final class XUICustomAlert extends Dialog {
    /**
     * Read by setupBaseView, so the constructor must assign it before calling that method.
     */
    private boolean withAnimation;

    public View dialogView;

    /**
     * Writes the chosen style into the window's attributes and returns this for chaining; a
     * missing window raises a NullPointerException through Intrinsics.throwNpe.
     */
    private XUICustomAlert setAnimationEnabled(boolean isAnim) {
        if (isAnim) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.windowAnimations = R.style.xcustom_default_animation;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.windowAnimations = R.style.pdlg_no_animation;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        return this;
    }

    /**
     * The order matters: the view is inflated with no parent, the decor background is set, the
     * view becomes the content, and only then is the animation style applied.
     */
    private void setupBaseView(int layout) {
        this.requestWindowFeature(1);
        View view = getLayoutInflater().inflate(layout, null);
        Intrinsics.checkExpressionValueIsNotNull(view, "this.layoutInflater.inflate(layoutRes, null)");
        this.dialogView = view;
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(17170445);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }

        View contentView = this.dialogView;
        if (contentView != null) {
            this.setContentView(contentView);
            this.setAnimationEnabled(this.withAnimation);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dialogView");
            throw null;
        }
    }

    public XUICustomAlert(Context context, int layout, boolean withAnimation) {
        super(context, R.style.NarrowDialog);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.withAnimation = withAnimation;
        this.setupBaseView(layout);
    }

    // Default-argument variant: bit 4 of mask means withAnimation was omitted
    public XUICustomAlert(Context context, int layout, boolean withAnimation, int mask, DefaultConstructorMarker marker) {
        this(context, layout, (mask & 4) != 0 ? false : withAnimation);
    }

    public final View getDialogView() {
        View view = this.dialogView;
        if (view != null) {
            return view;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dialogView");
            throw null;
        }
    }

    /**
     * Rejects null through the Intrinsics check, which a direct write to the public field skips.
     */
    public final void setDialogView(View dialogView) {
        Intrinsics.checkParameterIsNotNull(dialogView, "<set-?>");
        this.dialogView = dialogView;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
