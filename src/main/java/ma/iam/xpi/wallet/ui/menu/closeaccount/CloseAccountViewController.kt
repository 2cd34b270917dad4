/*
 * A fragment runs a two-step account-closing screen. The user first enters a phone number, the
 * fetched profile is then shown in a form, and a second press of the same button asks for the
 * closure. The button's tag records which step the screen is in. CloseAccountManager holds the
 * loaded profile between the steps and runs both calls on its ioScope. Each call returns JSON
 * whose "ERROR" field is "000" on success; any other code is shown in an alert together with
 * "ERROR_DESC".
 */
package ma.iam.xpi.wallet.ui.menu.closeaccount

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import kotlinx.android.synthetic.main.close_account_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XProfile

class CloseAccountViewController : Fragment() {

    private val PHONE = "phone"
    private val FORM = "form"
    /**
     * Resolved lazily on first use and scoped to this fragment, so getUserInfo, applyClose and the
     * form fillers share one instance and its xProfile.
     */
    internal val manager: CloseAccountManager by lazy {
        ViewModelProviders.of(this).get(CloseAccountManager::class.java)
    }
    /**
     * Lazy because the activity only exists once the fragment is attached; the cast fails if this
     * is first used while detached.
     */
    internal val alert by lazy { XUIAlert(activity as Activity) }

    companion object {
        fun newInstance(): CloseAccountViewController {
            return CloseAccountViewController()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?
                              , savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.close_account_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Puts the screen in its first step: the tag becomes PHONE and the phone card is shown.
        displayPhoneNumberView()
        // The button's tag tells which step the screen is currently in
        actionsButton.setOnClickListener {
            // A tag other than PHONE or FORM makes the press do nothing.
            when (actionsButton.tag) {
                PHONE -> getUserInfo()
                FORM -> applyClose()
            }
        }
    }

    private fun applyClose() {
        actionsButton.startAnimation()
        // The animation is stopped on Main after either outcome, so the button keeps animating
        // until closeAccount returns.
        manager.ioScope.launch {
            val json = manager.closeAccount()

            // Code "000" means success; any other code is shown with its description.
            if (json.getString("ERROR") == "000") {
                alert.displaySuccess()
            }
            else {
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
            val json = manager.getActivateUser(editPhoneNumber.text.toString())
            if (json.getString("ERROR") == "000") {
                // The profile must be stored before displayForm runs, because fillMoralForm and
                // fillPhysicForm read it from the manager.
                manager.xProfile = XProfile.setProfile(json)
                withContext(Dispatchers.Main) {
                    // The view swap is done on Main; the form takes the phone card's place only
                    // when the lookup succeeds.
                    hidePhoneNumberView()
                    displayForm()
                }
            }
            else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    private fun displayPhoneNumberView() {
        actionsButton.tag = PHONE
        cardViewPhone.visibility = View.VISIBLE
    }

    /**
     * Fills the company fields. Every access is null-safe, so a missing profile or sub-object
     * leaves that field empty instead of throwing.
     */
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

    /**
     * Fills the individual's fields, with the same null handling as the company form.
     */
    private fun fillPhysicForm() {
        val xProfile = manager.xProfile
        idNumberEdit.setText(xProfile?.entity?.customer?.legalIdentification)
        firstNameEdit.setText(xProfile?.entity?.customer?.firstName)
        lastNameEdit.setText(xProfile?.entity?.customer?.lastName)
        // A profile without a birth date leaves that field empty; the rest is still filled.
        dateBirthdayEdit.setText(xProfile?.entity?.customer?.birthDate?.let { XDate(it).getFormattedDateIn() })
        emailEdit.setText(xProfile?.entity?.address?.email)
        addressEdit.setText(xProfile?.entity?.address?.line1)
        profileEdit.setText(xProfile?.entity?.entityProfileWording)
    }

    /**
     * Moves to the second step: with the tag set to FORM, the next press calls applyClose.
     * manager.isMoral chooses which of the two forms is filled and made visible.
     */
    internal fun displayForm() {
        actionsButton.tag = FORM
        actionsButton.text = getString(R.string.action_validate)

        if (manager.isMoral) {
            fillMoralForm()
            formMoralView.visibility = ScrollView.VISIBLE
        }
        else {
            fillPhysicForm()
            formPhysicView.visibility = ScrollView.VISIBLE
        }
    }

    internal fun hidePhoneNumberView() {
        // INVISIBLE keeps the card's space in the layout, unlike GONE.
        cardViewPhone.visibility = ScrollView.INVISIBLE
    }
}
