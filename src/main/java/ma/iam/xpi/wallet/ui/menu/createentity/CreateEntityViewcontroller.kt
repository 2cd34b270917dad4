/*
 * Drives a three-step form for registering a new wallet entity: a phone number, then entity type,
 * subtype and profile, then either a company (moral) or an individual (physical) detail form. The
 * current step is kept in actionsButton's tag, and one click handler validates that step's fields
 * and moves the flow on; the OTP_AUTH step is entered through showAuthCode, which sets that tag.
 * Choice lists live in a fragment-scoped CreateEntityManager, and its ioScope runs the functions
 * that load types, profiles and superior profiles, verify the phone and save the entity.
 * Attachment cards open upload screens, passing along the typed phone number and one-time code.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import kotlinx.android.synthetic.main.create_entity_view_controller_fragment.view.*
import kotlinx.coroutines.launch
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.getValueOrEmpty
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XNote
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.admin.confirmaddress.ConfirmAddressViewController
import ma.iam.xpi.wallet.ui.admin.identitycard.IdentityCardViewController
import ma.iam.xpi.wallet.ui.admin.registercommerce.RegisterCommerceViewController
import ma.iam.xpi.wallet.ui.admin.uploadCIN.UploadCINViewController

/**
 * Fragment holding the whole creation flow; every helper reads its widgets through view!!, so they
 * may only run while the fragment's view exists.
 */
class CreateEntityViewcontroller : Fragment() {

    /**
     * Step values stored in actionsButton.tag and matched by the when in the click handler.
     * OTP_FORM is 0, OTP_AUTH is 1 and LAST_STEP is 2, so these three must stay distinct; the tag
     * is compared by equality, so a tag of another type, such as a Long, would match no branch.
     */
    private var OTP_FORM = 0
    val SCANNER = 0x01
    val BENEFICIARY = 0x02
    val PHONE_CONTACT = 0x03
    internal val OTP_AUTH = 0x01
    private val LAST_STEP = 0x02
    /**
     * Created on first use by casting activity, so it must not be touched before the fragment is
     * attached.
     */
    internal val alert by lazy { XUIAlert(activity as Activity) }
    /**
     * ViewModelProviders.of(this) ties the manager to this fragment, so its lists, authCode,
     * genderKey and ioScope outlive a configuration change; lazy means it is first created on
     * first access, here from init via fillEntitySpinner.
     */
    internal val manager by lazy { ViewModelProviders.of(this).get(CreateEntityManager::class.java) }
    var checker: Boolean = false

    companion object {
        /**
         * Factory used instead of a constructor with arguments; the fragment needs no arguments.
         */
        fun newInstance() = CreateEntityViewcontroller()
    }

