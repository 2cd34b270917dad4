/*
 * Draws a half-circle gauge. A light grey track covers the whole upper half and a white arc over
 * it sweeps progress times 180 degrees. Setting progress triggers a redraw.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The dashboard's balance gauge: a half circle filled in proportion to progress (0 to 1, the share
 * of the balance limit used).
 */
class BalanceArcView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.WHITE
    }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = trackPaint.strokeWidth
        // The oval is twice the view's height, so only its upper half falls inside the view.
        // Insetting by the stroke width keeps the line from being clipped. For a 200×100 view the
        // oval is (12, 12, 188, 188).
        oval.set(inset, inset, width - inset, 2 * height - inset)
        canvas.drawArc(oval, 180f, 180f, false, trackPaint)
        // The arc starts at 180 degrees (the left end) and sweeps clockwise over the top, so
        // progress 0.5 stops at the top centre. progress is not clamped here.
        canvas.drawArc(oval, 180f, 180f * progress, false, progressPaint)
    }
}
