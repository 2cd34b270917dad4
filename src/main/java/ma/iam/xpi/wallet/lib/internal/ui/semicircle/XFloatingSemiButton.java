/*
 * Turns a floating action button into a two-state toggle for a RevealLayout. setView stores the
 * layout, plays a show-up animation, sets the tag to 0 and installs a click handler that calls
 * open when the tag is 0 and close when it is 1. open switches to a white tint and a close icon,
 * saves the previous icon, and enables and reveals the layout. close restores the accent tint and
 * the saved icon, then disables and hides the layout. Calling open or close before setView throws,
 * because the layout field is still unset.
 */
package ma.iam.xpi.wallet.lib.internal.ui.semicircle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.internal.XAnimation;
import ma.iam.xpi.wallet.lib.internal.ui.semicircle.circularreveal.RevealLayout;

public final class XFloatingSemiButton extends FloatingActionButton {
    /**
     * The icon saved by open so that close can restore it. It is null until open has run, and in
     * that case close leaves the button with no icon.
     */
    private Drawable imgDrawable;
    private RevealLayout mRevealView;
    private final String xmlns = "http://schemas.android.com/apk/res/android";

    public XFloatingSemiButton(Context context) {
        super(context);
    }

    public XFloatingSemiButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public XFloatingSemiButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Walks the view tree depth first, setting the enabled state on the view and on every
     * descendant, so nested controls inside the reveal layout stop or start taking input together.
     */
    private final void enableDisableView(View view, boolean z) {
        view.setEnabled(z);
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int idx = 0; idx < childCount; idx++) {
                ViewGroup viewGroup = (ViewGroup) view;
                View childAt = viewGroup.getChildAt(idx);
                Intrinsics.checkExpressionValueIsNotNull((Object) childAt, "view.getChildAt(idx)");
                enableDisableView(childAt, z);
            }
        }
    }

    public final void close() {
        // Tag 0 marks the closed state, so the next click routes to open.
        setTag(0);
        // Clicks are blocked while switching and turned back on after 250 ms. A quick second tap
        // therefore cannot start the opposite change while the 500 ms animation is still running.
        setClickable(false);

        setBackgroundTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent)));
        setImageDrawable(null);
        if (this.imgDrawable != null) {
            setImageDrawable(this.imgDrawable);
        }
        // Each null branch below throws UninitializedPropertyAccessException when setView has not
        // yet stored a layout.
        RevealLayout revealLayout = this.mRevealView;
        if (revealLayout != null) {
            enableDisableView(revealLayout, false);
            RevealLayout revealLayout2 = this.mRevealView;
            if (revealLayout2 != null) {
                revealLayout2.setVisibility(View.GONE);
                RevealLayout revealLayout3 = this.mRevealView;
                if (revealLayout3 != null) {
                    // The reveal centre is the button's x and y, each plus half its height; for x
                    // 100, y 400 and height 56 that is (128, 428).
                    revealLayout3.hide((((int) getX()) + (getHeight() / 2)), (((int) getY()) + (getHeight() / 2)),500);

                    postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            setClickable(true);
                        }
                    }, 250);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
        throw null;
    }

    public final String getXmlns() {
        return this.xmlns;
    }

    public final void open() {
        System.out.println("OPEN >>>>>>>>>>>>");
        // Tag 1 marks the open state, so the next click routes to close.
        setTag(1);
        setClickable(false);
        setBackgroundTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.white)));
        // Saves the icon currently showing before the close icon replaces it.
        this.imgDrawable = getDrawable();
        setImageDrawable(null);
        setImageDrawable(getResources().getDrawable(R.drawable.ic_close_blue));
        RevealLayout revealLayout = this.mRevealView;
        if (revealLayout != null) {
            enableDisableView(revealLayout, true);
            RevealLayout revealLayout2 = this.mRevealView;
            if (revealLayout2 != null) {
                revealLayout2.setVisibility(View.VISIBLE);
                RevealLayout revealLayout3 = this.mRevealView;
                if (revealLayout3 != null) {
                    revealLayout3.setEnabled(true);
                    RevealLayout revealLayout4 = this.mRevealView;
                    if (revealLayout4 != null) {
                        // Uses the same centre and duration as close, so the reveal grows from the
                        // same point it later shrinks back to.
                        revealLayout4.show((((int) getX()) + (getHeight() / 2)), (((int) getY()) + (getHeight() / 2)),500);

                        postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                setClickable(true);
                            }
                        }, 250);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRevealView");
        throw null;
    }

    public final void setView(RevealLayout revealLayout) {
        Intrinsics.checkParameterIsNotNull(revealLayout, "revealView");
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        // The show-up animation runs once when the layout is attached, and the tag starts at 0 so
        // that the first click opens.
        startAnimation(new XAnimation(context).getShowUp());
        this.mRevealView = revealLayout;
        setTag(0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Object tag = getTag();
                // areEqual compares the boxed tags by value; any tag other than 0 or 1 makes a
                // click do nothing.
                if (Intrinsics.areEqual(tag, Integer.valueOf(0))) {
                    open();
                } else if (Intrinsics.areEqual(tag, Integer.valueOf(1))) {
                    close();
                }
            }
        });
    }
}