    /**
     * Wiring happens here rather than in onCreateView because the fragment's view and parent are
     * both available by now. Order matters: init installs listeners and starts loading the entity
     * types, then showForm sets the first step tag before any click can arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // Starting back-navigation set is the phone card and the entity card; the OTP_AUTH step
        // replaces it with a list that also holds the chosen detail form.
        getParent(this).enableBackViews(arrayOf<View>(
                view!!.findViewById<ConstraintLayout>(R.id.cardViewPhone) as View,
                view!!.findViewById<ConstraintLayout>(R.id.EntityView) as View
        ).asList(), view!!.actionsButton)
        init()
        showForm()
        // Each click first works out which attachment cards to show from the current type, profile
        // and subtype, then acts on the step held in the tag.
        view!!.actionsButton.setOnClickListener {
            // Every attachment layout is reset to GONE first, so each branch below only has to
            // switch on the ones it needs.
            view!!.attachmentRegisterCommercePhysiqueLayout.visibility = View.GONE
            view!!.attachmentRegisterCommerceLayout.visibility = View.GONE
            view!!.attachmentLayout.visibility = View.GONE
            view!!.attachmentAddressLayout.visibility = View.GONE
            view!!.attachmentPhysiqueLayout.visibility = View.GONE
            view!!.attachmentAddressPhysiqueLayout.visibility = View.GONE

            // Values are trimmed and matched ignoring case, so " client " and "Client" behave the
            // same here.
            val entityTypeValue = view!!.findViewById<EditText>(R.id.entityType).text.trim().toString()
            Log.e("xpi",entityTypeValue)
            val entityProfileValue = view!!.findViewById<EditText>(R.id.entity_profile).text.trim().toString()
            Log.e("xpi",entityProfileValue)
            val subtype = view!!.findViewById<EditText>(R.id.subtype).text.trim().toString()

            when {
                // Matching is on whole strings, so "AGENT MARCHAND" does not fall into the
                // MARCHAND branch below. Both agent types show all six attachment layouts,
                // including the two trade-register ones.
                entityTypeValue.equals("AGENT MARCHAND",true)||entityTypeValue.equals("AGENT DETAILLANT",true)->{
                    view!!.attachmentLayout.visibility = View.VISIBLE
                    view!!.attachmentAddressLayout.visibility = View.VISIBLE
                    view!!.attachmentPhysiqueLayout.visibility = View.VISIBLE
                    view!!.attachmentAddressPhysiqueLayout.visibility = View.VISIBLE
                    view!!.attachmentRegisterCommercePhysiqueLayout.visibility = View.VISIBLE
                    view!!.attachmentRegisterCommerceLayout.visibility = View.VISIBLE

                }
                (entityTypeValue.equals("CLIENT",true)||entityTypeValue.equals("MARCHAND",true))&&(entityProfileValue.equals("N2",true)||entityProfileValue.equals("niveau 2",true))->{
                    if(subtype.equals("Physique",true)) {
                        view!!.attachmentLayout.visibility = View.GONE
                        view!!.attachmentAddressLayout.visibility = View.GONE
                        view!!.attachmentPhysiqueLayout.visibility = View.VISIBLE
                    }
                    else{
                        view!!.attachmentLayout.visibility = View.VISIBLE
                        view!!.attachmentAddressLayout.visibility = View.VISIBLE
                        view!!.attachmentPhysiqueLayout.visibility = View.GONE
                    }
                    view!!.attachmentAddressPhysiqueLayout.visibility = View.GONE
                }
                (entityTypeValue.equals("CLIENT",true)||entityTypeValue.equals("MARCHAND",true))&&(entityProfileValue.equals("N3",true)||entityProfileValue.equals("niveau 3",true))->{
                    if(subtype.equals("Morale",true)) {
                        view!!.attachmentLayout.visibility = View.VISIBLE
                        view!!.attachmentAddressLayout.visibility = View.VISIBLE
                view!!.attachmentPhysiqueLayout.visibility = View.GONE
                view!!.attachmentAddressPhysiqueLayout.visibility = View.GONE
                    }
                    else{
                view!!.attachmentLayout.visibility = View.GONE
                view!!.attachmentAddressLayout.visibility = View.GONE
                        view!!.attachmentPhysiqueLayout.visibility = View.VISIBLE
                        view!!.attachmentAddressPhysiqueLayout.visibility = View.VISIBLE
                    }
                    view!!.findViewById<TextView>(R.id.textViewAttached).visibility = View.VISIBLE
                    view!!.findViewById<CardView>(R.id.cardAttached).visibility = View.VISIBLE
                }
                else ->{
                    // Any other combination, including fields still empty in the first step,
                    // leaves all four ID and address attachment layouts hidden.
                    Log.e("dev","else => "+subtype)
                    view!!.attachmentLayout.visibility = View.GONE
                    view!!.attachmentAddressLayout.visibility = View.GONE
                    view!!.attachmentPhysiqueLayout.visibility = View.GONE
                    view!!.attachmentAddressPhysiqueLayout.visibility = View.GONE
                }
            }

            // The button tag holds the current step of the creation flow
            when (view!!.actionsButton.tag) {
                // First step: the phone must be non-blank and pass isValidPhoneNumber. Each error
                // shows on the input layout, clears itself after ERROR_TIMEOUT_MILLIS, and returns
                // early so verifyPhoneNumber is not called.
                OTP_FORM -> {
                    if (view!!.editPhoneNumber.text.isNullOrBlank()) {
                        with(view!!.textInputLayoutPhoneNumber) {
                            error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        view!!.actionsButton.stopAnimation()
                        return@setOnClickListener
                    }
                    if (!view!!.editPhoneNumber.isValidPhoneNumber()) {
                        with(view!!.textInputLayoutPhoneNumber) {
                            error = getString(R.string.invalid_phone)
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        view!!.actionsButton.stopAnimation()
                        return@setOnClickListener
                    }
                    verifyPhoneNumber()
                }
                // Second step: type, subtype and profile must each be filled, checked in that
                // order, and only the first empty one gets an error. The superior profile is not
                // checked here.
                OTP_AUTH -> {
                    if (view!!.entityType.text.isNullOrBlank()) {
                        with(view!!.Entity_type_cv) {
                            error = getString(R.string.required_field, getString(R.string.prompt_entity_type))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        return@setOnClickListener
                    }
                    if (view!!.subtype.text.isNullOrBlank()) {
                        with(view!!.subtype_cv) {
                            error = getString(R.string.required_field, getString(R.string.prompt_entity_sup))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        return@setOnClickListener
                    }
                    if (view!!.entity_profile.text.isNullOrBlank()) {
                        with(view!!.entity_profile_cv) {
                            error = getString(R.string.required_field, getString(R.string.prompt_profil_entity))
                            postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                        }
                        return@setOnClickListener
                    }
                    // Hides the phone card and the entity card; both use INVISIBLE, so they keep
                    // their space in the layout.
                    hideForm()
                    view!!.EntityView.visibility = View.INVISIBLE
                    // The first key of subTypeList selects the moral form and any other subtype
                    // the physical form. Example: after choosing a type whose value is "56",
                    // onEntityTypeChanged puts the second key here, so the physical form opens.
                    // This compares the untrimmed text, unlike the trimmed value used above.
                    val backViews = if (view!!.subtype.text.toString() == manager.subTypeList.keys.toList()[0]) {
                        // The date picker is attached only to the date field of the form that
                        // opens.
                        view!!.birthDateMoralEdit.asDatePicker(activity!!)
                        view!!.formMoralView.visibility = View.VISIBLE
                        arrayOf<View>(
                                view!!.cardViewPhone as View,
                                view!!.EntityView as View,
                                view!!.formMoralView as View
                        )
                    } else {
                        view!!.dateBirthdayEdit.asDatePicker(activity!!)
                        view!!.formPhysicView.visibility = View.VISIBLE
                        arrayOf<View>(
                                view!!.cardViewPhone as View,
                                view!!.EntityView as View,
                                view!!.formPhysicView as View
                        )
                    }
                    // Back navigation now covers the phone card, the entity card and the chosen
                    // form.
                    getParent(this).enableBackViews(backViews.asList(), view!!.actionsButton)
                    view!!.actionsButton.setText(getString(R.string.action_validate))
                    // The next click goes to LAST_STEP, which saves the entity.
                    view!!.actionsButton.tag = LAST_STEP
                }
                LAST_STEP -> {
                    // Which form is visible, set in the OTP_AUTH step, decides the save path:
                    // moral when formMoralView is visible, physical otherwise.
                    if (view!!.formMoralView.visibility == View.VISIBLE) {
                        saveMoralEntity()
                    } else {
                        savePhysicEntity()
                    }
                }
            }
        }
    }

    /**
     * Inflates without attaching to container; the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.e("dev", "<<<<<<<--->>>>>>>>>>>")
        return inflater.inflate(R.layout.create_entity_view_controller_fragment, container, false)
    }

    /**
     * internal, so code outside this class in the module can also hide the phone card.
     */
    internal fun hideForm() {
        view!!.findViewById<ConstraintLayout>(R.id.cardViewPhone).visibility = View.INVISIBLE
    }

