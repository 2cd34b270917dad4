// Stand-in for PinLockView's IndicatorDots (aritraroy): a row of PinLockView.PIN_LENGTH dots,
// filled for each digit typed into the PinLockView it is attached to.
package ma.iam.xpi.wallet.lib.external.locker.digit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Size, stroke and colour are fixed here and XML attributes are ignored, while the library
        // reads them from attributes such as dotDiameter and dotSpacing.
        dot = 14 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(dot / 7);
    }

    void setFilled(int count) {
        filled = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = PinLockView.PIN_LENGTH;
        setMeasuredDimension(resolveSize((int) (dot * (2 * n - 1)) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) dot + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = PinLockView.PIN_LENGTH;
        float start = (getWidth() - dot * (2 * n - 1)) / 2f;
        for (int i = 0; i < n; i++) {
            paint.setColor(Color.DKGRAY);
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + dot / 2 + i * 2 * dot, getHeight() / 2f, dot / 2 - paint.getStrokeWidth(), paint);
        }
    }
}
