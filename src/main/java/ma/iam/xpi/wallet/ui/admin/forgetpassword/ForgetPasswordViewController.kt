/*
 * Runs a three-step PIN reset screen: the user enters a phone number, then the code they received,
 * then a new PIN with its confirmation, and success opens the home screen. One button drives every
 * step. Its tag holds the current step, and each display method sets the tag and reveals the next
 * input group. Each step stores its input on the shared ForgetPasswordManager, calls it in a
 * coroutine on that manager's ioScope, and switches to Dispatchers.Main to change views. The
 * locale delegate is fed from the context, configuration and resume/pause overrides so that the
 * chosen language applies.
 */
package ma.iam.xpi.wallet.ui.admin.forgetpassword

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import kotlinx.android.synthetic.main.activity_forget_password_view_controller.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.changeLocalLanguage
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.xInitResponse
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.main.MyApplication
import ma.iam.xpi.wallet.ui.HomeViewController
import ma.iam.xpi.wallet.ui.reflection.JsonErrorLogin

import org.json.JSONObject

class ForgetPasswordViewController : AppCompatActivity() {
    private val localeDelegate: LocaleHelperActivityDelegateImpl = LocaleHelperActivityDelegateImpl()
    /**
     * Tag values for actionsButton. The click listener dispatches on whichever one is set, so the
     * three must stay distinct.
     */
    private val OTP_PHONE = "phone"
    private val OTP_PIN = "pin"
    private val OTP_FORM = "form"

