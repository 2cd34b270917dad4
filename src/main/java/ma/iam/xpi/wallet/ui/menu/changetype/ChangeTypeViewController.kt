/*
 * A two-step screen that looks up a customer by phone number and then submits a change of that
 * customer's profile type. The action button's tag picks the step. The first press loads the
 * eligible profiles into the spinner and the customer's details into the manager's xProfile, then
 * reveals the form and switches the tag. The next press copies the form fields back into xProfile
 * and submits them. Network calls run in the manager's ioScope, and view changes are switched to
 * Dispatchers.Main.
 */
package ma.iam.xpi.wallet.ui.menu.changetype

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.change_client_marchant_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.setText
import ma.iam.xpi.wallet.model.XUserLogin

class ChangeTypeViewController : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProviders, so xProfile, profileList and ioScope are
     * the shared state that every step below reads and writes.
     */
    internal val manager: ChangeTypeManager by lazy {
        ViewModelProviders.of(this).get(ChangeTypeManager::class.java)
    }

    // Action button tag values: phone number entry step, then profile form step
    private var ndInput = 0
    private val sForm = 1

    /**
     * Lazy because the hosting activity is not attached yet when the fragment is constructed.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    private fun changeClient() {
        // selectedItem is null while the spinner has no items, for example before any profile list
        // has loaded. The method then stops before the button animation starts.
        val selectedProfile = profileUserSpinner.selectedItem ?: run {
            alert.displayInfo("100", getString(R.string.required_field, "Profile"))
            return
        }
        actionsButton.startAnimation()
        // getValue maps the label shown in the spinner back to its value in profileList and throws
        // if the label is not a key there.
        manager.xProfile?.customer?.entityProfile = manager.profileList.getValue(selectedProfile.toString())
        // If xProfile is null, every safe-call assignment here is skipped silently, and the submit
        // still runs.
        manager.xProfile?.customer?.firstName = firstNameEdit.text.toString()
        manager.xProfile?.customer?.lastName = lastNameEdit.text.toString()
        manager.xProfile?.customer?.birthDate = dateBirthdayEdit.text.toString()
        manager.xProfile?.customer?.legalIdentification = idNumberEdit.text.toString()
        manager.xProfile?.customer?.gender = genderDropDownList.selectedItem.toString()
        manager.xProfile?.customer?.mobilePhone = editPhoneNumber.text.toString()
        manager.xProfile?.address?.email = emailEdit.text.toString()
        manager.xProfile?.address?.line1 = addressEdit.text.toString()
        manager.ioScope.launch {
            val result = manager.changeClientToMerchant()
            // "000" in ERROR marks success; any other code is shown together with ERROR_DESC.
            if (result.getString("ERROR") == "000") {
                alert.displaySuccess()
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }
            // Runs whatever the outcome, so the button animation always stops.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    private fun fillForm() {
        // This starts a separate coroutine that runs concurrently with the lookup below. The
        // profile list and the customer info can therefore arrive in either order.
        fillUserProfile()
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                actionsButton.startAnimation()
            }
            val result = manager.getCustomerInfo(editPhoneNumber.text.toString())
            if (result.getString("ERROR") == "000") {
                // This replaces xProfile with the parsed response, and changeClient later edits
                // this same object.
                manager.xProfile = XUserLogin.setProfile(result)
                withContext(Dispatchers.Main) {
                    hidePhone()
                    fillProfileForm()
                    // showForm sets the tag to sForm, so the next button press submits instead of
                    // looking up again.
                    showForm()
                }
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    internal fun fillProfileForm() {
        idNumberEdit.setText(manager.xProfile?.customer?.legalIdentification)
        firstNameEdit.setText(manager.xProfile?.customer?.firstName)
        lastNameEdit.setText(manager.xProfile?.customer?.lastName)
        dateBirthdayEdit.setText(manager.xProfile?.customer?.birthDate)
        emailEdit.setText(manager.xProfile?.address?.email)
        addressEdit.setText(manager.xProfile?.address?.line1)
        // The spinner label is found by using the customer's entityProfile as the key into
        // profileList.
        profileUserSpinner.setText(manager.profileList[manager.xProfile?.customer?.entityProfile])
    }

    private fun fillUserProfile(){
        manager.ioScope.launch {
            val result = manager.getElligibleProfileListForUpGrade(editPhoneNumber.text.toString())
            if (result.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    manager.loadProfile(result.getJSONArray("ENTITY_PROFILE"))
                    // The adapter gets a copy of the profileList keys taken at this moment.
                    profileUserSpinner.adapter = ArrayAdapter(
                        activity,
                        android.R.layout.simple_dropdown_item_1line,
                        ArrayList(manager.profileList.keys)
                    )
                    // This covers the case where the customer info arrived first; otherwise
                    // fillProfileForm sets the label.
                    if (manager.xProfile != null) {
                        profileUserSpinner.setText(manager.profileList[manager.xProfile?.customer?.entityProfile])
                    }
                }
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }
            // Both coroutines stop the animation, so whichever one finishes first ends it.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    internal fun hidePhone() {
        // INVISIBLE keeps the card's layout space, unlike GONE.
        cardViewPhone.visibility = View.INVISIBLE
    }

    internal fun showForm() {
        actionsButton.tag = sForm
        formInfoView.visibility = View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dateBirthdayEdit.asDatePicker(activity as Activity)
        // The tag is reset to the phone step each time the activity is created.
        actionsButton.tag = ndInput
        actionsButton.setOnClickListener {
            when (actionsButton.tag) {
                ndInput -> {
                    // Only emptiness is checked here; the number's format is not validated.
                    if (editPhoneNumber.text.isEmpty()) {
                        alert.displayInfo(
                            "100",
                            getString(R.string.required_field, "PhoneNumber")
                        )
                        return@setOnClickListener
                    }
                    fillForm()
                }
                sForm -> {
                    changeClient()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_client_marchant_fragment, container, false)
    }

    companion object {
        fun newInstance() = ChangeTypeViewController()
    }
}
