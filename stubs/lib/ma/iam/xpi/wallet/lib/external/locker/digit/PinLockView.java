// Stand-in for PinLockView (aritraroy): a keypad (1-9, 0, delete) collecting a PIN of PIN_LENGTH
// digits; it reports each change, the empty state and the complete PIN to its PinLockListener and
// fills the attached IndicatorDots.
package ma.iam.xpi.wallet.lib.external.locker.digit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinLockView extends LinearLayout {
    /**
     * The length is fixed at four here, while the library's PIN length can be changed by
     * setPinLength or the pinLength attribute.
     */
    public static final int PIN_LENGTH = 4;

    private final ImageView deleteButton;
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};
        ImageView delete = null;
        LinearLayout row = null;
        int height = (int) (64 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            final String key = keys[i];
            View button;
            if (key.equals("<")) {
                delete = new ImageView(context);
                delete.setScaleType(ImageView.ScaleType.CENTER);
                delete.setContentDescription("delete");
                button = delete;
            } else {
                TextView digit = new TextView(context);
                digit.setText(key);
                digit.setGravity(Gravity.CENTER);
                // Text size, colours and button sizes are fixed here, while the library takes them
                // from attributes such as keypadTextSize and keypadButtonSize.
                digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                button = digit;
            }
            if (!key.isEmpty()) {
                button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) { press(key); }
                });
            }
            row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        deleteButton = delete;
    }

    private void press(String key) {
        if (key.equals("<")) {
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
        } else {
            if (pin.length() >= PIN_LENGTH) return;
            pin += key;
        }
        if (dots != null) dots.setFilled(pin.length());
        if (listener == null) return;
        if (pin.isEmpty()) listener.onEmpty();
        else if (pin.length() == PIN_LENGTH) listener.onComplete(pin);
        else listener.onPinChange(pin.length(), pin);
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        dots = indicatorDots;
        if (dots != null) dots.setFilled(pin.length());
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    public void resetPinLockView() {
        pin = "";
        if (dots != null) dots.setFilled(0);
    }

    public void setDeleteButtonDrawable(Drawable drawable) {
        deleteButton.setImageDrawable(drawable);
    }
}
