/*
 * Lets a user find a wallet customer by phone number and then edit that customer as either a moral
 * (company) entity or a physic (person) entity. A single actions button works in two steps, kept
 * in its view tag. In the first step it validates the phone field and starts a profile lookup.
 * Once a form is shown, it validates that form, copies the fields into the manager's xProfile and
 * launches an edit coroutine. Lookups and edits are helper objects launched in the manager's
 * ioScope and given this fragment; fillForm, hidePhone and both form-showing methods are internal
 * and are not called inside this class. Picking a profile decides which attachment buttons appear,
 * and each attachment button opens a screen that receives the customer's phone number and the auth
 * code.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import kotlinx.android.synthetic.main.edit_entity_view_controller_fragment.view.*
import kotlinx.coroutines.launch
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.ui.admin.confirmaddress.ConfirmAddressViewController
import ma.iam.xpi.wallet.ui.admin.registercommerce.RegisterCommerceViewController
import ma.iam.xpi.wallet.ui.admin.uploadCIN.UploadCINViewController
import ma.iam.xpi.wallet.ui.getParent

/**
 * Screen state is split between the view tag of actionsButton, which records the current step, and
 * the EditEntityManager view model, which holds the looked-up profile, the profile lists and the
 * coroutine scope.
 */
class EditEntityViewController : Fragment() {

    companion object {

        fun newInstance() = EditEntityViewController()

    }

    val SCANNER = 1
    val BENEFICIARY = 2
    val PHONE_CONTACT = 3
    /**
     * These are the two values stored in actionsButton.tag: 0 (ndInput) means the phone number is
     * still being entered, and 1 (sForm) means an edit form is on screen. The tag is compared with
     * == and is boxed as an Int, so equals on Int decides the match.
     */
    private var ndInput: Int  = 0
    private val sForm : Int  = 1


    /**
     * The manager comes from ViewModelProviders scoped to this fragment, so it outlives
     * configuration changes. It is created on first access, which has to happen while the fragment
     * is attached.
     */
    internal val manager: EditEntityManager by lazy {
        ViewModelProviders.of(this).get(EditEntityManager::class.java)
    }

    /**
     * The activity is cast without a null check, so the first access to alert must happen while
     * the fragment is attached to an activity.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container; views are reached
        // afterwards through the synthetic accessors on view.
        return inflater.inflate(R.layout.edit_entity_view_controller_fragment, container, false)
    }

    /**
     * All listeners are wired here and not in onCreateView. By this point onCreateView has
     * returned the inflated layout, so each view!! has a value.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val controller = getParent(this)
        // The parent controller shows this screen's title text view.
        controller.setTitle(view!!.titleText)

        view!!.imageBackHome.setOnClickListener {
            getParent(this).backPress()
        }
        // The screen always starts in the phone-entry step, whatever tag the layout set.
        view!!.actionsButton.tag = ndInput

        view!!.actionsButton.setOnClickListener {

            // The same button runs the phone lookup or submits the form, depending on the step
            // stored in its tag.
            if (view!!.actionsButton.tag == ndInput) {

                // A blank phone number puts a required-field error on the wrapping
                // TextInputLayout. A delayed post clears that error after ERROR_TIMEOUT_MILLIS,
                // and the button animation is stopped so the user can retry.
                if (view!!.editPhoneNumber.text.isNullOrBlank()) {
                    val cardView = view!!.textInputLayoutPhoneNumber as TextInputLayout
                    cardView.error = getString(
                        R.string.required_field,
                        getString(R.string.prompt_phone_number)
                    )

                    cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
                    view!!.actionsButton.stopAnimation();
                } else if (!view!!.editPhoneNumber.isValidPhoneNumber()) {
                    val cardView = view!!.textInputLayoutPhoneNumber as TextInputLayout
                    cardView.error = getString(R.string.invalid_phone)

                    cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
                    view!!.actionsButton.stopAnimation();
                } else {
                    // Only a non-blank, valid number reaches the profile lookup.
                    getUserProfile()
                }
            } else if (view!!.actionsButton.tag == sForm) {
                // In the form step, isMoral decides which validation and submit path runs. It
                // should match whichever form was shown, since each form's fields are read only by
                // its own edit method.
                if (manager.isMoral()) editMoralEntity()
                else editPhysicEntity()
            }
        }

        view!!.attachmentCIN.setOnClickListener {
            // All three attachment screens receive the number of the customer being edited and the
            // auth code from this fragment's arguments, under the keys "phoneNumber" and "authCode".
            // The code is null if the arguments lack it.
            val phoneNumber = manager.mPhoneNumber
            val authCode = arguments?.getString(AUTH_CODE);

            val intent = Intent(activity, UploadCINViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("authCode", authCode);

            startActivityForResult(intent, 0)
        }

        view!!.attachmentAddress.setOnClickListener {
            Log.e("dev", ">>>> 2 --->>>>");
            val phoneNumber = manager.mPhoneNumber
            val authCode = arguments?.getString(AUTH_CODE);

            val intent = Intent(activity, ConfirmAddressViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("authCode", authCode);

            startActivityForResult(intent, 0)
        }

        view!!.attachmentRegisterCommerce.setOnClickListener {
            val phoneNumber = manager.mPhoneNumber
            val authCode = arguments?.getString(AUTH_CODE);

            val intent = Intent(activity, RegisterCommerceViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("authCode", authCode);

            startActivityForResult(intent, 0)
        }
    }

    /**
     * Runs FillFormPhoneLookup in the manager's ioScope. The lookup receives this fragment, so it
     * works with the same manager and views.
     */
    internal fun fillForm() {
        manager.ioScope.launch {
            FillFormPhoneLookup(this@EditEntityViewController).run()
        }

    }

