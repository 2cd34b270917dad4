/*
 * A composite password field that inflates view_phone_options into itself, copies android:hint
 * onto the TextInputLayout and an optional android:icon onto the lock image, and exposes the inner
 * EditText's text, error and editor-action listener. Once hasLocker(true) is set, tapping the lock
 * image builds and shows a tooltip offering digit or pattern entry. Either choice starts
 * LockerViewController with a type extra and registers this view as its static listener. The
 * controller then calls onDigit or onPattern, which write the password into the field and dismiss
 * the stored tooltip, so the tooltip must already have been built by a tap.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;


import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.tooltip.SimpleTooltip;
import ma.iam.xpi.wallet.lib.external.tooltip.SimpleTooltipUtils;
import ma.iam.xpi.wallet.ui.admin.locker.LockerViewController;

public final class XUIPasswordOptionsText extends FrameLayout implements LockerViewController.PasswordOptionsListener {
    private final String xmlns = "http://schemas.android.com/apk/res/android";
    /**
     * Gates the lock-image tap; it starts false, so no tooltip appears until hasLocker(true) is
     * called.
     */
    private boolean locker;
    /**
     * Rebuilt on every lock tap and null until the first one; getSimpleTooltip, onDigit and
     * onPattern throw UninitializedPropertyAccessException while it is null.
     */
    public SimpleTooltip tooltip;


    public final String getXmlns() {
        return this.xmlns;
    }

    public final SimpleTooltip getSimpleTooltip() {
        SimpleTooltip tooltip = this.tooltip;
        if (tooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }

        return tooltip;
    }

    public final void setTooltip(SimpleTooltip tooltip) {
        Intrinsics.checkParameterIsNotNull(tooltip, "<set-?>");
        this.tooltip = tooltip;
    }


    public XUIPasswordOptionsText(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init((AttributeSet) null);
    }

    public XUIPasswordOptionsText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    public XUIPasswordOptionsText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    @SuppressLint({"Recycle"})
    private final void init(AttributeSet attrs) {
        View.inflate(this.getContext(), R.layout.view_phone_options, this);
        // The array pairs android.R.attr.hint with -1, and index 0 reads the hint, giving null
        // when the layout declares none; neither array is recycled, which is why the Recycle lint
        // check is suppressed.
        TypedArray hintArray = this.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, -1});
        TextInputLayout layout = (TextInputLayout) this.findViewById(R.id.inputPassword);
        layout.setHint(hintArray.getText(0));
        TypedArray iconArray = this.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.icon, -1});
        // Only a real resource id swaps the image; without android:icon the default -1 leaves the
        // drawable from the inflated layout.
        if (iconArray.getResourceId(0, -1) != -1) {
            ImageView imageLock = (ImageView) this.findViewById(R.id.imageLock);

            int iconRes = iconArray.getResourceId(0, -1);
            imageLock.setImageResource(iconRes);
        }
        ImageView lockView = (ImageView) this.findViewById(R.id.imageLock);

        OnClickListener lockListener = (OnClickListener) (new OnClickListener() {

            public final void onClick(View it) {
                // locker is read at tap time, so calling hasLocker after construction changes what
                // the next tap does.
                if (locker)
                    showToolTip();
            }
        });
        lockView.setOnClickListener(lockListener);
    }

    private final void showToolTip() {
        // Gravity 80 is Gravity.BOTTOM, placing the tooltip below the lock image. A touch outside
        // dismisses it, while touches inside keep it open so the option rows can be clicked.
        SimpleTooltip.Builder builder = (new SimpleTooltip.Builder(this.getContext())).anchorView((ImageView) this.findViewById(R.id.imageLock)).gravity(80).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).modal(true).animated(true).animationDuration(500L).animationPadding(SimpleTooltipUtils.pxFromDp(2.0F)).arrowColor(this.getResources().getColor(R.color.colorPrimary));


        builder = builder.contentView(R.layout.custom_locker_list).focusable(true);
        // Any earlier tooltip reference is replaced here, and the option rows below are looked up
        // in this new instance.
        this.tooltip = builder.build();

        SimpleTooltip digitTooltip = this.tooltip;
        if (digitTooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }
        // The two option rows come from custom_locker_list, which was set as the tooltip content
        // just above.
        View optionView = digitTooltip.findViewById(R.id.constraintDigit);
        OnClickListener digitListener = (OnClickListener) (new OnClickListener() {

            public final void onClick(View it) {
                toDigit();
            }
        });
        optionView.setOnClickListener(digitListener);
        SimpleTooltip patternTooltip = this.tooltip;
        if (patternTooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }
        optionView = patternTooltip.findViewById(R.id.constraintPattern);
        OnClickListener patternListener = (OnClickListener) (new OnClickListener() {

            public final void onClick(View it) {
                toPattern();
            }
        });
        optionView.setOnClickListener(patternListener);
        SimpleTooltip shownTooltip = this.tooltip;
        if (shownTooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }
        shownTooltip.show();
    }

    private final void toDigit() {
        // Type 0 asks for digit entry, and toPattern sends 1 for pattern entry. The listener is
        // registered after startActivity, which only queues the launch, so it is set before the
        // new screen can report back.
        Intent intent = new Intent(this.getContext(), LockerViewController.class);
        intent.putExtra("type", 0);
        this.getContext().startActivity(intent);
        LockerViewController.Companion.setMPasswordOptionsListener(this);
    }

    private final void toPattern() {
        Intent intent = new Intent(this.getContext(), LockerViewController.class);
        intent.putExtra("type", 1);
        this.getContext().startActivity(intent);
        LockerViewController.Companion.setMPasswordOptionsListener(this);
    }


    /**
     * Reads the inner ePassword field, not the frame, and returns an empty string when nothing has
     * been typed.
     */
    public final String getText() {
        EditText passwordField = (EditText) this.findViewById(R.id.ePassword);
        Intrinsics.checkExpressionValueIsNotNull(passwordField, "ePassword");
        return passwordField.getText().toString();
    }

    /**
     * Called by LockerViewController on the pattern path; it fills the field and closes the
     * tooltip that offered the choice.
     */
    public void onPattern(String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.setText(password);
        SimpleTooltip tooltip = this.tooltip;
        if (tooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }

        tooltip.dismiss();
    }

    /**
     * Same as onPattern for the digit path; both throw if no tooltip has been built yet.
     */
    public void onDigit(String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.setText(password);
        SimpleTooltip tooltip = this.tooltip;
        if (tooltip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tooltip");
        }

        tooltip.dismiss();
    }

    public final void hasLocker(boolean locker) {
        this.locker = locker;
    }

    /**
     * Forwards to the inner ePassword field only, because that is the view that receives IME
     * actions.
     */
    public final void setOnEditorActionListener(TextView.OnEditorActionListener editorAction) {
        Intrinsics.checkParameterIsNotNull(editorAction, "editorAction");

        EditText password = (EditText) this.findViewById(R.id.ePassword);
        password.setOnEditorActionListener(editorAction);
    }

    /**
     * Returns null when the layout shows no error, otherwise the error text as a String.
     */
    public final String getError() {
        CharSequence error = ((TextInputLayout) this.findViewById(R.id.inputPassword)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * A null error clears the message shown under the TextInputLayout.
     */
    public final void setError(String error) {
        TextInputLayout layout = (TextInputLayout) this.findViewById(R.id.inputPassword);
        Intrinsics.checkExpressionValueIsNotNull(layout, "inputPassword");
        layout.setError(error);
    }

    public final void setText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");


        EditText passwordField = (EditText) this.findViewById(R.id.ePassword);
        passwordField.setText(text);
    }

    /**
     * Tags the lock image with 0 and swaps its icon to icon_visioner; the input type of ePassword
     * is left unchanged.
     */
    public final void setPasswordVisibility() {
        ImageView imageView = (ImageView) this.findViewById(R.id.imageLock);


        imageView.setTag(0);
        ImageView imageLock = (ImageView) this.findViewById(R.id.imageLock);
        imageLock.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_visioner));
    }
}
