/*
 * Drives a two-step profile-edit screen with one action button whose tag records the current step.
 * On the first tap (tag ndInput), a non-empty phone number is required; the phone card is then
 * hidden and the detail form shown, which moves the tag to sForm. Later taps run editOtherProfile.
 * It checks the required fields, builds an XUser from the inputs and sends it through the
 * EditProfileOtherManager on its ioScope, then reports the outcome through XUIAlert. The manager
 * and alert are set in onActivityCreated and must exist before any tap.
 */
package ma.iam.xpi.wallet.ui.menu.editprofileother

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XUser

class EditProfileOtherViewController : Fragment() {

    companion object {
        fun newInstance() = EditProfileOtherViewController()
    }

    /**
     * Obtained from ViewModelProviders in onActivityCreated; its ioScope runs the send request and
     * it performs the actual profile update.
     */
    private lateinit var manager: EditProfileOtherManager
    // navigate button function indicator


    private var ndInput = 0
    /**
     * Tag value for the submit step; ndInput (0) marks the phone step, so the button starts at 0
     * and becomes 1 after showForm.
     */
    private val sForm = 1

    /**
     * Created in onActivityCreated with the hosting activity; every validation message and every
     * request result is shown through it.
     */
    private lateinit var alert: XUIAlert

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.edit_profile_other_view_controller_fragment, container, false)
        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the same manager instance is returned across configuration
        // changes while the fragment lives.
        manager = ViewModelProviders.of(this).get(EditProfileOtherManager::class.java)
        alert = XUIAlert(activity as Activity)


        view!!.findViewById<EditText>(R.id.dateBirthdayEdit).asDatePicker(activity!!)


        // attach field tag
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = ndInput
        // The listener reads the tag on each tap, so one button serves both steps without being
        // registered again.
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            if (view!!.findViewById<XUIButton>(R.id.actionsButton).tag == ndInput) {

                // Only emptiness is checked here, so a phone number of only spaces passes this
                // step but is later rejected by isNullOrBlank in editOtherProfile.
                if (view!!.findViewById<EditText>(R.id.editPhoneNumber).text.isEmpty()) {
                    alert.displayInfo("100", getString(R.string.required_field, "PhoneNumber"))
                    return@setOnClickListener
                }
                // hide nd input part
                hideNDInputs()
                // showForm sets the tag to sForm, so the next tap submits the form instead of
                // repeating this step.
                showForm()


            } else if (view!!.findViewById<XUIButton>(R.id.actionsButton).tag == sForm) {
                editOtherProfile()

            }
        }


    }

    private fun editOtherProfile() {
        // Each failed check below stops the animation before returning, so the button does not
        // stay animating on invalid input.
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        // check inputs ok
        if (view!!.findViewById<EditText>(R.id.editPhoneNumber).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Phone Number"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }


        if (view!!.findViewById<EditText>(R.id.firstNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "first name"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }

        if (view!!.findViewById<EditText>(R.id.lastNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "last name"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }

        if (view!!.findViewById<EditText>(R.id.addressEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "Address"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }
        // Email and birth date are not checked, so they may be sent as empty strings.
        if (view!!.findViewById<EditText>(R.id.idNumberEdit).text.isNullOrBlank()) {
            alert.displayInfo("100", getString(R.string.required_field, "CIN"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            return
        }


        // build the user to send
        val user = XUser(
                view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString(),
                "",
                view!!.findViewById<EditText>(R.id.emailEdit).text.toString(),
                view!!.findViewById<EditText>(R.id.lastNameEdit).text.toString(),
                view!!.findViewById<EditText>(R.id.firstNameEdit).text.toString(),
                view!!.findViewById<EditText>(R.id.dateBirthdayEdit).text.toString(),
                view!!.findViewById<EditText>(R.id.idNumberEdit).text.toString(),
                view!!.findViewById<AppCompatSpinner>(R.id.genderDropDownList).selectedItem.toString(),
                view!!.findViewById<EditText>(R.id.addressEdit).text.toString()
        )



        manager.ioScope.launch {
            val response = manager.sendEditProfileOther(user)
            // An ERROR code of "000" means success; any other code is shown to the user together
            // with ERROR_DESC.
            if (response.getString("ERROR").equals("000")) {
                this@EditProfileOtherViewController.alert.displaySuccess()
            } else {
                this@EditProfileOtherViewController.alert.displayError(
                        response.getString("ERROR"),
                        response.getString("ERROR_DESC")
                )
            }
            // View access must happen on the main thread, so the animation is stopped only after
            // switching back from the IO scope.
            withContext(Dispatchers.Main) {
                // view is null if the fragment's view was destroyed during the request.
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }


    private fun hideNDInputs() {
        val photoParameters = view!!.findViewById<CardView>(R.id.cardViewPhone)
        // INVISIBLE hides the card but keeps its layout space, unlike GONE.
        photoParameters.visibility = View.INVISIBLE
    }

    private fun showForm() {
        // Nothing in this class resets the tag to ndInput, so the phone step runs only once per
        // created view.
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = sForm
        view!!.findViewById<ConstraintLayout>(R.id.formInfoView).visibility = View.VISIBLE
    }
}
