/*
 * Enables uniform autosizing at construction. The size from the layout or style is the upper
 * bound.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue

/**
 * A text view whose text size shrinks to fit its width (from its own size down to 8sp).
 */
class XUIAutoResizeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // The pixel size is converted back to whole sp. The floor of 9 keeps the maximum above the
        // 8sp minimum, which the autosize setup requires. For example, 18px at density 3 gives
        // 6sp, which is raised to 9.
        val maxSize = Math.max(MIN_TEXT_SIZE_SP + 1, (textSize / resources.displayMetrics.scaledDensity).toInt())
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, MIN_TEXT_SIZE_SP, maxSize, 1, TypedValue.COMPLEX_UNIT_SP)
    }

    companion object {
        const val MIN_TEXT_SIZE_SP = 8
    }
}
