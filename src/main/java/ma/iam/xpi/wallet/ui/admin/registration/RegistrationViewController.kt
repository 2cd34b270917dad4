/*
 * A registration screen that collects a user's identity fields, checks them one by one, and
 * submits a subscription through RegistrationManager on the manager's IO scope. Two tabs switch
 * between profile "N1", which needs no identity card, and "N2", which reveals a card upload and
 * sets manager.entityProfileType. The card upload starts IdentityCardViewController for a result,
 * and that result moves the status image's tag from 0 to 1. When the response's "ERROR" is "000",
 * the phone number, the encrypted password and the raw response go into GlobalVariables; N2 then
 * finishes after a success alert, while N1 opens HomeViewController. init must run in
 * onActivityCreated before the submit button is used, because genders and the tab listener are set
 * up there.
 */
package ma.iam.xpi.wallet.ui.admin.registration

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XInitResponse
import ma.iam.xpi.wallet.lib.internal.common.XKRegistration
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.lib.requireView
import ma.iam.xpi.wallet.model.XUser
import ma.iam.xpi.wallet.ui.HomeViewController
import ma.iam.xpi.wallet.ui.admin.identitycard.IdentityCardViewController
import ma.iam.xpi.wallet.ui.menu.BaseFragment

import org.json.JSONObject

class RegistrationViewController : BaseFragment() {

    companion object {
        /**
         * Creates the fragment with no arguments. The caller must still supply PHONE_NUMBER in
         * arguments, because login reads it with !! and throws without it.
         */
        fun newInstance()= RegistrationViewController()
    }

    /**
     * Scoped to this fragment through ViewModelProviders, so it outlives configuration changes. It
     * holds entityProfileType, which both the tab handlers and login read, and the ioScope that
     * login launches on.
     */
    internal val manager: RegistrationManager by lazy {
        ViewModelProviders.of(this).get(RegistrationManager::class.java)
    }

