/*
 * Authenticates the user by fingerprint when the device has a secure lock screen and enrolled
 * fingerprints, and otherwise shows a password screen that checks input against a password set by
 * the host. Before the view is created, the host should set the callback, and optionally the
 * crypto object, stage and backup password. onViewCreated wires the buttons and picks the first
 * screen. onResume and onPause start and stop fingerprint listening. The shared counter tempt
 * first counts fingerprint errors, then restarts at zero to count wrong passwords, and three
 * failures trigger a fallback or onAttemptFinished.
 */
package ma.iam.xpi.wallet.lib.internal.fingerprint

import android.app.DialogFragment
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText
import ma.iam.xpi.wallet.main.MyApplication

/**
 * A dialog which uses fingerprint APIs to authenticate the user, and falls back to password
 * authentication if fingerprint is not available.
 */
class XFingerprintAuthDialog : DialogFragment(), TextView.OnEditorActionListener,
    FingerprintUiHelper.Callback {

    /**
     * Typed text is compared for equality with this value, and blank input is rejected before the
     * comparison matters.
     */
    private var mBackPassword: String = ""

    /**
     * Failure counter used by both modes. updateStage resets it on entering FINGERPRINT,
     * goToBackup resets it when leaving a non-password stage, and it is passed to the callback on
     * success.
     */
    private var tempt = 0

    private var stage = Stage.FINGERPRINT

    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var fingerprintUiHelper: FingerprintUiHelper? = null

    /**
     * verifyPassword and onAuthenticated use this without a check, so calling setCallback is
     * required before either can run.
     */
    private lateinit var callback: Callback

    enum class Stage {
        FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD
    }

    interface Callback {
        fun onPinEntered(password: String, tempt: Int)
        fun onFingerPrinted(success: Boolean, cryptoObject: FingerprintManager.CryptoObject? = null ,  attempts: Int)
        fun onAttemptFinished()
    }

    /**
     * Sets the crypto object to be passed in when authenticating with fingerprint.
     */
    fun setCryptoObject(cryptoObject: FingerprintManager.CryptoObject?) {
        this.cryptoObject = cryptoObject
    }

    /**
     * Sets which stage the dialog should be displayed in which is used when the dialog is shown.
     */
    fun setStage(stage: Stage) {
        this.stage = stage
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Resetting only when the stage is not already PASSWORD means repeated calls keep the
     * wrong-password count. Stopping the helper keeps the sensor from reporting after the screen
     * has switched.
     */
    private fun goToBackup() {
        if (stage != Stage.PASSWORD) {
            tempt = 0
        }
        stage = Stage.PASSWORD
        updateStage()
        val passwordEditText = view!!.findViewById<XUIPasswordOptionsText>(R.id.passwordEditText)
        passwordEditText.requestFocus()

        // Hide the fingerprint ui
        fingerprintUiHelper?.stopListening()
    }

    /**
     * On API 23 and above this asks KeyguardManager whether the device is secured, throwing if the
     * context or service is null. Below that it returns false, which forces password mode.
     */
    private fun hasLockScreen(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyguardManager = MyApplication.getAppContext()?.getSystemService(
                KeyguardManager::class.java)
            keyguardManager?.isKeyguardSecure ?: throw NullPointerException()
        } else false
    }

    /**
     * Swaps the fingerprint container and the password content and relabels the second button,
     * whose click handler interprets it by stage. NEW_FINGERPRINT_ENROLLED also replaces the
     * description text and, unlike FINGERPRINT, leaves tempt untouched.
     */
    private fun updateStage() {
        when (stage) {
            Stage.FINGERPRINT -> {
                tempt = 0
                view!!.findViewById<Button>(R.id.cancelButton).setText(R.string.cancel)
                view!!.findViewById<Button>(R.id.secondDialogButton).setText(R.string.use_password)
                view!!.findViewById<RelativeLayout>(R.id.fingerprintContainer).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.backupContent).visibility = View.GONE
            }
            Stage.NEW_FINGERPRINT_ENROLLED,
            Stage.PASSWORD -> {
                view!!.findViewById<Button>(R.id.cancelButton).setText(R.string.cancel)
                view!!.findViewById<Button>(R.id.secondDialogButton).setText(R.string.ok)
                view!!.findViewById<RelativeLayout>(R.id.fingerprintContainer).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.backupContent).visibility = View.VISIBLE
                if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
                    view!!.findViewById<TextView>(R.id.passwordDescriptionTextView).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.fingerprintEnrolledTextView).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment instance across configuration changes, so the callback, crypto
        // object, password and counter set by the host survive.
        retainInstance = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setStyle(0, R.style.NarrowDialog)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                                      container: ViewGroup?,
                                      savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fingerprint_dialog_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }

        this.view!!.findViewById<XUIPasswordOptionsText>(R.id.passwordEditText).setOnEditorActionListener(this)

        // The same button either switches to password mode or submits the password, depending on
        // the current stage.
        this.view!!.findViewById<Button>(R.id.secondDialogButton).setOnClickListener {
            if (stage == Stage.FINGERPRINT) {
                goToBackup()
            } else {
                verifyPassword()
            }
        }
        // The fingerprint screen is offered only when both checks pass; otherwise goToBackup shows
        // the password screen directly and also runs updateStage.
        if (hasLockScreen() && fingerPrintRegistered()) {
            // Initialize fingerprint-related views
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintUiHelper = FingerprintUiHelper(activity.getSystemService(
                    FingerprintManager::class.java),
                    view.findViewById<ImageView>(R.id.fingerprint_icon),
                    view.findViewById<TextView>(R.id.fingerprint_status),
                    this)
            }

            updateStage()

            // If fingerprint authentication is not available, switch immediately to the backup
            // (password) screen.
            if (fingerprintUiHelper != null &&
                !(fingerprintUiHelper?.isFingerprintAuthAvailable() ?: throw NullPointerException())) goToBackup()
        } else {
            goToBackup()
        }
    }

    override fun onResume() {
        super.onResume()
        // After a fallback the stage is no longer FINGERPRINT, so resuming does not restart the
        // sensor.
        if (stage == Stage.FINGERPRINT) {
            fingerprintUiHelper?.startListening(cryptoObject)
        }
    }

    override fun onPause() {
        super.onPause()
        fingerprintUiHelper?.stopListening()
    }

    fun setBackupPassword(password: String) {
        mBackPassword = password
    }

    /**
     * A blank or mismatched entry shows an error, clears the field, removes the error after
     * ERROR_TIMEOUT_MILLIS and increments tempt. A correct entry reports the text together with
     * the number of earlier failures.
     */
    private fun verifyPassword() {
        val enteredPassword: XUIPasswordOptionsText = view!!.findViewById(R.id.passwordEditText)
        var wrongPassword = false

        if (enteredPassword.text.isBlank() || enteredPassword.text != mBackPassword) {
            wrongPassword = true
            enteredPassword.error = getString(R.string.wrong_password)
            enteredPassword.text = ""
            enteredPassword.postDelayed({ enteredPassword.error = null },
                FingerprintUiHelper.ERROR_TIMEOUT_MILLIS.toLong()
            )
            tempt++
        }
        // For example, after two wrong entries tempt is 2, and the third makes it 3 and fires
        // onAttemptFinished. Every later wrong entry fires it again, because tempt stays at 3 or
        // more. The dialog itself stays open.
        if(tempt >= 3 && wrongPassword) {
            callback.onAttemptFinished()
        }
        if (wrongPassword) return
        callback.onPinEntered(enteredPassword.text, tempt)
    }

    /**
     * Verifies the password when the keyboard's Go action is pressed.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Go action submits; returning false leaves other actions to default handling.
        return if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyPassword()
            true
        } else {
            false
        }
    }

    /**
     * Reports success with the crypto object and the number of fingerprint errors counted so far,
     * then closes the dialog.
     */
    override fun onAuthenticated() {
        // Callback from FingerprintUiHelper. Let the listener know that authentication succeeded.
        callback.onFingerPrinted(true, cryptoObject , tempt)
        dismiss()
    }

    /**
     * The third error moves to password mode, and goToBackup then resets tempt because the stage
     * was not PASSWORD.
     */
    override fun onError() {
        tempt++
        if (tempt >= 3)
            goToBackup()
    }

    /**
     * True only on API 23 and above, with hardware detected and at least one enrolled fingerprint.
     * A null context or manager yields false here rather than an exception.
     */
    fun fingerPrintRegistered(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager = MyApplication.getAppContext()?.getSystemService(FingerprintManager::class.java)
            (fingerprintManager?.isHardwareDetected == true && fingerprintManager.hasEnrolledFingerprints())
        } else false
    }
}