    /**
     * A superior-entity lookup runs only when profileList has at least one entry. When the list is
     * null or empty, a profile selection starts no lookup.
     */
    private fun getSupEntitiesByEntityProfile(entityProfile: String) {
        if (!manager.profileList.isNullOrEmpty()) {
            manager.ioScope.launch {
                SupEntitiesLookup(this@EditEntityViewController, entityProfile).run()
            }
        }
    }

    /**
     * Starts the phone-number lookup in ioScope; the phone-number branch of the actions button
     * calls this only after the number has passed validation.
     */
    private fun getUserProfile() {
        manager.ioScope.launch {
            UserProfileLookup(this@EditEntityViewController).run()
        }
    }

    internal fun hidePhone() {
        // INVISIBLE hides the phone card but keeps its space in the layout, unlike GONE.
        val cardViewUp = view!!.cardViewPhone as ConstraintLayout
        cardViewUp.visibility = View.INVISIBLE
    }

    /**
     * Fills the company form from manager.xProfile and shows it. The button switches to the form
     * step first, so the next tap validates and submits.
     */
    internal fun showMoralForm() {

        view!!.actionsButton.tag = sForm

        // The wallet number is shown only when a first card exists, as in the physic form.
        // Otherwise the field keeps its layout text.
        val cards = manager.xProfile?.cardsArray
        if (cards != null && cards.size > 0) {
            view!!.textWalletNumber.text = cards[0].cardNumber
        }

        // Each field is filled through safe calls, so a missing customer, address or note yields
        // null, and setText shows an empty field.
        view!!.profileMoralEdit.setText(manager.entityProfileWording)
        view!!.socialEdit.setText(manager.xProfile?.customer?.firstName)
        view!!.CompanyEmailEdit.setText(manager.xProfile?.address?.email)
        view!!.CompanyIDEdit.setText(manager.xProfile?.customer?.legalIdentification)
        view!!.companyAddressEdit.setText(manager.xProfile?.address?.line1)
        view!!.cNSSEdit.setText(manager.xProfile?.customer?.note?.cnss)
        view!!.tPEdit.setText(manager.xProfile?.customer?.note?.tp)
        view!!.iFEdit.setText(manager.xProfile?.customer?.note?.identityFiscal)
        view!!.iCEEdit.setText(manager.xProfile?.customer?.note?.ice)
        view!!.textMoralStatus.text = manager.xProfile?.entityStatusWording

        // Tapping the profile field opens the profile picker, which writes the chosen profile back
        // into this field.
        view!!.profileMoralEdit.setOnClickListener(View.OnClickListener {
            showProfileSheet(view!!.profileMoralEdit)
        })

        val cardViewUp = view!!.formMoralView as ConstraintLayout
        cardViewUp.visibility = View.VISIBLE

    }