    /**
     * Casts activity to Activity on first use, so the first access must happen while the fragment
     * is attached.
     */
    internal val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }


    var form = 0
        private set

    /**
     * Clears existing tabs first so that repeated calls never stack duplicates. The tab order
     * matters: position 0 is level_1 and position 1 is level_2, which is what the listener in init
     * switches on.
     */
    private fun createTabLayout() {
        requireView().findViewById<TabLayout>(R.id.tab).removeAllTabs()
        requireView().findViewById<TabLayout>(R.id.tab).addTab(
            requireView().findViewById<TabLayout>(R.id.tab).newTab().setText(getString(R.string.level_1))
        )
        requireView().findViewById<TabLayout>(R.id.tab).addTab(
            requireView().findViewById<TabLayout>(R.id.tab).newTab().setText(getString(R.string.level_2))
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_registration_view_controller, container, false)
    }

    /**
     * Filled in init from array_gender. Entry 0 is the initial selection and the only value
     * getGender maps to "M".
     */
    lateinit var genders : List<String>

    private fun init() {

        createTabLayout()
        // The tabs are added before this listener is attached, so the first tab's automatic
        // selection does not run hideIDCardUpload. entityProfileType keeps the manager's starting
        // value until the user changes tabs. Reselecting a tab does nothing.
        requireView().findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {

                when(tab.position){
                    0 ->{
                        hideIDCardUpload()
                    }
                    1 ->{
                        showIDCardUpload()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        (activity as RegistrationBaseViewController).imageBack.setOnClickListener {
            activity?.finish()
        }

        genders = resources.getStringArray(R.array.array_gender).toList()
        requireView().findViewById<EditText>(R.id.genderActionSheetText).setText(genders.get(0))
        requireView().findViewById<EditText>(R.id.genderActionSheetText).setOnClickListener {
            showGenderSheet()
        }
        requireView().findViewById<EditText>(R.id.dateBirthdayEdit).asDatePicker(activity!!)

    }

    /**
     * Each time, a new sheet is built over genders. The clicked position indexes straight into
     * genders, and the sheet dismisses itself after a choice.
     */
    private fun showGenderSheet() {
        val xuiActionSheet = XUIActionSheet(activity, genders)
        xuiActionSheet.listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            requireView().findViewById<EditText>(R.id.genderActionSheetText).setText(genders.get(position))
            xuiActionSheet.dismiss()
        }
        xuiActionSheet.show()
    }

    /**
     * Any text other than the first gender entry yields "F". For example, with genders ["A","B"],
     * the text "A" gives "M", while "B" gives "F", and so would an unexpected value.
     */
    private fun getGender(): String {
        return if(genders.get(0) == requireView().findViewById<EditText>(R.id.genderActionSheetText).text.toString()) "M" else "F"
    }

    /**
     * The view already exists here, so requireView is usable. init runs before the click handler
     * is installed because validation and getGender depend on genders.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        setHasOptionsMenu(true)
        // The checks run in a fixed order: first name, last name, birth date, ID number, address,
        // password, confirmation, match, then the card. Only the first failure is reported, and
        // its error clears itself after ERROR_TIMEOUT_MILLIS. The email field is not checked.
        requireView().findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.firstNameEdit).text == null || requireView().findViewById<EditText>(R.id.firstNameEdit).text.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.firstNameTextInput).apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_firstName))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }

                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<EditText>(R.id.lastNameEdit).text == null || requireView().findViewById<EditText>(R.id.lastNameEdit).text.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.lastNameTextInput).apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_name))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<EditText>(R.id.dateBirthdayEdit).text == null || requireView().findViewById<EditText>(R.id.dateBirthdayEdit).text.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.dateBirthdayTextInput).apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_Date_birthday))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<EditText>(R.id.idNumberEdit).text == null || requireView().findViewById<EditText>(R.id.idNumberEdit).text.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.idNumberTextInput).apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_CIN))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<EditText>(R.id.addressEdit).text == null || requireView().findViewById<EditText>(R.id.addressEdit).text.isBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.addressTextInput).apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_Address))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).text.isBlank()) {
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).error = getString(R.string.required_field, getString(R.string.prompt_Password))
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).postDelayed({ requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).error = null }, ERROR_TIMEOUT_MILLIS)
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).text.isBlank()) {
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).error = getString(R.string.required_field, getString(R.string.prompt_Confirm_Password))
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).postDelayed({ requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).error = null }, ERROR_TIMEOUT_MILLIS)
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).text != requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).text) {
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).error = getString(R.string.required_confirm_password)
                requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).postDelayed({ requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).error = null }, ERROR_TIMEOUT_MILLIS)
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            } else if (manager.entityProfileType != "N1" && requireView().findViewById<ImageView>(R.id.imageAttachedStatus).tag == 0) {
                alert.displayInfo(null, getString(R.string.card_id_required)!!)
            } else {
                login()
            }
        }
    }

    /**
     * Marks the profile as "N1", which skips the card requirement in validation and sends a
     * successful login to the home screen.
     */
    private fun hideIDCardUpload() {
        requireView().findViewById<TextView>(R.id.textViewAttached).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.cardAttached).visibility = View.GONE
        manager.entityProfileType = "N1"
    }

    /**
     * Each time tab 1 is selected, the tag resets to 0 and the add icon returns. A card attached
     * before switching tabs must therefore be attached again.
     */
    private fun showIDCardUpload() {
        requireView().findViewById<TextView>(R.id.textViewAttached).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardAttached).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageAttachedStatus).tag = 0
        requireView().findViewById<ImageView>(R.id.imageAttachedStatus).setImageDrawable(resources.getDrawable(android.R.drawable.ic_input_add))

        // Forwards the fragment's phone number and auth code as extras under literal keys. Request
        // code 0 is not checked in onActivityResult.
        requireView().findViewById<CardView>(R.id.cardAttached).setOnClickListener {
            val phoneNumber = arguments?.getString(PHONE_NUMBER)
            val authCode = arguments?.getString(AUTH_CODE)

            val intent = Intent(activity, IdentityCardViewController::class.java)
            intent.putExtra("phoneNumber",phoneNumber)
            intent.putExtra("authCode",authCode)
            startActivityForResult(
                intent,
                0
            )
        }

        manager.entityProfileType = "N2"
    }



    /**
     * Builds an XUser from the form, with its fields in the constructor order shown, and calls
     * manager.subscription off the main thread. On a "000" result, UI and global state change
     * inside Dispatchers.Main. The button animation is stopped on the main thread after either
     * outcome.
     */
    internal fun login() {

        requireView().findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        // The phone number is read with !!, so a fragment created without PHONE_NUMBER fails here,
        // before any request is made.
        val phoneNumber =  arguments?.getString(PHONE_NUMBER)!!
        val authCode =  arguments?.getString(AUTH_CODE)

        val xuUser =  XUser(
            phoneNumber,
            requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).text,
            requireView().findViewById<EditText>(R.id.emailEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.lastNameEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.firstNameEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.dateBirthdayEdit).text.toString(),
            requireView().findViewById<EditText>(R.id.idNumberEdit).text.toString(),
            getGender(),
            requireView().findViewById<EditText>(R.id.addressEdit).text.toString())

        // The confirmation text is read on the main thread before the coroutine starts, so the IO
        // block never touches views for it.
        val confirmPassword =  requireView().findViewById<XUIPasswordOptionsText>(R.id.editConfirmPassword).text
        manager.ioScope.launch {
            val response = manager.subscription(xuUser,
                confirmPassword, authCode!!,
                false)
            // With org.json, getString throws if the "ERROR" key is missing, so the response must
            // always carry it.
            if (response.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    // These globals are written only on success. The password is stored encrypted
                    // with XAESEncrypt.defaultKey, and responseTampon keeps the whole response as
                    // a string.
                    GlobalVariables.loggedPhoneNumber = phoneNumber
                    GlobalVariables.password =
                        XAESEncrypt.encrypt(
                            XAESEncrypt.defaultKey,
                            requireView().findViewById<XUIPasswordOptionsText>(R.id.editPassword).text
                        )
                    GlobalVariables.responseTampon =
                        response.toString()

                    // An N2 registration shows ERROR_DESC and then finishes the activity without
                    // opening the home screen. N1 goes straight to home.
                    if(manager.entityProfileType == "N2"){
                        alert.displaySuccess(response.getString("ERROR_DESC")) {
                            activity?.finish()
                        }
                    }else{
                        goToHomeScreen(response)
                    }
                }
            }
            else{
                alert.displayError(
                    response.getString("ERROR"),response.getString("ERROR_DESC")
                )
            }
            withContext(Dispatchers.Main) {
                requireView().findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        }
    }

    /**
     * Passes the response string under XInitResponse. The XKRegistration flag is true only when
     * the profile is "N2"; on the path from login it is reached only for non-N2 profiles, so the
     * flag is false there.
     */
    internal fun goToHomeScreen(response: JSONObject) {

       val intent = Intent(activity, HomeViewController::class.java)
            .putExtra(XKRegistration, manager.entityProfileType == "N2" )
        Log.e("Registration",response.toString())
        intent.putExtra(XInitResponse, response.toString())
        startActivity(intent)
        // Finishing here takes the registration screen off the back stack once home has started.
        activity?.finish()
    }

    /**
     * Branches only on resultCode. RESULT_OK marks the card as attached (tag 1, checked icon),
     * which satisfies the N2 check in the submit handler. RESULT_CANCELED shows an error using the
     * same string, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                requireView().findViewById<ImageView>(R.id.imageAttachedStatus).tag = 1
                requireView().findViewById<ImageView>(R.id.imageAttachedStatus).setImageDrawable(resources.getDrawable(R.drawable.ic_checked))
                alert.displaySuccess(getString(R.string.text_card_attached)!!)
            }
            Activity.RESULT_CANCELED -> {
                alert.displayError(null, getString(R.string.text_card_attached)!!)
            }
        }
    }
}
