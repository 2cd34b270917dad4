/*
 * A phone-number field that inflates the same view_phone_options layout as the password widget and
 * reads or writes its ePassword EditText. Tapping the lock image opens an AlertDialog listing two
 * entries. The mPhoneOptions listener is held for callers, and its getter throws
 * UninitializedPropertyAccessException until setMPhoneOptions has run.
 */
package ma.iam.xpi.wallet.lib.internal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;


import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.ui.admin.locker.LockerViewController;

public final class XUIPhoneNumberText extends ConstraintLayout {
    public LockerViewController.PasswordOptionsListener mPhoneOptions;


    public final LockerViewController.PasswordOptionsListener getMPhoneOptions() {
        LockerViewController.PasswordOptionsListener phoneOptions = this.mPhoneOptions;
        if (phoneOptions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPhoneOptions");
        }

        return phoneOptions;
    }

    public final void setMPhoneOptions(LockerViewController.PasswordOptionsListener phoneOptions) {
        Intrinsics.checkParameterIsNotNull(phoneOptions, "<set-?>");
        this.mPhoneOptions = phoneOptions;
    }

    public XUIPhoneNumberText(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init((AttributeSet) null);
    }

    public XUIPhoneNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the two-argument and three-argument constructors attrs must be non-null, or the check
        // throws before init runs.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    public XUIPhoneNumberText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init(attrs);
    }

    private final void init(AttributeSet attrs) {
        // attrs is not read here; only the layout and the lock-image click handler are set up.
        View.inflate(this.getContext(), R.layout.view_phone_options, this);
        ImageView imageLock = (ImageView) this.findViewById(R.id.imageLock);

        OnClickListener lockListener = (OnClickListener) (new OnClickListener() {

            public final void onClick(View it) {
                showPatternAlert();
            }
        });
        imageLock.setOnClickListener(lockListener);
    }

    private final void showPatternAlert() {
        // Item order sets the which index passed to the click handler: 0 for "Pattern", 1 for
        // "Digit".
        final String[] colors = {"Pattern", "Digit"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Pick a color");
        builder.setItems(colors, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface it, int which) {
            }
        }));
        // AlertDialog closes the dialog after a list item is tapped, so no explicit dismiss is
        // needed.
        builder.show();
    }


    /**
     * Both widgets inflate view_phone_options, so this field uses the same ePassword id as the
     * password widget.
     */
    public final String getText() {
        EditText passwordField = (EditText) this.findViewById(R.id.ePassword);
        Intrinsics.checkExpressionValueIsNotNull(passwordField, "ePassword");
        return passwordField.getText().toString();
    }

    public final void setText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");

        EditText passwordField = (EditText) this.findViewById(R.id.ePassword);
        passwordField.setText(text);
    }
}
