/*
 * Android fragment screen for submitting a new user request: it checks the required form fields,
 * sends them through the manager, and reports the outcome in an alert. Each time the screen
 * resumes, it loads the profiles the current user may assign into the dropdown. The manager's
 * profileList map is the shared state: fillUserProfile fills it and turns its keys into spinner
 * entries, and createUser maps the chosen entry back to a map value. Both network calls run on the
 * manager's ioScope, and they switch to the main dispatcher to change views.
 */
package ma.iam.xpi.wallet.ui.menu.createrequestuser

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.create_user_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class CreateRequestUserViewController : Fragment() {

    /**
     * Both fields are set in onActivityCreated, which the lifecycle runs before onResume, so
     * fillUserProfile can use them.
     */
    private lateinit var alert: XUIAlert
    private lateinit var manager: CreateRequestUserManager

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping the manager to this fragment means the same instance, and its loaded
        // profileList, is returned for this fragment.
        manager = ViewModelProviders.of(this).get(CreateRequestUserManager::class.java)
        alert = XUIAlert(activity as Activity)

        dateBirthdayEdit.asDatePicker(activity!!)

        actionsButton.setOnClickListener {
            actionsButton.startAnimation()
            createUser()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.create_user_controller_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the profile list and spinner are rebuilt each time the
        // screen comes back.
        fillUserProfile()
    }

    private fun createUser() {
        actionsButton.startAnimation()
        // Required fields are checked in order; the first missing one is reported
        if (editLogin.text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Required Login"))
            actionsButton.stopAnimation()
            return
        }
        if (firstNameEdit.text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "first name"))
            actionsButton.stopAnimation()
            return
        }
        if (lastNameEdit.text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "last name"))
            actionsButton.stopAnimation()
            return
        }
        if (addressEdit.text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Address"))
            actionsButton.stopAnimation()
            return
        }
        if (idNumberEdit.text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "CIN"))
            actionsButton.stopAnimation()
            return
        }

        // selectedItem is null while the spinner has no adapter or no entries, for example before
        // the profile load finishes, so the request stops here.
        val profileName = profileDropDownList.selectedItem?.toString()
        if (profileName.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Profile Required"))
            actionsButton.stopAnimation()
            return
        }

        manager.ioScope.launch {
            // getValue throws if the selected name is not a key of profileList; the spinner
            // entries are built from those same keys.
            var response = manager.addUserRequest(
                editLogin.text.toString(),
                lastNameEdit.text.toString(),
                firstNameEdit.text.toString(),
                addressEdit.text.toString(),
                idNumberEdit.text.toString(),
                dateBirthdayEdit.text.toString(),
                emailEdit.text.toString(),
                manager.profileList.getValue(profileDropDownList.selectedItem.toString())
            )
            // The code "000" in ERROR marks success; the success alert's callback opens the user
            // requests screen.
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(
                    response.getString(
                        "ERROR_DESC"
                    )
                ) { XMenuReflection().showUserRequests(activity as Activity) }
            } else {
                alert.displayError(
                    response.getString(
                        "ERROR"
                    ), response.getString("ERROR_DESC")
                )
            }
            // This runs after either branch, so the button animation stops whether the request
            // succeeded or failed.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }

    }

    private fun fillUserProfile() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
            // The response is read as a JSON object with ERROR, ERROR_DESC and, on success,
            // userProfileList.
            var response = manager.getUserProfilesElligibleForCurrentUser()

            if (response.getString("ERROR") == "000") {
                // profileList must be filled before the adapter below copies its keys, or the
                // spinner would show stale or no entries.
                manager.loadProfile(response.getJSONArray("userProfileList"))
                withContext(Dispatchers.Main) {
                    // The spinner shows profile names in the iteration order of profileList's
                    // keys.
                    var spinnerAdapter = ArrayAdapter(
                        activity,
                        android.R.layout.simple_dropdown_item_1line,
                        ArrayList<String>(manager.profileList.keys)
                    )
                    profileDropDownList.adapter = spinnerAdapter
                }
            } else {
                alert.displayError(
                    response.getString(
                        "ERROR"
                    ), response.getString("ERROR_DESC")
                )
            }
            // The loading animation started at the top of this method is stopped on the main
            // thread in both outcomes.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    companion object {

        fun newInstance(): CreateRequestUserViewController {
            return CreateRequestUserViewController()
        }
    }
}
