// Stand-in for TextDrawable (amulyakhare): TextDrawable.builder().buildRound(text, color) gives
// a Drawable painting a filled circle of that colour with the text centred on it in white.
package ma.iam.xpi.wallet.lib.external.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final String text;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        this.text = text == null ? "" : text;
        circle.setColor(color);
        letters.setColor(Color.WHITE);
        letters.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        // The library's round TextDrawable is an oval filling the bounds; this stub draws a circle
        // on the shorter side.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2f, circle);
        letters.setTextSize(size / 2f);
        float baseline = b.exactCenterY() - (letters.descent() + letters.ascent()) / 2f;
        canvas.drawText(text, b.exactCenterX(), baseline, letters);
    }

    @Override
    public void setAlpha(int alpha) {
        circle.setAlpha(alpha);
        letters.setAlpha(alpha);
        invalidateSelf();
    }

    /**
     * The library filters its text paint here, not the shape.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circle.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
