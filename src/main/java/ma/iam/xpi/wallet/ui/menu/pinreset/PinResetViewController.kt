/*
 * A two-step PIN reset screen: the user first enters a phone number, which PinResetManager looks
 * up. On success the returned JSON becomes the manager's xProfile, and the screen switches to a
 * form filled from that profile, either the moral or the physical version depending on
 * manager.isMoral. One actionsButton drives both steps, and its tag, set by displayPhoneNumberView
 * or displayForm, decides whether a click verifies the number or resets the password. Network
 * calls run on manager.ioScope and switch to Main before changing views.
 */
package ma.iam.xpi.wallet.ui.menu.pinreset

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.lib.requireView

class PinResetViewController : Fragment() {
    /**
     * Tag values stored on actionsButton; the click listener compares the current tag against
     * these to choose the step.
     */
    private val OTP_PHONE="phone"
    private val OTP_FORM="form"

    private lateinit var alert: XUIAlert
    private lateinit var manager: PinResetManager


    companion object {
        fun newInstance(): PinResetViewController {
            return PinResetViewController()
        }
    }


    /**
     * Views are looked up here because onActivityCreated runs after onCreateView, so requireView
     * already has the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders scopes the manager to this fragment, so xProfile and ioScope outlive
        // configuration changes.
        manager = ViewModelProviders.of(this).get(PinResetManager::class.java)

        val activity = this.activity as Activity
        alert = XUIAlert(activity)

        // The screen always opens on the phone step, so the first click verifies a number.
        displayPhoneNumberView()

        requireView().findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            // The tag is read at click time, so changing it switches the action. A tag matching
            // neither value does nothing.
            when (requireView().findViewById<XUIButton>(R.id.actionsButton).tag){
                OTP_PHONE -> verifyPhoneNumber()
                OTP_FORM -> doResetPassword()
            }
        }
    }

    /**
     * Switches the button to the validate step, so the next click calls doResetPassword.
     */
    internal fun displayForm() {
        requireView().findViewById<XUIButton>(R.id.actionsButton).tag = OTP_FORM
        requireView().findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_validate)


        if (manager.isMoral) {
            fillMoralForm()
            requireView().findViewById<ScrollView>(R.id.formMoralView).visibility = View.VISIBLE

        } else {
            fillPhysicForm()
            requireView().findViewById<ScrollView>(R.id.formPhysicView).visibility = View.VISIBLE

        }
    }

    private fun displayPhoneNumberView() {
        requireView().findViewById<XUIButton>(R.id.actionsButton).tag = OTP_PHONE
        requireView().findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_verify)

        requireView().findViewById<ScrollView>(R.id.cardViewPhone).visibility =
            View.VISIBLE
    }


    private fun doResetPassword() {
        requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        // resetPassword runs off the main thread. An ERROR value of "000" counts as success, and
        // ERROR_DESC supplies the message in both cases.
        manager.ioScope.launch {
            val json = manager.resetPassword()

            if (json.getString("ERROR") == "000") {
                withContext(Main) {
                    alert.displaySuccess(json.getString("ERROR_DESC"))
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }

            // The animation stops whatever the result. The view? call skips this if the fragment's
            // view was destroyed while the request ran.
            withContext(Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }


    /**
     * Each safe-call chain yields null when any link of the profile is missing, and that null is
     * passed to setText.
     */
    private fun fillMoralForm() {
        val xProfile = manager.xProfile

        requireView().findViewById<EditText>(R.id.profileMoralUserEditText).setText(xProfile?.entity?.entityProfileWording)


        requireView().findViewById<EditText>(R.id.socialEdit).setText(xProfile?.entity?.customer?.firstName)

        requireView().findViewById<EditText>(R.id.CompanyEmailEdit).setText(xProfile?.entity?.address?.email)

        requireView().findViewById<EditText>(R.id.CompanyIDEdit).setText(xProfile?.entity?.customer?.legalIdentification)

        requireView().findViewById<EditText>(R.id.companyAddressEdit).setText(xProfile?.entity?.address?.line1)

        requireView().findViewById<EditText>(R.id.cNSSEdit).setText(xProfile?.entity?.customer?.note?.cnss)

        requireView().findViewById<EditText>(R.id.tPEdit).setText(xProfile?.entity?.customer?.note?.tp)

        requireView().findViewById<EditText>(R.id.iFEdit).setText(xProfile?.entity?.customer?.note?.identityFiscal)

        requireView().findViewById<EditText>(R.id.iCEEdit).setText(xProfile?.entity?.customer?.note?.ice)
    }

    private fun fillPhysicForm() {
        val xProfile = manager.xProfile

        requireView().findViewById<EditText>(R.id.idNumberEdit).setText(xProfile?.entity?.customer?.legalIdentification)

        requireView().findViewById<EditText>(R.id.firstNameEdit).setText(xProfile?.entity?.customer?.firstName)

        requireView().findViewById<EditText>(R.id.lastNameEdit).setText(xProfile?.entity?.customer?.lastName)

        //Format date
        val birthDate =
            xProfile?.entity?.customer?.birthDate?.let { XDate(it).formattedDateIn }
        // birthDate is null when the profile has none; otherwise it is the string produced by
        // XDate.formattedDateIn.
        requireView().findViewById<EditText>(R.id.dateBirthdayEdit).setText(birthDate)

        requireView().findViewById<EditText>(R.id.emailEdit).setText(xProfile?.entity?.address?.email)

        requireView().findViewById<EditText>(R.id.addressEdit).setText(xProfile?.entity?.address?.line1)

        requireView().findViewById<EditText>(R.id.profileEdit).setText(xProfile?.entity?.entityProfileWording)
    }

    /**
     * INVISIBLE hides the phone card but keeps its layout space, unlike GONE.
     */
    internal fun hidePhoneNumberView() {
        requireView().findViewById<ScrollView>(R.id.cardViewPhone).visibility =
            View.INVISIBLE
    }

    private fun verifyPhoneNumber() {
        requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        // A blank number is rejected before any network call. The animation is stopped before
        // returning so the button is not left spinning.
        if (requireView().findViewById<EditText>(R.id.editPhoneNumber).text.isNullOrBlank()) {
            alert.displayError("100", "Incorrect phone number")

            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }

        manager.ioScope.launch {
            val json =
                manager.getCustomerInfo(requireView().findViewById<EditText>(R.id.editPhoneNumber).text.toString())
            if (json.getString("ERROR") == "000") {
                //parsing json
                //update profile
                manager.xProfile = XProfile.setProfile(json)

                withContext(Main) {
                    // The form is not shown if the view was torn down during the lookup, which
                    // avoids requireView throwing.
                    if (view == null) return@withContext
                    hidePhoneNumberView()
                    displayForm()
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }

            withContext(Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pin_reset_view_controller,container,false)
    }
}