    /**
     * Also called from inside coroutine bodies launched on the manager's ioScope, not only from
     * main-thread code.
     */
    internal val alert by lazy { XUIAlert(this) }
    /**
     * Obtained through ViewModelProviders, so the same manager instance, with its stored
     * phoneNumber and authCode, survives configuration changes such as rotation.
     */
    val manager by lazy { ViewModelProviders.of(this@ForgetPasswordViewController).get(ForgetPasswordManager::class.java) }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        super.applyOverrideConfiguration(localeDelegate.applyOverrideConfiguration(baseContext, overrideConfiguration))
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password_view_controller)

        // Applies the language stored in MyApplication after the layout is set.
        changeLocalLanguage(MyApplication.getLanguage())

        titleText.text = this.title

        imageBackHome.setOnClickListener {
            finish()
        }

        // Starts on the phone step with the code group hidden. The new-PIN fields are not touched
        // here, so their starting visibility comes from the layout.
        displayPhoneNumberView()
        hideAuthCodeView()

        // Resend repeats the phone request with the current number. On success it sets the tag
        // back to OTP_PIN, even when pressed from the PIN form step.
        textResend.setOnClickListener {
            verifyPhoneNumber()
        }

        // The button's tag tells which step of the reset flow is currently shown.
        actionsButton.setOnClickListener {
            // There is no else branch, so a tag outside the three constants makes the click do
            // nothing.
            when (actionsButton.tag) {
                OTP_PHONE -> verifyPhoneNumber()
                OTP_PIN -> verifyAuthCode()
                OTP_FORM -> {
                    sendResetPin()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
    }

    override fun onResume() {
        super.onResume()
        localeDelegate.onResumed(this)
    }

    /**
     * The toolbar home arrow closes the screen just like imageBackHome. Every other item goes to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.home -> {
                    finish()
                    return true

                }
                else -> {}
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun displayPhoneNumberView() {
        actionsButton.tag = OTP_PHONE
        actionsButton.text = getString(R.string.action_verify)
        phoneNumberView.visibility = View.VISIBLE
    }

    fun hidePhoneNumberView() {
        phoneNumberView.visibility = View.INVISIBLE
    }

    private fun verifyPhoneNumber() {
        // The animation is stopped on every path: directly when the field is blank, otherwise on
        // the main thread after the request returns, whatever its result.
        actionsButton.startAnimation()
        val phoneNumber = phoneNumberEdit.text
        if (phoneNumber.isNullOrBlank()) {
            textInputPhoneNumber.error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
            // Clears the inline error after ERROR_TIMEOUT_MILLIS, so the message disappears
            // without user action.
            textInputPhoneNumber.postDelayed({
                textInputPhoneNumber.error = null
            }, ERROR_TIMEOUT_MILLIS)
            actionsButton.stopAnimation()
        } else {
            manager.phoneNumber = phoneNumberEdit.text.toString()
            manager.ioScope.launch {
                val result = manager.getAuthCode_2()
                // Only an ERROR value of exactly "000" advances to the code step. Any other value
                // shows ERROR and ERROR_DESC and leaves the phone step in place.
                if (result.getString("ERROR") == "000") {
                    withContext(Dispatchers.Main) {
                        manager.authCode = authCodeEdit.text.toString()
                        hidePhoneNumberView()
                        displayAuthCodeView()
                    }
                } else {
                    alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
                }
                withContext(Dispatchers.Main) {
                    actionsButton.stopAnimation()
                }
            }
        }
    }

    fun displayAuthCodeView() {
        actionsButton.tag = OTP_PIN
        actionsButton.text = getString(R.string.action_validate)
        authCodeView.visibility = View.VISIBLE
    }

    fun hideAuthCodeView() {
        authCodeView.visibility = View.INVISIBLE
    }

    private fun verifyAuthCode() {
        actionsButton.startAnimation()
        val authCodeText = authCodeEdit.text
        // A blank code is rejected locally with an alert, instead of the inline field error used
        // for the phone number.
        if (authCodeText.isNullOrBlank()) {
            alert.displayError(message = getString(R.string.required, getString(R.string.prompt_auth_code)))
            actionsButton.stopAnimation()
        } else {
            // The code is stored on the manager before the launch, since sendAuthCode itself is
            // passed nothing.
            manager.authCode = authCodeEdit.text.toString()
            manager.ioScope.launch {
                val result = manager.sendAuthCode()
                if (result.getString("ERROR") == "000") {
                    withContext(Dispatchers.Main) {
                        hideAuthCodeView()
                        displayPinForm()
                    }
                } else {
                    alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
                }

                withContext(Dispatchers.Main) {
                    actionsButton.stopAnimation()
                }
            }
        }
    }

    /**
     * Unlike the other steps, this leaves the button text unchanged, so it keeps the validate
     * label set by displayAuthCodeView.
     */
    fun displayPinForm() {
        actionsButton.tag = OTP_FORM
        editNewPin.visibility = View.VISIBLE
        editConfirmNewPin.visibility = View.VISIBLE
    }


    private fun sendResetPin() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
            // Both PIN fields are read inside the coroutine and passed as they are. Nothing in
            // this class compares them or checks for blanks.
            val result = manager.sendForgetPin(editNewPin.text, editConfirmNewPin.text)
            if (result.getString("ERROR") == "000") {
                // On success the home screen opens only from the success alert's callback, with
                // this response as its init payload.
                alert.displaySuccess(result.getString("ERROR_DESC")) {
                    goToHomeScreen(result)
                }

            } else {

                // optString yields a default instead of throwing when ERROR_ACTION is absent, and
                // that case falls through to the plain error alert.
                val action: String = result.optString("ERROR_ACTION")
                if (action.isNotEmpty()) {
                    // This action runs straight away through JsonErrorLogin, given the phone
                    // number and the new PIN. It runs in a new main-thread scope whose IO section
                    // makes the call.
                    if (result.getString("ERROR_ACTION") == "loadChangePasswordInterface") {
                        CoroutineScope(Dispatchers.Main).launch {
                            actionsButton.startAnimation()
                            withContext(Dispatchers.IO) {
                                JsonErrorLogin().auth(manager.phoneNumber, editNewPin.text)
                                    .executeMethod(this@ForgetPasswordViewController, result.getString("ERROR_ACTION"))
                            }
                            actionsButton.stopAnimation()
                        }
                    } else {
                        // Any other action first asks the user through a confirmation alert.
                        // JsonErrorLogin runs that action only if the user confirms.
                        withContext(Dispatchers.Main) {
                            alert.displayConfirmationAlert(getString(R.string.msg_forcelogin)) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    actionsButton.startAnimation()
                                    withContext(Dispatchers.IO) {
                                        JsonErrorLogin().auth(manager.phoneNumber, editNewPin.text)
                                            .executeMethod(this@ForgetPasswordViewController, result.getString("ERROR_ACTION"))
                                        withContext(Dispatchers.Main) {
                                        // The observer is registered after executeMethod returns
                                        // and is bound to this activity's lifecycle. Each emitted
                                        // string is parsed as JSON and becomes the home screen's
                                        // init payload.
                                        JsonErrorLogin.liveDataResponse.observe(this@ForgetPasswordViewController, Observer<String> {
                                            // Banners are read from the reset response, not the
                                            // emitted one, and replace GlobalVariables.adsPics
                                            // with a new list.
                                            if (result.has("banners")) {
                                                val arrayBanners = result.getJSONArray("banners")
                                                GlobalVariables.adsPics = ArrayList<String>()
                                                try {
                                                    // For an empty array the range 0..-1 is empty, so
                                                    // adsPics stays empty. A non-string entry throws at
                                                    // the cast, which keeps only the paths added before
                                                    // it.
                                                    for (i in 0..arrayBanners.length() - 1) {
                                                        val path = arrayBanners.get(i) as String
                                                        GlobalVariables.adsPics.add(path)
                                                    }
                                                } catch (e: Exception) {
                                                }
                                            }
                                            goToHomeScreen(JSONObject(it))
                                        })
                                        }
                                    }
                                    // Runs once the IO block has finished, which covers
                                    // registering the observer but not waiting for its first
                                    // value.
                                    actionsButton.stopAnimation()
                                }
                            }
                        }
                    }
                } else {
                    alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
                }
            }
            // Stops the animation once this coroutine's branch returns. The coroutines launched on
            // CoroutineScope(Dispatchers.Main) run on their own and stop it again when they
            // finish.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    /**
     * Saves the phone number, and the new PIN encrypted with XAESEncrypt.defaultKey, to
     * GlobalVariables. It then opens HomeViewController with the response string under
     * xInitResponse. finish removes this screen, so back does not return to it.
     */
    fun goToHomeScreen(result: JSONObject) {
        GlobalVariables.loggedPhoneNumber = phoneNumberEdit.text.toString()
        GlobalVariables.password = XAESEncrypt.encrypt(XAESEncrypt.defaultKey, editNewPin.text)
        val intent = Intent(this@ForgetPasswordViewController, HomeViewController::class.java)
        intent.putExtra(xInitResponse, result.toString())
        startActivity(intent)
        finish()
    }
}