    /**
     * Fills the person form from manager.xProfile, the same way the company form is filled, and
     * switches the button to the form step.
     */
    internal fun showPhysicForm() {

        view!!.actionsButton.tag = sForm

        // Unlike the company form, this check also requires a non-null cardNumber on the first
        // card before it replaces the wallet number text.
        if (manager.xProfile != null && manager.xProfile!!.cardsArray != null
            && manager.xProfile!!.cardsArray!!.size > 0 && manager.xProfile!!.cardsArray!![0].cardNumber != null
        ) {
            view!!.textPhysicWalletNumber.text = manager.xProfile!!.cardsArray!![0].cardNumber
        }

        view!!.profileEdit.setText(manager.entityProfileWording)
        view!!.firstNameEdit.setText(manager.xProfile?.customer?.firstName)
        view!!.lastNameEdit.setText(manager.xProfile?.customer?.lastName)
        view!!.cinEdit.setText(manager.xProfile?.customer?.legalIdentification)
        view!!.addressEdit.setText(manager.xProfile?.address?.line1)

        // The birth date is shown in XDate's formattedDateIn form, and only when the profile has
        // one; otherwise the field keeps its layout text.
        if(manager.xProfile?.customer?.birthDate != null){
            view!!.dateBirthdayEdit.setText(XDate(manager.xProfile?.customer?.birthDate!!).formattedDateIn)
        }
        view!!.emailEdit.setText(manager.xProfile?.address?.email)

        view!!.textStatus.text = manager.xProfile?.entityStatusWording

        view!!.profileEdit.setOnClickListener(View.OnClickListener {
            showProfileSheet(view!!.profileEdit)
        })

        // The birth date field opens a date picker tied to the hosting activity.
        view!!.dateBirthdayEdit.asDatePicker(activity as Activity)

        val cardViewUp = view!!.formPhysicView as ConstraintLayout
        cardViewUp.visibility = View.VISIBLE

    }

    private fun showSupProfileListSheet(textActionSheet: EditText) {

        val list = manager.profileListSuperior.keys.toList()
        val actionSheet = XUIActionSheet(activity, list)
            .setTitle(getString(R.string.title_select))

        actionSheet.listView.setOnItemClickListener { _, _, _, _ ->
            actionSheet.dismiss()
        }

        actionSheet.show()

    }

    /**
     * Offers the keys of manager.profileList for the given field. All attachment buttons are
     * hidden as soon as the sheet opens, so an old selection's attachments do not stay visible
     * while a new one is chosen.
     */
    private fun showProfileSheet(textActionSheet: EditText) {

        view!!.attachmentCIN.visibility = View.GONE
        view!!.attachmentRegisterCommerce.visibility = View.GONE
        view!!.attachmentAddress.visibility = View.GONE

        // The key list is built once, and the click position indexes into this same list, so the
        // chosen item and the displayed item match.
        val list = manager.profileList.keys.toList()

        val actionSheet = XUIActionSheet(activity, list).setTitle(getString(R.string.title_select))

        actionSheet.listView.setOnItemClickListener { _, _, position, _ ->

            val profile = list.get(position)
            // Every attachment is hidden again before the branches below, so each branch only
            // needs to turn on what the chosen profile requires.
            view!!.attachmentCIN.visibility = View.GONE
            view!!.attachmentRegisterCommerce.visibility = View.GONE
            view!!.attachmentAddress.visibility = View.GONE

            // Required attachments depend on the selected profile and its level
            if (profile.contains("AGENT DETAILLANT", true) || profile.contains("AGENT MARCHAND", true) ) {
                view!!.attachmentCIN.visibility = View.VISIBLE
                view!!.attachmentRegisterCommerce.visibility = View.VISIBLE
                view!!.attachmentAddress.visibility = View.VISIBLE

            } else if (profile.contains("CLIENT", true) || profile.contains("MARCHAND", true) ) {
                if (profile.contains("N2", true) || profile.contains("NIVEAU 2", true)) {
                    view!!.attachmentCIN.visibility = View.VISIBLE
                    view!!.attachmentAddress.visibility = View.GONE
                    view!!.attachmentRegisterCommerce.visibility = View.GONE
                } else if (profile.contains("N3", true) || profile.contains("NIVEAU 3", true) ) {
                    view!!.attachmentCIN.visibility = View.VISIBLE
                    view!!.attachmentAddress.visibility = View.VISIBLE
                    view!!.attachmentRegisterCommerce.visibility = View.GONE
                }
            }

            // The picked profile text goes into the field that opened the sheet. It is then used
            // to look up superior entities, which happens only if profileList is non-empty.
            textActionSheet?.setText(profile)
            getSupEntitiesByEntityProfile(profile)

            actionSheet.dismiss()

        }

        actionSheet.show()

    }

