/*
 * Runs a two-step screen for changing a customer's phone number, with one action button driving
 * both steps. The button's tag holds the current step: it starts as PHONE, so a click looks up the
 * customer by the entered number, and displayForm switches it to FORM, so the next click submits
 * the new number. Network calls run on the manager's ioScope, and view changes are wrapped in
 * withContext(Dispatchers.Main). The loaded profile is kept in manager.xProfile, which decides
 * whether the moral or the physic form is filled and shown.
 */
package ma.iam.xpi.wallet.ui.menu.ndchange

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent

class NDChangeViewController: Fragment() {


    private val PHONE = "phone"
    private val FORM = "form"

    /**
     * Created lazily through ViewModelProviders.of(this), so it is scoped to this fragment and
     * outlives configuration changes. It carries the profile, the new number and the coroutine
     * scope between the two steps.
     */
    internal val manager: NDChangeManager by lazy {
        ViewModelProviders.of(this).get(NDChangeManager::class.java)
    }

    internal val alert: XUIAlert by lazy { XUIAlert(activity as Activity) }

    /**
     * Retagging the button to FORM is what makes the next click submit instead of repeating the
     * lookup. Only one of the two form views is made visible, chosen by manager.isMoral(). Callers
     * must be on the main thread and have a live view.
     */
    internal fun displayForm() {

        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = FORM
        view!!.findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_validate)

        if (manager.isMoral()) {
            fillMoralForm()
            view!!.findViewById<ConstraintLayout>(R.id.formMoralView).visibility = View.VISIBLE
        }
        else {
            fillPhysicForm()
            view!!.findViewById<ConstraintLayout>(R.id.formPhysicView).visibility = View.VISIBLE
        }
    }

    /**
     * Reads the new number from whichever form is shown and stores it on the manager before
     * launching. changePhoneNumber appears to read it from there.
     */
    private fun doChangePhoneNumber()  {

        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        manager.apply {
            newPhoneNumber = (if (manager.isMoral()) view!!.findViewById<EditText>(R.id.editMoralNewPhoneNumber) else view!!.findViewById<EditText>(R.id.editNewPhoneNumber)).text.toString()
        }

        manager.ioScope.launch {
            val jsonObject = manager.changePhoneNumber()
            // ERROR "000" means success, and the success alert's callback returns to the dashboard
            // through the parent. Any other code is shown together with its description.
            if (jsonObject.getString("ERROR") == "000")
                alert.displaySuccess(jsonObject.getString("ERROR_DESC")) {
                        getParent(this@NDChangeViewController).showDashboard()
                }
            else
                alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
            // Uses a safe call because the fragment may have lost its view while the request was
            // running.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    /**
     * Runs the lookup step, using the number in editPhoneNumber. On success it stores the profile,
     * hides the phone card and shows the form, so the button moves to the FORM step. On failure
     * the button keeps its PHONE tag and the user can retry.
     */
    private fun fillForm () {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
            }
            val profileData = manager.getCustomerInfo(view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString())
            if (profileData.getString("ERROR") == "000") {
                manager.xProfile = XProfile.setProfile(profileData)
                withContext(Dispatchers.Main) {
                    // If the view was destroyed during the lookup, the UI update is skipped. The
                    // profile is still stored in the manager.
                    if (view == null) return@withContext
                    hideCurrentPhone()
                    displayForm()
                }
            }
            else {
                alert.displayError(profileData.getString("ERROR"),profileData.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    /**
     * Safe calls throughout mean a null profile or a missing entity, address or note leaves the
     * matching field without text instead of throwing.
     */
    private fun fillMoralForm() {
        val xProfile = manager.xProfile
        view!!.findViewById<AppCompatEditText>(R.id.profileMoralUserEditText).setText(xProfile?.entity?.entityProfileWording)
        view!!.findViewById<EditText>(R.id.socialEdit).setText(xProfile?.entity?.customer?.firstName)
        view!!.findViewById<EditText>(R.id.CompanyEmailEdit).setText(xProfile?.entity?.address?.email)
        view!!.findViewById<EditText>(R.id.CompanyIDEdit).setText(xProfile?.entity?.customer?.legalIdentification)
        view!!.findViewById<EditText>(R.id.companyAddressEdit).setText(xProfile?.entity?.address?.line1)
        view!!.findViewById<EditText>(R.id.cNSSEdit).setText(xProfile?.entity?.customer?.note?.cnss)
        view!!.findViewById<EditText>(R.id.tPEdit).setText(xProfile?.entity?.customer?.note?.tp)
        view!!.findViewById<EditText>(R.id.iFEdit).setText(xProfile?.entity?.customer?.note?.identityFiscal)
        view!!.findViewById<EditText>(R.id.iCEEdit).setText(xProfile?.entity?.customer?.note?.ice)
    }

    /**
     * Fills the individual-customer fields with the same null handling as the moral form.
     */
    private fun fillPhysicForm() {
        val xProfile = manager.xProfile
        view!!.findViewById<AppCompatEditText>(R.id.genderEdit).setText(xProfile?.entity?.customer?.gender)
        view!!.findViewById<EditText>(R.id.idNumberEdit).setText(xProfile?.entity?.customer?.legalIdentification)
        view!!.findViewById<EditText>(R.id.firstNameEdit).setText(xProfile?.entity?.customer?.firstName)
        view!!.findViewById<EditText>(R.id.lastNameEdit).setText(xProfile?.entity?.customer?.lastName)
        // A profile without a birth date leaves that field empty; the rest of the form is still
        // filled.
        view!!.findViewById<EditText>(R.id.dateBirthdayEdit).setText(xProfile?.entity?.customer?.birthDate?.let { XDate(it).formattedDateIn })
        view!!.findViewById<EditText>(R.id.emailEdit).setText(xProfile?.entity?.address?.email)
        view!!.findViewById<EditText>(R.id.addressEdit).setText(xProfile?.entity?.address?.line1)
        view!!.findViewById<EditText>(R.id.profileEdit).setText(xProfile?.entity?.entityProfileWording)
    }


    /**
     * INVISIBLE hides the phone card but keeps its space in the layout.
     */
    internal fun hideCurrentPhone() {
        view!!.findViewById<ScrollView>(R.id.cardViewPhone).visibility = View.INVISIBLE
    }


    /**
     * Runs once the view exists. It makes the birthday field open a date picker and sets the
     * button to the lookup step.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<EditText>(R.id.dateBirthdayEdit).asDatePicker(activity!!)
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = PHONE
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            // The button's tag tells which step it triggers: phone lookup or form submission
            when (view!!.findViewById<XUIButton>(R.id.actionsButton).tag) {
                PHONE -> fillForm()
                FORM -> doChangePhoneNumber()
            }
        }
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ndchange_view_controller_fragment, container, false)
    }


    companion object {
        /**
         * Creates a fresh instance with no arguments, since all state lives in the manager.
         */
        fun newInstance() = NDChangeViewController()
    }
}
