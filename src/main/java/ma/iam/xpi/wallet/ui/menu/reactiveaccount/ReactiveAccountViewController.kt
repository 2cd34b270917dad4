/*
 * Drives a two-step account reactivation screen with a single action button. First the user enters
 * a phone number and the manager looks up the matching not-activated user. The fetched profile
 * then fills either a company form or a person form, and a second press sends the reactivation
 * request. The button's tag selects which step a click runs, and only displayPhoneNumberView and
 * displayForm set it. Both network calls run in the manager's ioScope, and the view changes that
 * follow them are switched to Dispatchers.Main; manager.xProfile carries the looked-up profile
 * from the first step to the second.
 */
package ma.iam.xpi.wallet.ui.menu.reactiveaccount

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.reactive_account_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XProfile

class ReactiveAccountViewController : Fragment() {

    /**
     * Obtained from ViewModelProviders in onActivityCreated, so xProfile is kept in the ViewModel
     * rather than in this fragment.
     */
    private lateinit var manager: ReactiveAccountManager
    private lateinit var alert: XUIAlert

    // Tags telling which step the action button currently drives
    private val PHONE = "phone"
    private val FORM = "form"

    companion object {
        fun newInstance() = ReactiveAccountViewController()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reactive_account_view_controller_fragment, container, false)
    }

    /**
     * Switches the button to the validate step, fills the form chosen by manager.isMoral from
     * xProfile and shows only that form; the other form's visibility is left unchanged.
     */
    internal fun displayForm() {
        actionsButton.tag = FORM
        actionsButton.text = getString(R.string.action_validate)
        val view: View
        if (manager.isMoral) {
            fillMoralForm()
            view = formMoralView
        } else {
            fillPhysicForm()
            view = formPhysicView
        }
        view.visibility = View.VISIBLE
    }

    private fun displayPhoneNumberView() {
        actionsButton.tag = PHONE
        cardViewPhone.visibility = View.VISIBLE
    }

    /**
     * Sends the reactivation for the profile loaded in the lookup step, with the button animating
     * until the response has been handled.
     */
    private fun doReactivateAccount() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
           val response = manager.reactivateAccount()
            // An ERROR value of "000" is treated as success and shows ERROR_DESC; any other value
            // shows both the code and its description.
            response.getString("ERROR").let {
                if (it == "000") {
                    alert.displaySuccess(response.getString("ERROR_DESC"))
                } else {
                    alert.displayError(response.getString("ERROR"),response.getString("ERROR_DESC"))
                }
            }
            // Runs after either branch, so a rejected request still stops the button animation.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    private fun fillMoralForm() {
        // Every read is null-safe, so a missing profile or sub-object passes null to setText
        // instead of throwing here.
        manager.xProfile.let {
            profileMoralUserEditText.setText(it?.entity?.customer?.entityProfile)
            socialEdit.setText(it?.entity?.customer?.firstName)
            CompanyEmailEdit.setText(it?.entity?.address?.email)
            CompanyIDEdit.setText(it?.entity?.customer?.legalIdentification)
            companyAddressEdit.setText(it?.entity?.address?.line1)
            cNSSEdit.setText(it?.entity?.customer?.note?.cnss)
            tPEdit.setText(it?.entity?.customer?.note?.tp)
            iFEdit.setText(it?.entity?.customer?.note?.identityFiscal)
            iCEEdit.setText(it?.entity?.customer?.note?.ice)
        }
    }

    private fun fillPhysicForm() {
        manager.xProfile.let {
            idNumberEdit.setText(it?.entity?.customer?.legalIdentification)
            firstNameEdit.setText(it?.entity?.customer?.firstName)
            lastNameEdit.setText(it?.entity?.customer?.lastName)
            // The birth date is formatted only when present, so a profile without one leaves the
            // field empty.
            it?.entity?.customer?.birthDate?.let { date -> dateBirthdayEdit.setText(XDate(date).formattedDateIn) }
            emailEdit.setText(it?.entity?.address?.email)
            addressEdit.setText(it?.entity?.address?.line1)
            profileEdit.setText(it?.entity?.customer?.entityProfile)
        }
    }

    /**
     * Looks up the user by the typed phone number. On success the profile is stored before the
     * phone card is hidden and the form is shown, so the form is filled from the new profile.
     */
    private fun getUserInfo() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
           val response = manager.getNotActivatedUser(editPhoneNumber.text.toString())
            response.getString("ERROR").let {
                if (it == "000") {
                    manager.xProfile =  XProfile.setProfile(response)
                    withContext(Dispatchers.Main) {
                        hidePhoneNumberView()
                        displayForm()
                    }
                } else {
                    alert.displayError(response.getString("ERROR"),response.getString("ERROR_DESC"))
                }
            }
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    /**
     * INVISIBLE keeps the card's layout space, unlike GONE.
     */
    internal fun hidePhoneNumberView() {
        cardViewPhone.visibility = View.INVISIBLE
    }

    /**
     * manager and alert are lateinit, so they must be set here before the click listener can run
     * either step.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        manager = ViewModelProviders.of(this).get(ReactiveAccountManager::class.java)
        alert = XUIAlert(activity as Activity)
        displayPhoneNumberView()
        actionsButton.setOnClickListener {
            // Any tag other than PHONE or FORM makes a click do nothing.
            when (actionsButton.tag) {
                PHONE -> getUserInfo()
                FORM -> doReactivateAccount()
            }
        }
    }
}