    /**
     * Starts the button animation and then checks the required company fields in order: social
     * name, company ID, ICE, IF, TP, CNSS, address. Only the first blank field gets an error, and
     * then the method stops the animation and returns. Email is never checked.
     */
    private fun editMoralEntity() {

        view!!.actionsButton.startAnimation();

        if (view!!.socialEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewSocial as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_Social)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        } else if (view!!.CompanyIDEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewCompanyID as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_companyID)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.iCEEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewICE as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_ICE)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.iFEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewIF as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_IF)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.tPEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewTP as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_TP)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.cNSSEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewCNSS as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_CNSS)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.companyAddressEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardViewAddress as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_companyAddress)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }

        // The form values are written into the existing xProfile objects in place. If xProfile,
        // customer, address or note is null, the safe calls skip that assignment without any
        // error.
        manager.xProfile?.customer?.firstName = view!!.socialEdit.text.toString()
        manager.xProfile?.address?.email = view!!.CompanyEmailEdit.text.toString()
        manager.xProfile?.customer?.legalIdentification = view!!.CompanyIDEdit.text.toString()

        manager.xProfile?.address?.line1 = view!!.companyAddressEdit.text.toString()
        manager.xProfile?.customer?.note?.cnss = view!!.cNSSEdit.text.toString()
        manager.xProfile?.customer?.note?.tp = view!!.tPEdit.text.toString()
        manager.xProfile?.customer?.note?.identityFiscal = view!!.iFEdit.text.toString()
        manager.xProfile?.customer?.note?.ice = view!!.iCEEdit.text.toString()

        // The edit object is called with (), so its class provides an invoke operator. It runs in
        // ioScope after all fields have been copied, so it sees the edited xProfile.
        manager.ioScope.launch {
            EditMoralEntityCoroutine(this@EditEntityViewController)()
        }

    }

    /**
     * Checks the required person fields in order: first name, last name, birth date, address, CIN.
     * The first blank field gets its error, the animation stops and the method returns. Email is
     * optional here too.
     */
    private fun editPhysicEntity() {

        view!!.actionsButton.startAnimation();

        if (view!!.firstNameEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardView2 as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_firstName)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        } else if (view!!.lastNameEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardView12 as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_name)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.dateBirthdayEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardView10 as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_Date_birthday)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.addressEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardView4 as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_Address)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }
        else if (view!!.cinEdit.text.isNullOrBlank()) {
            val cardView = view!!.cardView9 as TextInputLayout
            cardView.error = getString(
                R.string.required_field,
                getString(R.string.prompt_CIN)
            )

            cardView.postDelayed({ cardView.error = null }, ERROR_TIMEOUT_MILLIS)
            view!!.actionsButton.stopAnimation();
            return

        }

        // As in the company path, each value is assigned through safe calls into the shared
        // xProfile, so a missing customer or address leaves that part unchanged.
        manager.xProfile?.customer?.lastName =
            view!!.lastNameEdit.text.toString()
        manager.xProfile?.customer?.firstName =
            view!!.firstNameEdit.text.toString()
        manager.xProfile?.address?.email =
            view!!.emailEdit.text.toString()

        manager.xProfile?.customer?.legalIdentification =
            view!!.cinEdit.text.toString()
        // The birth date is stored as the field's text exactly as shown, with no conversion
        // through XDate at this point.
        manager.xProfile?.customer?.birthDate =
            view!!.dateBirthdayEdit.text.toString()
        manager.xProfile?.address?.line1 = view!!.addressEdit.text.toString()

        // The physic edit coroutine is started only after every required field has passed and
        // xProfile holds the new values.
        manager.ioScope.launch {
            EditPhysicEntityCoroutine(this@EditEntityViewController)()
        }

    }

}
