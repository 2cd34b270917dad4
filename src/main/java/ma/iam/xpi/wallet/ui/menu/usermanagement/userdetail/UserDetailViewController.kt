/*
 * A screen for creating or editing a user account. On create it first loads the profiles the
 * current user may assign, on the manager's IO scope, and then fills the spinner on the main
 * thread. It switches to edit mode when the launching intent carries an "entityUser" extra, and
 * otherwise shows the add button. Adding and saving both copy the form into manager.xProfile
 * through collectFrom before calling the manager. A result whose "ERROR" is "000" shows a success
 * alert that closes the screen.
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement.userdetail

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_user_detail_view_controller.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.setText
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.usermanagement.adapter.UserRecyclerAdapter

class UserDetailViewController : BaseViewController() {

    /**
     * Obtained through ViewModelProviders, so the same manager instance lasts across configuration
     * changes of this activity.
     */
    internal val manager: UserDetailManager by lazy {
        ViewModelProviders.of(this)[UserDetailManager::class.java]
    }

    internal val alert: XUIAlert by lazy {
        XUIAlert(this)
    }

    private fun addUser() {
        addUserButton.startAnimation()
        collectFrom()
        manager.ioScope.launch {

            val objResult = manager.addUser()
            // Only "000" counts as success, and only then does the alert's callback finish the
            // activity.
            if (objResult.getString("ERROR") == "000") {

                alert.displaySuccess(objResult.getString("ERROR_DESC")) { finish() }

            } else {
                alert.displayError(objResult.getString("ERROR"), objResult.getString("ERROR_DESC"))
            }

            // The coroutine runs on the IO scope, so the button animation must be stopped back on
            // the main thread. This happens after either outcome.
            withContext(Dispatchers.Main) {
                addUserButton.stopAnimation()
            }
        }

    }


    private fun collectFrom() {
        manager.xProfile?.userName = loginEdit.text.toString()
        manager.xProfile?.idNumber = idNumberEdit.text.toString()
        manager.xProfile?.firstName = firstNameEdit.text.toString()
        manager.xProfile?.lastName = lastNameEdit.text.toString()
        manager.xProfile?.birthDate = dateBirthdayEdit.text.toString()
        manager.xProfile?.email = emailEdit.text.toString()
        manager.xProfile?.adress = addressEdit.text.toString()
        // The spinner shows profileList keys, and this maps the chosen label back to its stored
        // value. It requires fillUserProfile to have loaded the list, because getValue throws for
        // a missing key.
        manager.xProfile?.userProfileWording = manager.profileList.getValue(profileUserSpinner.selectedItem.toString()) as String
    }

    private fun fillUserProfile() {
        manager.ioScope.launch {
            val objResult = manager.getUserProfilesElligibleForCurrentUser()
            if (objResult.getString("ERROR") == "000") {
                manager.loadProfile(objResult.getJSONArray("userProfileList"))

                withContext(Dispatchers.Main) {
                    // The spinner's entries are the keys of profileList, which collectFrom later
                    // uses to look up the selected value.
                    val profileSpinnerAdapter = ArrayAdapter<String>(this@UserDetailViewController, android.R.layout.simple_dropdown_item_1line, ArrayList<String>(manager.profileList.keys))
                    profileUserSpinner.adapter = profileSpinnerAdapter

                    // This runs after the adapter is set, so the spinner already has its entries
                    // when updateForm sets its value.
                    if (isUpdateUser())
                        updateForm()
                    else
                        addUserButton.visibility = View.VISIBLE
                }

            } else {
                alert.displayError(objResult.getString("ERROR"), objResult.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                addUserButton.stopAnimation()
            }
        }
    }

    fun isUpdateUser(): Boolean {
        // Edit mode is signalled only by the presence of this parcelable extra.
        return intent.getParcelableExtra<UserRecyclerAdapter.XProfile>("entityUser") != null

    }

    fun updateForm() {
        title = "Edit User".toUpperCase()
        saveUserButton.visibility = View.VISIBLE
        // The profile from the intent replaces the manager's profile, so a later collectFrom
        // writes the edits into it.
        manager.xProfile = intent.getParcelableExtra<UserRecyclerAdapter.XProfile>("entityUser")

        loginEdit.setText(manager.xProfile?.userName)
        idNumberEdit.setText(manager.xProfile?.idNumber)
        firstNameEdit.setText(manager.xProfile?.firstName)
        lastNameEdit.setText(manager.xProfile?.lastName)
        // birthDate is asserted non-null. An empty value leaves the field blank, and any other
        // value is shown reformatted through XDate.
        if (manager.xProfile?.birthDate!!.isNotEmpty())
            dateBirthdayEdit.setText(XDate(manager.xProfile?.birthDate!!).formattedDateIn)

        emailEdit.setText(manager.xProfile?.email)
        addressEdit.setText(manager.xProfile?.adress)
        profileUserSpinner.setText(manager.xProfile?.userProfileWording)
    }

    private fun updateUser() {
        saveUserButton.startAnimation()
        collectFrom()
        manager.ioScope.launch {
            val objResult = manager.updateUser()
            if (objResult.getString("ERROR") == "000") {

                alert.displaySuccess(objResult.getString("ERROR_DESC")) { finish() }

            } else {
                alert.displayError(objResult.getString("ERROR"), objResult.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                saveUserButton.stopAnimation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail_view_controller)
        dateBirthdayEdit.asDatePicker(this)
        // Loading is asynchronous, so neither button is made visible until the profile list
        // arrives.
        fillUserProfile()
        saveUserButton.setOnClickListener {
            updateUser()
        }
        addUserButton.setOnClickListener {

            addUser()
        }

        XLog.debug(manager.xProfile?.phoneNumber.toString())

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow closes the screen, but the item is still passed on to the superclass.
        if (item?.itemId == android.R.id.home) {
            XLog.info("<<< home >>>")
            finish()
        }


        return super.onOptionsItemSelected(item)
    }
}
