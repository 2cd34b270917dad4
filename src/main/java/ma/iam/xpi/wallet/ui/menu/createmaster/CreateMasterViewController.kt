/*
 * Fragment screen that gathers the details for a new master account, checks them and submits them
 * through CreateMasterManager. onActivityCreated must run before any tap: it sets up the manager
 * and alert, turns the birthday field into a date picker and connects the action button to
 * createMaster. createMaster validates the fields in a fixed order, builds an XUser and sends it
 * on a background thread. When the request returns, it stops the button animation on the UI
 * thread.
 */
package ma.iam.xpi.wallet.ui.menu.createmaster

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XUser
import ma.iam.xpi.wallet.lib.requireView

class CreateMasterViewController : Fragment() {

    /**
     * Set in onActivityCreated, so any use before that throws because the property is still
     * uninitialized.
     */
    private lateinit var  manager: CreateMasterManager
    private lateinit var  alert: XUIAlert

    companion object {
        fun newInstance() : CreateMasterViewController = CreateMasterViewController()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.create_master_view_controller_fragment, container, false)
    }


    /**
     * Required fields are checked in this order: phone, first name, last name, address, ID number,
     * password, then the confirmation match. The first failure shows an info alert with code
     * "100", stops the animation and returns without sending anything. Email and birthday are not
     * checked and may be empty.
     */
    private fun createMaster() {
        requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        if (requireView().findViewById<EditText>(R.id.editPhoneNumber).text == null || requireView().findViewById<EditText>(R.id.editPhoneNumber).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Phone Number"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

       if (requireView().findViewById<EditText>(R.id.firstNameEdit).text == null || requireView().findViewById<EditText>(R.id.firstNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "first name"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }
        if (requireView().findViewById<EditText>(R.id.lastNameEdit).text == null || requireView().findViewById<EditText>(R.id.lastNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "last name"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (requireView().findViewById<EditText>(R.id.addressEdit).text == null || requireView().findViewById<EditText>(R.id.addressEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Address"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (requireView().findViewById<EditText>(R.id.idNumberEdit).text == null || requireView().findViewById<EditText>(R.id.idNumberEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "CIN"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (requireView().findViewById<EditText>(R.id.editPassword).text == null || requireView().findViewById<EditText>(R.id.editPassword).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Password"))
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        // The comparison is exact, so "abc" against "abc " fails and the request is not sent.
        if (requireView().findViewById<EditText>(R.id.editConfirmPassword).text.toString() != requireView().findViewById<EditText>(R.id.editPassword).text.toString()) {
            alert.displayInfo("100", "Incorrect Confirm Password")
            requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }
        // Arguments are passed in this order: phone, password, email, last name, first name,
        // birthday, ID number, selected gender text, address.
        val xUser = XUser(requireView().findViewById<EditText>(R.id.editPhoneNumber).text.toString(),
            requireView().findViewById<EditText>(R.id.editPassword).text.toString(),
            requireView().findViewById<EditText>(R.id.emailEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.lastNameEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.firstNameEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.dateBirthdayEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.idNumberEdit).text.toString(),
            requireView().findViewById<AppCompatSpinner>(R.id.genderDropDownList).selectedItem.toString(),
            requireView().findViewById<EditText>(R.id.addressEdit).text.toString())

         // The account request runs off the main thread. An ERROR of "000" counts as success, and
         // any other value shows ERROR with ERROR_DESC.
         Thread {
            val addMasterAccountResult = manager.addMasterAccount(xUser)
            if (addMasterAccountResult.getString("ERROR") == "000") {
                alert.displaySuccess()
            } else {
                alert.displayError(addMasterAccountResult.getString("ERROR"), addMasterAccountResult.getString("ERROR_DESC"))
            }
            // Both the activity and the view are null-checked, because the fragment may have been
            // detached while the request ran. If either one is gone, the animation is simply not
            // stopped.
            activity?.runOnUiThread{
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }.start()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        manager = ViewModelProviders.of(this).get(CreateMasterManager::class.java)
        alert = XUIAlert(activity as Activity)
        requireView().findViewById<EditText>(R.id.dateBirthdayEdit).asDatePicker(activity!!)
        // createMaster stops the animation on every exit, whether a check fails or the request
        // returns.
        requireView().findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()
            createMaster()
        }
    }
}
