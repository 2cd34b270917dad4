package ma.iam.xpi.wallet.ui.admin.phoneverification

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatCheckBox
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.otp.XUIOtpView
import ma.iam.xpi.wallet.ui.HomeViewController
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationBaseViewController
import ma.iam.xpi.wallet.ui.admin.termsandconditions.TermsAndConditionsViewController

class PhoneVerificationViewController : Fragment(), XUIOtpView.OnOtpCompletionListener {

    companion object {
        /**
         * Shared by every instance because it lives in the companion object; goToNextView reads it
         * after the code is accepted and does nothing while it is null.
         */
        var nextView: Fragment? = null

        fun newInstance() = PhoneVerificationViewController()
    }

    /**
     * Tag values for actionsButton; the click listener in onActivityCreated compares the button's
     * tag with these two strings to choose which request to send.
     */
    private val _GET_AUTHCODE  = "getAuthCode_case"
    private val _SEND_AUTHCODE = "sendAuthCode_case"

    /**
     * Scoped to this fragment through ViewModelProviders, so it outlives a configuration change
     * and keeps phoneNumber, authCode and the ioScope that the requests run in.
     */
    private val manager by lazy { ViewModelProviders.of(this).get(PhoneVerificationManager::class.java) }
    /**
     * Built on first use, so the fragment must be attached to an activity by the time the first
     * error is shown.
     */
    private val alert by lazy { XUIAlert(activity as Activity) }

