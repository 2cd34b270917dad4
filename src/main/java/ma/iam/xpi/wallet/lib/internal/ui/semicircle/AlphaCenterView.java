/*
 * Scales the children of a LinearLayout when they are drawn, by a factor that depends on where the
 * view's top sits within a parent height given through setParentHeight. A top in the middle third
 * gets a factor that peaks at the exact middle; a top in the outer thirds gets a fixed, smaller
 * factor. Inputs and results are printed to standard output on each draw.
 */
package ma.iam.xpi.wallet.lib.internal.ui.semicircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class AlphaCenterView extends LinearLayout {
    private final float fullAngelFactor = 160.0f;
    private final float fullScaleFactor = 1.2f;
    /**
     * Zero until setParentHeight is called. With zero, every int top passes the outer-third test,
     * so the fixed factor applies.
     */
    private int parentHeight;

    public AlphaCenterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private final float calcuylateScale(int top, int height) {
        System.out.println((Object) ("top >> " + top));
        System.out.println((Object) ("h >> " + height));
        // For height 900: top 200 is in the upper third and gives 1.2 × 0.6944444 ≈ 0.833. Top 450
        // gives 1.2 × 1 × 1 = 1.2. Top 400 gives 1.2 × (1 − 25/450) × (1 − 50/900) ≈ 1.2 × 0.944 ×
        // 0.944 ≈ 1.07.
        float result = (top <= height / 3 || top >= (height * 2) / 3) ? this.fullScaleFactor * 0.6944444f : this.fullScaleFactor * ((1.0f - ((Math.abs(((float) top) - (((float) height) / 2.0f)) * 0.5f) / (((float) height) / 2.0f))) * (((float) 1) - (Math.abs(((float) top) - (((float) height) / 2.0f)) / ((float) height))));
        System.out.println((Object) ("result >>> " + result));
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        canvas.save();
        canvas.save();
        float calcuylateScale = calcuylateScale(getTop(), this.parentHeight);
        Matrix matrix = canvas.getMatrix();
        System.out.println((Object) ("AlphaCenterView height >$> " + getHeight()));
        System.out.println((Object) ("AlphaCenterView width >$> " + getWidth()));
        matrix.preTranslate(-2 / getWidth(), -2 / getHeight());
        // setScale overwrites the whole matrix, including the values copied from the canvas and
        // the preTranslate above, with a plain scale about the origin.
        matrix.setScale(calcuylateScale, calcuylateScale);
        matrix.postTranslate(2 / getWidth(), 2 / getHeight());
        System.out.println((Object) ("AlphaCenterView height >> " + getHeight()));
        System.out.println((Object) ("AlphaCenterView width >> " + getWidth()));
        System.out.println((Object) ("AlphaCenterView scale >> " + calcuylateScale));
        System.out.println((Object) ("AlphaCenterView scale x>> (" + getX()));
        System.out.println((Object) ("AlphaCenterView scale y>> (" + getY()));


        // Alpha is reset to fully opaque on every draw.
        setAlpha((float) 1);
        // concat applies the scale on top of the canvas's current transform before
        // super.dispatchDraw draws the children.
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public final void setParentHeight(int height) {
        this.parentHeight = height;
    }
}
