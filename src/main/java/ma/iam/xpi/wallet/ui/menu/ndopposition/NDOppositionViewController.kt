/*
 * Runs a two-step opposition flow on one screen: the user enters a phone number, the customer's
 * profile is fetched and shown in a read-only form, then validating sends the opposition for that
 * number. The single action button's tag decides which step a click runs, and displayForm switches
 * it from the phone step to the form step. Network calls run on the manager's ioScope, and view
 * changes are switched back to Dispatchers.Main. The fetched profile is kept on the manager, where
 * the form-filling methods read it.
 */
package ma.iam.xpi.wallet.ui.menu.ndopposition

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.ndopposition_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XProfile

class NDOppositionViewController : Fragment() {

    companion object {
        fun newInstance() = NDOppositionViewController()
    }

    // Tags on the action button telling which step it currently triggers
    private val PHONE: String = "phone"
    private val FORM: String = "form"

    /**
     * Obtained through ViewModelProviders for this fragment, so the same instance and its xProfile
     * survive configuration changes.
     */
    internal val manager: NDOppositionManager by lazy {
        ViewModelProviders.of(this).get(NDOppositionManager::class.java)
    }

    /**
     * Built on first use, so it needs the fragment to be attached to an activity by then.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ndopposition_view_controller_fragment, container, false)
    }

    /**
     * Runs after onCreateView, so the synthetic view references are already inflated here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        displayPhoneNumberView()
        actionsButton.setOnClickListener {
            // A tag that matches neither step makes the click do nothing.
            when (actionsButton.tag) {
                PHONE -> getUserInfo()
                FORM -> {
                    applyOpposition()
                }
            }
        }
    }

    private fun applyOpposition() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
            // Reuses the number still held in editPhoneNumber, which is hidden but not cleared
            // after the first step.
            val json = manager.sendNDOpposition(editPhoneNumber.text.toString())
            // "000" is the success code; any other code is shown to the user with its description.
            if (json.getString("ERROR") == "000") {
                alert.displaySuccess(json.getString("ERROR_DESC"))
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    private fun getUserInfo() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
            val json = manager.getCustomerInfo(editPhoneNumber.text.toString())
            if (json.getString("ERROR") == "000") {
                // Stored before the form is shown because fillPhysicForm and fillMoralForm read
                // manager.xProfile.
                manager.xProfile = XProfile.setProfile(json)
                // Hiding the phone card and filling the form touch views, so they must run on the
                // main thread.
                withContext(Dispatchers.Main) {
                    hidePhoneNumberView()
                    displayForm()
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            // Sits after the if/else, so the spinner stops on both success and error.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    private fun displayPhoneNumberView() {
        actionsButton.tag = PHONE
        cardViewPhone.visibility = View.VISIBLE
    }

    internal fun displayForm() {
        actionsButton.tag = FORM
        actionsButton.setText(getString(R.string.action_validate))
        // Only one of the two forms is filled and made visible, chosen by manager.isMoral.
        if (manager.isMoral) {
            fillMoralForm()
            formMoralView.visibility = View.VISIBLE
        } else {
            fillPhysicForm()
            formPhysicView.visibility = View.VISIBLE
        }
    }

    internal fun hidePhoneNumberView() {
        // INVISIBLE keeps the card's layout space, unlike GONE.
        cardViewPhone.visibility = View.INVISIBLE
    }

    private fun fillPhysicForm() {
        val xProfile = manager.xProfile
        idNumberEdit.setText(xProfile?.entity?.customer?.legalIdentification)
        firstNameEdit.setText(xProfile?.entity?.customer?.firstName)
        lastNameEdit.setText(xProfile?.entity?.customer?.lastName)
        // Each field is read through safe calls, so a missing profile, entity or birth date passes
        // null instead of throwing.
        dateBirthdayEdit.setText(xProfile?.entity?.customer?.birthDate?.let { XDate(it).getFormattedDateIn() })
        emailEdit.setText(xProfile?.entity?.address?.email)
        addressEdit.setText(xProfile?.entity?.address?.line1)
        profileEdit.setText(xProfile?.entity?.entityProfileWording)
    }

    private fun fillMoralForm() {
        val xProfile = manager.xProfile
        profileMoralUserEditText.setText(xProfile?.entity?.entityProfileWording)
        socialEdit.setText(xProfile?.entity?.customer?.firstName)
        CompanyEmailEdit.setText(xProfile?.entity?.address?.email)
        CompanyIDEdit.setText(xProfile?.entity?.customer?.legalIdentification)
        companyAddressEdit.setText(xProfile?.entity?.address?.line1)
        cNSSEdit.setText(xProfile?.entity?.customer?.note?.cnss)
        tPEdit.setText(xProfile?.entity?.customer?.note?.tp)
        iFEdit.setText(xProfile?.entity?.customer?.note?.identityFiscal)
        iCEEdit.setText(xProfile?.entity?.customer?.note?.ice)
    }

}