    /**
     * Hides the type, subtype, profile and superior-profile fields with INVISIBLE, so the layout
     * keeps their space.
     */
    private fun hideAuthCode() {
        view!!.entityType.visibility = View.INVISIBLE
        view!!.subtype.visibility = View.INVISIBLE
        view!!.entity_profile.visibility = View.INVISIBLE
        view!!.entity_profile_superior.visibility = View.INVISIBLE
    }

    /**
     * GONE here, unlike hideForm, so the ID-card block gives up its space.
     */
    private fun hideIDCardUpload() {
        view!!.textViewAttached.visibility = View.GONE
        view!!.cardAttached.visibility = View.GONE
    }

    /**
     * Resets the attachment status icon and its tag to 0x00, then replaces the cardAttached
     * listener set in init. From then on that card opens IdentityCardViewController instead of
     * UploadCINViewController.
     */
    private fun showIDCardUpload() {
        view!!.textViewAttached.visibility = View.VISIBLE
        view!!.cardAttached.visibility = View.VISIBLE
        view!!.imageAttachedStatus.tag = 0x00
        view!!.imageAttachedStatus.setImageDrawable(resources.getDrawable(android.R.drawable.ic_input_add))
        view!!.cardAttached.setOnClickListener {
            // Phone and code are read when the card is clicked, not when the listener is set, so
            // later edits are passed along.
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, IdentityCardViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
    }
    /**
     * Sets the first-step tag and shows the phone card; it must run before the first click, or the
     * tag matches no branch.
     */
    private fun showForm() {
        view!!.actionsButton.tag = OTP_FORM
        view!!.findViewById<ConstraintLayout>(R.id.cardViewPhone).visibility = View.VISIBLE
    }

    /**
     * Switches the button to the OTP_AUTH step and shows the three input layouts that step
     * validates.
     */
    internal fun showAuthCode() {
        view!!.actionsButton.tag = OTP_AUTH
        view!!.findViewById<TextInputLayout>(R.id.Entity_type_cv).visibility = View.VISIBLE
        view!!.findViewById<TextInputLayout>(R.id.subtype_cv).visibility = View.VISIBLE
        view!!.findViewById<TextInputLayout>(R.id.entity_profile_cv).visibility = View.VISIBLE
    }

    /**
     * Sets the title and home button, links each picker field to its action sheet, and starts
     * loading the entity types. It also gives each attachment card a launcher.
     */
    private fun init() {
        getParent(this).setTitle(view!!.titleText)
        view!!.imageBackHome.setOnClickListener {
            getParent(this).backPress()
        }
        view!!.subtype.setOnClickListener { showSubTypeSheet() }
        view!!.entityType.setOnClickListener {
            showEntityTypeSheet()
        }
        view!!.entity_profile_superior.setOnClickListener {
            showSupProfileListSheet()
        }
        view!!.entity_profile.setOnClickListener {
            showProfileListSheet()
        }
        view!!.genderDropDownList.setOnClickListener {
            showGenderSheet()
        }
        // Starts the entity-type load, which the type sheet and onEntityTypeChanged rely on.
        fillEntitySpinner()
        // Every attachment launcher sends the same two extras, "phoneNumber" and "authCode", and
        // uses request code 0. A result therefore cannot be told apart by request code. ID cards
        // open UploadCINViewController, address cards open ConfirmAddressViewController, and
        // trade-register layouts open RegisterCommerceViewController.
        view!!.cardAttached.setOnClickListener {
            Log.e("dev", ">>>> 1 --->>>>")
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, UploadCINViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
        view!!.cardAddressAttached.setOnClickListener {
            Log.e("dev", ">>>> 2 --->>>>")
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, ConfirmAddressViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
        view!!.cardAddressphysiqueAttached.setOnClickListener {
            Log.e("dev", ">>>> 3 --->>>>")
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, ConfirmAddressViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
        view!!.cardPhysiqueAttached.setOnClickListener {
            Log.e("dev", ">>>> 4 --->>>>")
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, UploadCINViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
        view!!.attachmentRegisterCommerceLayout.setOnClickListener {
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, RegisterCommerceViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
        view!!.attachmentRegisterCommercePhysiqueLayout.setOnClickListener {
            val phoneNumberValue: String? = view!!.editPhoneNumber.text.toString()
            val authCode: String? = typedAuthCode()
            val intent = Intent(activity, RegisterCommerceViewController::class.java)
            intent.putExtra("phoneNumber", phoneNumberValue)
            intent.putExtra("authCode", authCode)
            startActivityForResult(intent, 0)
        }
    }

    /** The one-time code typed in the form that is shown (physical or moral). */
    private fun typedAuthCode(): String =
            (if (view!!.formMoralView.visibility == View.VISIBLE) view!!.editMoralAuthCode else view!!.editAuthCode).text.toString()

    /**
     * Starts the button animation, checks the phone again for blank input, and on success runs
     * verifyPhoneNumberRequest on the manager's ioScope instead of the main thread.
     */
    private fun verifyPhoneNumber() {
        view!!.actionsButton.startAnimation()
        if (view!!.editPhoneNumber.text.isNullOrBlank()) {
            with(view!!.textInputLayoutPhoneNumber) {
                error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
        } else manager.ioScope.launch { verifyPhoneNumberRequest() }
    }

    /**
     * Starts the button animation and loads the entity types off the main thread, passing this
     * fragment to fillEntitySpinnerBlock.
     */
    private fun fillEntitySpinner() {
        view!!.actionsButton.startAnimation()
        manager.ioScope.launch { fillEntitySpinnerBlock(this@CreateEntityViewcontroller) }
    }

    /**
     * The animation starts even when entityTypeList is still empty, and in that case no load is
     * launched.
     */
    private fun profileByEntityType() {
        view!!.actionsButton.startAnimation()
        if (!manager.entityTypeList.isNullOrEmpty()) {
            manager.ioScope.launch { profileByEntityTypeBlock(this@CreateEntityViewcontroller) }
        }
    }

    /**
     * Loads the superior profiles for the chosen profile only once entity types have been loaded.
     */
    private fun getSupEntitiesByEntityProfile() {
        if (!manager.entityTypeList.isNullOrEmpty()) {
            manager.ioScope.launch { supEntitiesBlock(this@CreateEntityViewcontroller) }
        }
    }

    private fun showProfileListSheet() {
        // The key list is captured when the sheet opens, so the tapped index always maps to the
        // label list that was displayed.
        var profileKeys = manager.profileList.keys.toList()
        // setTitle returns a nullable value; if it is null, apply is skipped and no sheet is
        // shown.
        XUIActionSheet(activity, profileKeys).setTitle(getString(R.string.title_select))?.apply {
            listView.setOnItemClickListener { _, _, which, _ ->
                view!!.entity_profile.setText(profileKeys[which])
                // Picking a profile starts the superior-profile load for it.
                onEntityProfileChanged()
                this.dismiss()
            }
            show()
        }
    }

    private fun onEntityProfileChanged() {
        if (!manager.entityTypeList.isNullOrEmpty()) {
            getSupEntitiesByEntityProfile()
        }
    }

    /**
     * Starts the profile load for the new type, then presets the subtype and the superior-profile
     * field from the type's value. getValue throws NoSuchElementException for a label missing from
     * the map; the label always comes from the map's own keys in showEntityTypeSheet.
     */
    private fun onEntityTypeChanged() {
        profileByEntityType()
        if (!manager.entityTypeList.isNullOrEmpty()) {
            val entityTypeValue = manager.entityTypeList.getValue(view!!.entityType.text.toString())
            // Values "56" and "57" preset the second subtype key; every other value presets the
            // first, which is the one that leads to the moral form.
            if (arrayOf("56", "57").contains(entityTypeValue)) {
                view!!.subtype.setText(manager.subTypeList.keys.toList()[1])
            } else {
                view!!.subtype.setText(manager.subTypeList.keys.toList()[0])
            }

            // For the values "56" to "59" the superior-profile field is hidden but still takes its
            // space.
            if (arrayOf("56", "57", "58", "59").contains(entityTypeValue)) {
                view!!.entity_profile_superior_cv.visibility = View.INVISIBLE
            } else {
                view!!.entity_profile_superior_cv.visibility = View.VISIBLE
            }
        }
    }

    private fun showEntityTypeSheet() {
        var entityKeys = manager.entityTypeList.keys.toList()
        XUIActionSheet(activity, entityKeys).setTitle(getString(R.string.title_select))?.apply {
            listView.setOnItemClickListener { _, _, which, _ ->
                view!!.entityType.setText(entityKeys[which])
                // onEntityTypeChanged runs before the profile field is cleared, so an earlier
                // profile never stays next to the new type.
                onEntityTypeChanged()
                view!!.entity_profile.setText("")
                this.dismiss()
            }
            show()
        }
    }

    /**
     * Lets the user override the subtype preset by onEntityTypeChanged; this choice decides which
     * detail form opens in the OTP_AUTH step.
     */
    private fun showSubTypeSheet() {
        var profileSub = manager.subTypeList.keys.toList()
        XUIActionSheet(activity, profileSub).setTitle(getString(R.string.title_select))?.apply {
            listView.setOnItemClickListener { _, _, which, _ ->
                view!!.subtype.setText(profileSub[which])
                this.dismiss()
            }
            show()
        }
    }

    /**
     * Superior-profile choices come from manager.profileListSuperior, filled by the
     * superior-profile load.
     */
    private fun showSupProfileListSheet() {
        var keysListSup = manager.profileListSuperior.keys.toList()
        XUIActionSheet(activity, keysListSup).setTitle(getString(R.string.title_select))?.apply {
            listView.setOnItemClickListener { _, _, which, _ ->
                view!!.entity_profile_superior.setText(keysListSup[which])
                this.dismiss()
            }
            show()
        }
    }

    private fun showGenderSheet() {
        // Labels come from R.array.array_gender. Index 0 stores "M" in manager.genderKey and any
        // other index stores "F"; for example, index 2 in a three-entry array gives "F".
        // savePhysicEntity reads this key.
        var keysGender = resources.getStringArray(R.array.array_gender).toList()
        XUIActionSheet(activity, resources.getStringArray(R.array.array_gender).toList()).setTitle(getString(R.string.title_select))?.apply {
            listView.setOnItemClickListener { _, _, which, _ ->
                view!!.genderDropDownList.setText(keysGender[which])
                manager.genderKey = if (which == 0) "M" else "F"
                this.dismiss()
            }
            show()
        }
    }

    /**
     * Checks the moral form field by field in a fixed order: code, first name, name, date, CIN,
     * address, then the company fields. It stops at the first blank field, whose error clears
     * after ERROR_TIMEOUT_MILLIS. The two email fields are not checked, so an empty email is sent
     * as it is.
     */
    private fun saveMoralEntity() {
        if (view!!.editMoralAuthCode.text.isNullOrBlank()) {
            with(view!!.cardAuthMoral) {
                error = getString(R.string.required_field, getString(R.string.prompt_auth_code))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.moralFirstEdit.text.isNullOrBlank()) {
            with(view!!.cardViewMoralFirst) {
                error = getString(R.string.required_field, getString(R.string.prompt_firstName))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.moralNameEdit.text.isNullOrBlank()) {
            with(view!!.cardViewMoralName) {
                error = getString(R.string.required_field, getString(R.string.prompt_name))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.birthDateMoralEdit.text.isNullOrBlank()) {
            with(view!!.cardViewMoralBirthDate) {
                error = getString(R.string.required_field, getString(R.string.prompt_Date_birthday))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.cinMoralEdit.text.isNullOrBlank()) {
            with(view!!.cardViewMoralCIN) {
                error = getString(R.string.required_field, getString(R.string.prompt_CIN))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.addressMoralEdit.text.isNullOrBlank()) {
            with(view!!.cardViewMoralAddress) {
                error = getString(R.string.required_field, getString(R.string.prompt_Address))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.socialEdit.text.isNullOrBlank()) {
            with(view!!.cardViewCompanySocial) {
                error = getString(R.string.required_field, getString(R.string.prompt_Social))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.rcEdit.text.isNullOrBlank()) {
            with(view!!.cardViewCompanyRC) {
                error = getString(R.string.required_field, getString(R.string.prompt_companyID))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.iCEEdit.text.isNullOrBlank()) {
            with(view!!.cardViewICE) {
                error = getString(R.string.required_field, getString(R.string.prompt_ICE))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.tPEdit.text.isNullOrBlank()) {
            with(view!!.cardViewTP) {
                error = getString(R.string.required_field, getString(R.string.prompt_TP))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.iFEdit.text.isNullOrBlank()) {
            with(view!!.cardViewIF) {
                error = getString(R.string.required_field, getString(R.string.prompt_IF))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.cNSSEdit.text.isNullOrBlank()) {
            with(view!!.cardViewCNSS) {
                error = getString(R.string.required_field, getString(R.string.prompt_CNSS))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.companyAddressEdit.text.isNullOrBlank()) {
            with(view!!.cardViewAddress) {
                error = getString(R.string.required_field, getString(R.string.prompt_companyAddress))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        // Stored on the manager before the Entity is built, because the Entity's first argument
        // reads it back from there.
        manager.authCode = view!!.editMoralAuthCode.text.toString()

        // fName comes from moralNameEdit and lName from moralFirstEdit; savePhysicEntity follows
        // the same order with lastNameEdit and firstNameEdit.
        val fName: String = view!!.moralNameEdit.text.toString()
        val lName: String = view!!.moralFirstEdit.text.toString()
        val eMail: String = view!!.emailMoralEdit.text.toString()
        // The picked date text goes through XDate.getFormattedDate before it is sent.
        val dateB: String = XDate(view!!.birthDateMoralEdit.text.toString()).getFormattedDate()
        // A moral entity is sent with an empty gender; genderKey is only used on the physical
        // path.
        val gender: String = ""
        val cin: String = view!!.cinMoralEdit.text.toString()
        val address: String = view!!.addressMoralEdit.text.toString()
        val carte = CreateEntityManager.UserEntity(
                fName,
                lName,
                eMail,
                dateB,
                gender,
                cin,
                address
        )
        val ice = view!!.iCEEdit.text.toString()
        val tp = view!!.tPEdit.text.toString()
        val iF = view!!.iFEdit.text.toString()
        val cnss = view!!.cNSSEdit.text.toString()
        // XNote takes CNSS, ICE, IF and TP in that order, which differs from the order of the form
        // fields above it.
        val note = XNote(cnss, ice, iF, tp)
        // Type, subtype, profile and superior profile are sent as values looked up from the
        // manager's maps by their displayed labels, not as the labels themselves.
        val entity = CreateEntityManager.Entity(
                manager.authCode,
                view!!.moralNameEdit.text.toString(),
                view!!.socialEdit.text.toString(),
                view!!.CompanyEmailEdit.text.toString(),
                XDate(view!!.birthDateMoralEdit.text.toString()).getFormattedDate(),
                view!!.companyAddressEdit.text.toString(),
                view!!.rcEdit.text.toString(),
                view!!.editPhoneNumber.text.toString(),
                view!!.companyAddressEdit.text.toString(),
                manager.entityTypeList.getValueOrEmpty(view!!.entityType.text.toString()),
                manager.subTypeList.getValueOrEmpty(view!!.subtype.text.toString()),
                manager.profileList.getValueOrEmpty(view!!.entity_profile.text.toString()),
                manager.profileListSuperior.getValueOrEmpty(view!!.entity_profile_superior.text.toString()),
                carte, note
        )
        // The animation starts only once every check has passed, just before the save runs on
        // ioScope.
        view!!.actionsButton.startAnimation()
        manager.ioScope.launch { saveMoralEntityAsync(entity) }
    }

    /**
     * Checks code, first name, name, birth date, gender, address and CIN in that order, stopping
     * at the first blank one. The email is not checked.
     */
    private fun savePhysicEntity() {
        if (view!!.editAuthCode.text.isNullOrBlank()) {
            with(view!!.cardAuth) {
                error = getString(R.string.required_field, getString(R.string.prompt_auth_code))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.firstNameEdit.text.isNullOrBlank()) {
            with(view!!.cardViewFirstName) {
                error = getString(R.string.required_field, getString(R.string.prompt_firstName))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.lastNameEdit.text.isNullOrBlank()) {
            with(view!!.cardViewName) {
                error = getString(R.string.required_field, getString(R.string.prompt_name))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.dateBirthdayEdit.text.isNullOrBlank()) {
            with(view!!.cardViewDateBirth) {
                error = getString(R.string.required_field, getString(R.string.prompt_Date_birthday))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.genderDropDownList.text.isNullOrBlank()) {
            with(view!!.cardViewGender) {
                error = getString(R.string.required_field, getString(R.string.prompt_gender))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }

        if (view!!.addressEdit.text.isNullOrBlank()) {
            with(view!!.cardViewPhysicAddress) {
                error = getString(R.string.required_field, getString(R.string.prompt_Address))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }
        if (view!!.cinEdit.text.isNullOrBlank()) {
            with(view!!.cardViewCIN) {
                error = getString(R.string.required_field, getString(R.string.prompt_CIN))
                postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
            }
            view!!.actionsButton.stopAnimation()
            return
        }



        // Here the animation starts before the entity is built, and gender comes from
        // manager.genderKey, set by showGenderSheet.
        manager.authCode = view!!.editAuthCode.text.toString()
        view!!.actionsButton.startAnimation()

        val fName: String = view!!.lastNameEdit.text.toString()
        val lName: String = view!!.firstNameEdit.text.toString()
        val eMail: String = view!!.emailEdit.text.toString()
        val dateB: String = XDate(view!!.dateBirthdayEdit.text.toString()).getFormattedDate()
        val gender: String = manager.genderKey
        val cin: String = view!!.cinEdit.text.toString()
        val address: String = view!!.addressEdit.text.toString()
        val carte = CreateEntityManager.UserEntity(
                fName,
                lName,
                eMail,
                dateB,
                gender,
                cin,
                address
        )
        // A physical entity is sent with an empty XNote, and with an empty string where the moral
        // path passes the company address.
        val note = XNote()
        val entity = CreateEntityManager.Entity(
                manager.authCode,
                view!!.lastNameEdit.text.toString(),
                view!!.firstNameEdit.text.toString(),
                view!!.emailEdit.text.toString(),
                XDate(view!!.dateBirthdayEdit.text.toString()).getFormattedDate(),
                "",
                view!!.cinEdit.text.toString(),
                view!!.editPhoneNumber.text.toString(),
                view!!.addressEdit.text.toString(),
                manager.entityTypeList.getValueOrEmpty(view!!.entityType.text.toString()),
                manager.subTypeList.getValueOrEmpty(view!!.subtype.text.toString()),
                manager.profileList.getValueOrEmpty(view!!.entity_profile.text.toString()),
                manager.profileListSuperior.getValueOrEmpty(view!!.entity_profile_superior.text.toString()),
                carte, note
        )
        // The save runs on the manager's ioScope.
        manager.ioScope.launch { savePhysicEntityAsync(entity) }
    }
}
