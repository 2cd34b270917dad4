/*
 * Runs a two-step credit screen: the user first enters a phone number, the customer is looked up,
 * and then a prefilled form for either a moral or a physic profile is shown with an amount field,
 * which is credited after confirmation. The action button's tag holds the current step and decides
 * what a click does. The profile found by the lookup is stored in the manager, and the form
 * fillers read it from there. Network calls run in the manager's ioScope, and view changes are
 * switched to Dispatchers.Main; a response ERROR of "000" counts as success.
 */
package ma.iam.xpi.wallet.ui.menu.credit

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.credit_view_controller_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.requireView
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class CreditViewController : Fragment() {
    companion object {
        fun newInstance() = CreditViewController()
    }

    // Tags set on the action button to tell which step the screen is at
    val PHONE = "phone"
    val FORM = "form"

    /**
     * The view model is scoped to this fragment, so xProfile stays in the manager between the
     * lookup and the form fill.
     */
    private val manager by lazy { ViewModelProviders.of(this).get(CreditManager::class.java) }
    /**
     * Built on first use from the host activity, so it needs the fragment to be attached at that
     * moment.
     */
    private val alert by lazy { XUIAlert(activity as Activity) }

    private fun displayPhoneNumberView() {
        // Setting the PHONE tag makes the next click run the customer lookup.
        requireView().actionsButton.tag = PHONE
        requireView().cardViewPhone.visibility = View.VISIBLE
    }

    private fun hidePhoneNumberView() {
        // INVISIBLE hides the card but keeps its space in the layout.
        requireView().cardViewPhone.visibility = View.INVISIBLE
    }

    private fun displayForm() {
        // From here on a click asks for confirmation and then credits, instead of doing a lookup.
        requireView().actionsButton.tag = FORM
        requireView().actionsButton.setText(getString(R.string.action_validate))

        // Only one of the two forms is filled and shown, depending on the profile type the manager
        // reports.
        if (manager.isMoral()) {
            fillMoralForm()
            requireView().formMoralView.visibility = View.VISIBLE
        } else {
            fillPhysicForm()
            requireView().formPhysicView.visibility = View.VISIBLE
        }

        requireView().cardViewAmount.visibility = View.VISIBLE
    }

    private fun fillPhysicForm() {
        // Every value comes through safe calls, so a missing part of the profile leaves the
        // matching field empty.
        val profile = manager.xProfile
        requireView().idNumberEdit.setText(profile?.customer?.legalIdentification)
        requireView().firstNameEdit.setText(profile?.customer?.firstName)
        requireView().lastNameEdit.setText(profile?.customer?.lastName)
        // A profile without a customer or birth date leaves the birth date field empty.
        requireView().dateBirthdayEdit.setText(profile?.customer?.birthDate?.let { XDate(it).formattedDateIn })
        // The profile may be null, so safe calls are used from here on.
        requireView().emailEdit.setText(profile?.address?.email)
        requireView().addressEdit.setText(profile?.address?.line1)
        requireView().profileEdit.setText(profile?.entityProfileWording)
    }

    private fun fillMoralForm() {
        val profile = manager.xProfile
        requireView().profileMoralUserEditText.setText(profile?.entityProfileWording)
        // The company name field is filled from the customer's firstName.
        requireView().socialEdit.setText(profile?.customer?.firstName)
        requireView().CompanyEmailEdit.setText(profile?.address?.email)
        requireView().CompanyIDEdit.setText(profile?.customer?.legalIdentification)
        requireView().companyAddressEdit.setText(profile?.address?.line1)
        requireView().cNSSEdit.setText(profile?.customer?.note?.cnss)
        requireView().tPEdit.setText(profile?.customer?.note?.tp)
        requireView().iFEdit.setText(profile?.customer?.note?.identityFiscal)
        requireView().iCEEdit.setText(profile?.customer?.note?.ice)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The screen starts at the phone step every time the activity is created.
        displayPhoneNumberView()

        requireView().actionsButton.setOnClickListener {
            val tag = requireView().actionsButton.tag
            // A tag other than the two step values makes the click do nothing.
            if (tag == PHONE) {
                getUserInfo()
            } else if (tag == FORM) {
                // The credit request is sent only after the user accepts the confirmation alert.
                alert.displayConfirmationAlert { doCredit() }
            }
        }
    }

    private fun doCredit() {
        requireView().actionsButton.startAnimation()
        manager.ioScope.launch {
            val amount = requireView().editAmount.text.toString()
            // The amount is sent as the raw text of the field.
            val json = manager.creditAccount(amount)
            if (json.getString("ERROR") == "000") {
                // The balance is updated from the response before the success alert, whose
                // dismissal opens the dashboard.
                GlobalVariables.profile?.updateBalance(json)
                alert.displaySuccess(json.getString("ERROR_DESC")) {
                    XMenuReflection().showDashboard(activity as Activity)
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            // The animation stops on both the success and the error path; the safe call skips this
            // if the view was destroyed meanwhile.
            withContext(Dispatchers.Main) {
                view?.actionsButton?.stopAnimation()
            }
        }
    }

    private fun getUserInfo() {
        manager.ioScope.launch {
            // The coroutine starts on the IO scope, so the animation has to be started on the main
            // thread.
            withContext(Dispatchers.Main) { requireView().actionsButton.startAnimation() }
            val phone = requireView().editPhoneNumber.text.toString()
            val json = manager.getCustomerForTransaction(phone)
            if (json.getString("ERROR") == "000") {
                // The profile is stored before the form is shown because fillPhysicForm and
                // fillMoralForm read it from the manager.
                manager.xProfile = XUserLogin.setProfile(json)
                withContext(Dispatchers.Main) {
                    // If the view is gone by the time the lookup returns, the form is not shown.
                    if (view == null) return@withContext
                    hidePhoneNumberView()
                    displayForm()
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.actionsButton?.stopAnimation()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.credit_view_controller_fragment, container, false)
    }
}
