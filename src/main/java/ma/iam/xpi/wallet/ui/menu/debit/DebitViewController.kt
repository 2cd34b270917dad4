/*
 * Runs a two-step debit screen: the user enters a phone number, the customer's profile is fetched
 * from the server, then a filled form and an amount field are shown and a confirmed debit is sent.
 * The single actionsButton stores the current step in its tag, and the click handler set in
 * onActivityCreated dispatches on that tag. Network calls run on manager.ioScope and switch to
 * Dispatchers.Main to touch views. The profile fetched by getUserInfo is kept on manager.xProfile,
 * which both form fillers read.
 */
package ma.iam.xpi.wallet.ui.menu.debit

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.debit_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class DebitViewController : Fragment() {

    /**
     * Tag values compared by the click handler's when; they must stay distinct or one step would
     * shadow the other.
     */
    internal val PHONE = "phone"
    internal val FORM = "form"

    /**
     * ViewModelProviders.of(this) scopes the manager to this fragment; lazy defers the lookup
     * until first use.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(DebitManager::class.java)
    }

    /**
     * Lazy because activity is only available once the fragment is attached, so the cast must not
     * run at construction.
     */
    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    companion object {
        fun newInstance() = DebitViewController()
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  Déclaration des fonctions
    ///////////////////////////////////////////////////////////////////////////////

    /*
    Affichage du form avec les données du customer récupérées depuis le serveur
     */
    internal fun displayForm() {
        // Switching the tag to FORM makes the next click ask for confirmation and debit instead of
        // fetching the customer again.
        actionsButton.tag = FORM
        actionsButton.text = getString(R.string.action_validate)
        // isMoral chooses which of the two form views is filled and made visible; the other keeps
        // its layout visibility.
        if (manager.isMoral()) {
            fillMoralForm()
            formMoralView.visibility = View.VISIBLE
        } else {
            fillPhysicForm()
            formPhysicView.visibility = View.VISIBLE
        }
        cardViewAmount.visibility = View.VISIBLE
    }

    /*
    Affichage le champ de saisie du numéro de téléphone
     */
    private fun displayPhoneNumberView() {
        actionsButton.tag = PHONE
        cardViewPhone.visibility = View.VISIBLE
    }

    /*
    Appel de la Webservice pour débiter le customer en question
     */
    internal fun doDebit() {
        // Started on the caller's thread, the click handler, before the coroutine is launched.
        actionsButton.startAnimation()
        manager.ioScope.launch {
            val json = manager.debitAccount(editAmount.text.toString())
            // ERROR "000" means success; any other code shows ERROR and ERROR_DESC in an error
            // alert.
            if (json.getString("ERROR") == "000") {
                // The safe call skips the balance update when no global profile is set.
                GlobalVariables.profile?.updateBalance(json)
                alert.displaySuccess(json.getString("ERROR_DESC")) {
                    XMenuReflection().showDashboard(activity as Activity)
                }
            } else
                alert.displayError(
                    json.getString("ERROR"), json.getString("ERROR_DESC")
                )

            // Runs after either branch, so the animation stops on success and on error alike.
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    /*
    Remplissage du formulaire avec les données du profil récupéré
     */
    private fun fillMoralForm() {
        val entreprise = manager.xProfile
        profileMoralUserEditText.setText(entreprise?.entityProfileWording)
        socialEdit.setText(entreprise?.customer?.firstName)
        CompanyEmailEdit.setText(entreprise?.address?.email)
        CompanyIDEdit.setText(entreprise?.customer?.legalIdentification)
        companyAddressEdit.setText(entreprise?.address?.line1)
        cNSSEdit.setText(entreprise?.customer?.note?.cnss)
        tPEdit.setText(entreprise?.customer?.note?.tp)
        iFEdit.setText(entreprise?.customer?.note?.identityFiscal)
        iCEEdit.setText(entreprise?.customer?.note?.ice)
    }
    /*
    Remplissage du formulaire avec les données du profil récupéré
     */

    private fun fillPhysicForm() {
        val physic = manager.xProfile
        idNumberEdit.setText(physic?.customer?.legalIdentification)
        firstNameEdit.setText(physic?.customer?.firstName)
        lastNameEdit.setText(physic?.customer?.lastName)
        // A physical profile with no birth date leaves the field empty.
        dateBirthdayEdit.setText(physic?.customer?.birthDate?.let { XDate(it).getFormattedDateIn() })
        emailEdit.setText(physic?.address?.email)
        addressEdit.setText(physic?.address?.line1)
        profileEdit.setText(physic?.entityProfileWording)
    }

    /*
    Récupération des données du customer depuis le serveur XPI par un simple appel
     à la Webservice getCustomerForTransaction
     */
    internal fun getUserInfo() {
        manager.ioScope.launch {
            // Unlike doDebit, the animation is started from inside the coroutine, hence the switch
            // to Main.
            withContext(Dispatchers.Main) {
                actionsButton.startAnimation()
            }

            val json = manager.getCustomerForTransaction(editPhoneNumber.text.toString())
            if (json.getString("ERROR") == "000") {
                // Stored on the manager so fillMoralForm and fillPhysicForm can read it once
                // displayForm runs.
                manager.xProfile = XUserLogin.setProfile(json)
                withContext(Dispatchers.Main) {
                    // View changes happen on Main; hiding the phone field first leaves only the
                    // form visible.
                    hidePhoneNumberView()
                    displayForm()
                }
            } else
                alert.displayError(
                    json.getString("ERROR"), json.getString("ERROR_DESC")
                )

            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    /*
    Masquer le champ de saisie de numéro de téléphone
     */
    internal fun hidePhoneNumberView() {
        // INVISIBLE hides the card but keeps its layout space.
        cardViewPhone.visibility = View.INVISIBLE
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  Déclaration des surcharges
    ///////////////////////////////////////////////////////////////////////////////

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Sets the PHONE tag, so the first click fetches the customer.
        displayPhoneNumberView()

        actionsButton.setOnClickListener {
            when (actionsButton.tag) {
                PHONE -> getUserInfo()

                // The empty lambda does nothing; the other one runs doDebit, so a debit is only
                // sent after the confirmation dialog.
                FORM -> alert.displayConfirmationAlert(
                    "Voulez vous vraiment effectuer cette opération ?", {}, {
                        doDebit()
                    })
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.debit_view_controller_fragment, container, false)
    }
}