    /** Lifecycle methods */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.phone_verification_view_controller, container, false)
    }

    /**
     * By this point onCreateView has returned the inflated layout, so the view!! lookups below
     * find a non-null view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as RegistrationBaseViewController).getImageBack().setOnClickListener {
            (activity as Activity).finish()
        }

        // Starts on the phone step: the tag becomes _GET_AUTHCODE and the button is disabled until
        // the terms box is checked.
        displayPhoneNumberView()
        // INVISIBLE rather than GONE, so the code panel keeps its layout space while hidden.
        hideAuthCodeView()

        // The button's enabled state follows the terms checkbox on both steps, so unchecking it
        // blocks either request.
        view!!.findViewById<AppCompatCheckBox>(R.id.checkBoxTerms).setOnCheckedChangeListener { _, isChecked ->
            view!!.findViewById<XUIButton>(R.id.actionsButton).toEnable(isChecked)
        }

        view!!.findViewById<TextView>(R.id.textTerms).setOnClickListener {
            showTermsAndConditions()
        }
        // Sends a new phone-number request whatever the button tag is, so after a successful
        // resend the code panel is shown again.
        view!!.findViewById<TextView>(R.id.textResend).setOnClickListener {
            verifyPhoneNumber()
        }

        // The button tag tells which step of the verification is currently shown
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            // Re-checked here because the tag alone does not say whether the terms were accepted.
            if (view!!.findViewById<XUIButton>(R.id.actionsButton).isEnabled) {
                when (view!!.findViewById<XUIButton>(R.id.actionsButton).tag) {
                    _GET_AUTHCODE  -> verifyPhoneNumber()
                    _SEND_AUTHCODE -> verifyAuthCode()
                    else -> {}
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // requestCode is not checked; RESULT_OK ticks the box and any other result clears it. A
        // change of state fires the checkbox listener, which enables or disables the button.
        view!!.findViewById<AppCompatCheckBox>(R.id.checkBoxTerms).isChecked = (resultCode == Activity.RESULT_OK)
    }

    /**
     * Moves the button to the code step: the next click sends the entered code instead of asking
     * for one.
     */
    private fun displayAuthCodeView() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = _SEND_AUTHCODE
        view!!.findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_next)
        view!!.findViewById<XUIOtpView>(R.id.textInputAuthCode).setOtpCompletionListener(this)
        view!!.findViewById<ScrollView>(R.id.authCodeView).visibility = View.VISIBLE
    }

    private fun hideAuthCodeView() {
        view!!.findViewById<ScrollView>(R.id.authCodeView).visibility = View.INVISIBLE
    }

    private fun showTermsAndConditions() {
        val intent = Intent(activity, TermsAndConditionsViewController::class.java)
        // Its result comes back through onActivityResult.
        startActivityForResult(intent, 1)
    }

    private fun verifyAuthCode() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // A blank value such as "   " counts as empty, so no request is sent and the animation
        // started just above is stopped again.
        if (view!!.findViewById<XUIOtpView>(R.id.textInputAuthCode).text.isNullOrBlank()) {
            with (view!!.findViewById<XUIOtpView>(R.id.textInputAuthCode)) {
                setError(getString(R.string.required_field, getString(R.string.prompt_auth_code)))
                // The error clears itself after ERROR_TIMEOUT_MILLIS.
                postDelayed({ setError(null) }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        with(manager) {
            authCode = view!!.findViewById<XUIOtpView>(R.id.textInputAuthCode).text.toString()
        }

        // The request runs in the manager's ioScope; every view change switches to
        // Dispatchers.Main first.
        manager.ioScope.launch {
            val params = manager.sendAuthCode()
            // Only an ERROR value of "000" moves on; any other value shows ERROR and ERROR_DESC in
            // the alert.
            if (params.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    // The fragment's view can be destroyed while the request is running, so the
                    // success step is skipped when it is gone.
                    if (view == null) return@withContext
                    view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                    goToNextView()
                }
            }
            else {
                alert.displayError(params.getString("ERROR"), params.getString("ERROR_DESC"))
            }
            // Runs after either branch, so the animation also stops after an error; the safe calls
            // cover a view that no longer exists.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    private fun displayPhoneNumberView() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = _GET_AUTHCODE
        view!!.findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_verify)
        view!!.findViewById<XUIButton>(R.id.actionsButton).toEnable(false)
        view!!.findViewById<ScrollView>(R.id.phoneNumberView).visibility = View.VISIBLE
    }

    private fun hidePhoneNumberView() {
        view!!.findViewById<ScrollView>(R.id.phoneNumberView).visibility = View.INVISIBLE
    }

    private fun verifyPhoneNumber() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // The emptiness check reads the EditText, but the error is shown on its TextInputLayout.
        if (view!!.findViewById<EditText>(R.id.phoneNumberEdit).text.isNullOrBlank()) {
            with (view!!.findViewById<TextInputLayout>(R.id.textInputPhoneNumber)) {
                error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        with(manager) {
            phoneNumber = view!!.findViewById<EditText>(R.id.phoneNumberEdit).text.toString()
        }

        manager.ioScope.launch {
            val params = manager.getAuthCode_2()
            // On success the phone panel is hidden and the code panel shown, which turns the
            // button into "next".
            if (params.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    if (view == null) return@withContext
                    hidePhoneNumberView()
                    displayAuthCodeView()
                }
            }
            else {
                alert.displayError(params.getString("ERROR") , params.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    private fun goToNextView() {
        nextView?.let { fragment ->
            val bundle = Bundle()
            // Both values are read back from the views, not from the manager, so they are whatever
            // the fields hold at this moment.
            bundle.putString(PHONE_NUMBER, view!!.findViewById<EditText>(R.id.phoneNumberEdit).text.toString())
            bundle.putString(AUTH_CODE, view!!.findViewById<XUIOtpView>(R.id.textInputAuthCode).text.toString())
            fragment.arguments = bundle
            val currentActivity = activity
            // A HomeViewController or a RegistrationBaseViewController host shows the fragment;
            // with any other host the cast gives null and nothing is shown.
            if (currentActivity is HomeViewController) {
                currentActivity.showFragment(fragment)
            } else {
                ((currentActivity as? RegistrationBaseViewController)?.showFragment(fragment))
            }
        }
    }

    override fun onOtpCompleted(s: String?) {

    }

}
