/*
 * Holds its loading state in three fields that startAnimation saves and stopAnimation reads back.
 * Both calls return early when already in that state, so repeating a start never overwrites the
 * saved label with the loading mark.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A button that shows a loading state: startAnimation() replaces its text with a loading mark and
 * disables it, stopAnimation() puts back the text (unless a new label was set meanwhile) and the
 * enabled state it had before.
 */
class XUIButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.support.v7.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var loading = false
    private var savedText: CharSequence? = null
    private var enabledBeforeLoading = true

    val isLoading: Boolean
        get() = loading

    fun startAnimation() {
        if (loading) return
        loading = true
        savedText = text
        enabledBeforeLoading = isEnabled
        text = LOADING_TEXT
        isEnabled = false
    }

    fun stopAnimation() {
        if (!loading) return
        loading = false
        if (text.toString() == LOADING_TEXT) text = savedText
        isEnabled = enabledBeforeLoading
    }

    fun toEnable(enabled: Boolean) {
        // While loading, the button stays disabled, and the wanted state is kept for stopAnimation
        // to apply. Alpha still changes at once: toEnable(false) during loading dims the button to
        // 0.5.
        if (loading) {
            enabledBeforeLoading = enabled
        } else {
            isEnabled = enabled
        }
        alpha = if (enabled) 1.0f else 0.5f
    }

    companion object {
        const val LOADING_TEXT = "…"
    }
}
