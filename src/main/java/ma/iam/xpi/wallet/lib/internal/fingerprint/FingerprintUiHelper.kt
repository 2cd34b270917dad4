/*
 * Runs one fingerprint authentication at a time. startListening asks the system to authenticate,
 * and the system's callbacks then update the icon and status text. The caller is told of success
 * or error after a short delay. stopListening cancels the request, and the selfCancelled flag
 * keeps the cancellation error that follows from being shown or reported. Every message reverts to
 * the hint through one shared runnable, which each new message reschedules.
 */
package ma.iam.xpi.wallet.lib.internal.fingerprint

import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView
import ma.iam.mtcash.R

/**
 * Listens to the fingerprint sensor and shows the result in an icon and a status text.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintUiHelper(
        private val fingerprintManager: FingerprintManager,
        private val icon: ImageView,
        private val errorTextView: TextView,
        private val callback: Callback
) : FingerprintManager.AuthenticationCallback() {

    private var cancellationSignal: CancellationSignal? = null
    /**
     * This is set just before cancelling so that onAuthenticationError can tell this cancellation
     * from a real error. Each start resets it.
     */
    private var selfCancelled = false

    interface Callback {
        fun onAuthenticated()
        fun onError()
    }

    companion object {
        /**
         * Both values are milliseconds. The success delay lets the success icon and text stay
         * visible before onAuthenticated runs.
         */
        const val ERROR_TIMEOUT_MILLIS = 1600
        const val SUCCESS_DELAY_MILLIS = 1300
    }

    fun isFingerprintAuthAvailable(): Boolean =
            fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()

    fun startListening(cryptoObject: FingerprintManager.CryptoObject?) {
        // With no sensor or no enrolled finger, nothing starts and no callback ever fires.
        if (!isFingerprintAuthAvailable()) return
        cancellationSignal = CancellationSignal()
        selfCancelled = false
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
        icon.setImageResource(R.drawable.ic_fp_40px)
    }

    fun stopListening() {
        cancellationSignal?.let {
            selfCancelled = true
            it.cancel()
        }
        // Clearing the signal turns a second stopListening call into a no-op.
        cancellationSignal = null
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        if (!selfCancelled) {
            showError(errString)
            // onError is delayed by the same timeout, so the error message can be read before the
            // caller reacts.
            icon.postDelayed({ callback.onError() }, ERROR_TIMEOUT_MILLIS.toLong())
        }
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) =
            showError(helpString)

    override fun onAuthenticationFailed() {
        showError(icon.resources.getString(R.string.fingerprint_not_recognized))
        // A rejected finger is reported at once, with no delay.
        callback.onError()
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        // Cancelling the pending reset keeps the hint from overwriting the success text.
        errorTextView.removeCallbacks(resetErrorTextRunnable)
        icon.setImageResource(R.drawable.ic_fingerprint_success)
        errorTextView.run {
            setTextColor(errorTextView.resources.getColor(R.color.success_color, null))
            text = errorTextView.resources.getString(R.string.fingerprint_success)
        }
        icon.postDelayed({ callback.onAuthenticated() }, SUCCESS_DELAY_MILLIS.toLong())
    }

    private fun showError(error: CharSequence) {
        icon.setImageResource(R.drawable.ic_fingerprint_error)
        errorTextView.run {
            text = error
            setTextColor(errorTextView.resources.getColor(R.color.warning_color, null))
            // Removing the runnable first leaves a single pending reset, so the latest message
            // gets the full timeout.
            removeCallbacks(resetErrorTextRunnable)
            postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS.toLong())
        }
    }

    private val resetErrorTextRunnable = Runnable {
        errorTextView.run {
            setTextColor(errorTextView.resources.getColor(R.color.hint_color, null))
            text = errorTextView.resources.getString(R.string.fingerprint_hint)
        }
        icon.setImageResource(R.drawable.ic_fp_40px)
    }
}
