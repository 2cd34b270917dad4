/*
 * Forces numeric input and makes sure a length filter exists. Every edit is then watched, and the
 * listener fires whenever the text length equals that filter's maximum.
 */
package ma.iam.xpi.wallet.lib.internal.ui.otp

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * A numeric code field: when the code reaches its length (android:maxLength, 6 by default) the
 * completion listener receives it.
 */
class XUIOtpView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnOtpCompletionListener {
        fun onOtpCompleted(otp: String?)
    }

    private var otpCompletionListener: OnOtpCompletionListener? = null

    val itemCount: Int
        get() = filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: DEFAULT_ITEM_COUNT

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The default filter is appended only when the layout set no maxLength, and any other
        // filters are kept.
        if (filters.none { it is InputFilter.LengthFilter }) {
            filters = filters + InputFilter.LengthFilter(DEFAULT_ITEM_COUNT)
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This fires on every edit that leaves the field full. Deleting a digit and typing
                // a new one fires again with the new code; shorter text never fires.
                if (s != null && s.length == itemCount) {
                    otpCompletionListener?.onOtpCompleted(s.toString())
                }
            }
        })
    }

    /**
     * Passing null removes the listener.
     */
    fun setOtpCompletionListener(listener: OnOtpCompletionListener?) {
        otpCompletionListener = listener
    }

    companion object {
        const val DEFAULT_ITEM_COUNT = 6
    }
}
