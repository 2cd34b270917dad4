/*
 * A three-step sign-up screen: the user enters a phone number, then an auth code, then customer
 * details, and one shared action button moves through the steps. The button's tag holds the
 * current step, and the click listener uses it to choose checkPhoneNumber, sendAuthCode or
 * subscribe. Each step checks its fields on the main thread, copies values into the
 * SubscriptionOtherManager view model, and runs the request in manager.ioScope. It then switches
 * to Dispatchers.Main to swap the visible cards. The steps must run in order, because the account
 * spinner and accountList are filled only after the auth code succeeds.
 */
package ma.iam.xpi.wallet.ui.menu.subscriptionother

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
import android.widget.ArrayAdapter
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePicker
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.model.XCustomer
import ma.iam.xpi.wallet.model.XUserLogin

class SubscriptionOtherViewController : Fragment() {

    companion object {
        fun newInstance() = SubscriptionOtherViewController()
    }

    /**
     * These strings are stored as the action button's tag to mark the current step; a tag matching
     * none of them makes a click do nothing.
     */
    private val AC_PHONE = "phone"
    private val AC_AUTH = "auth"
    private val AC_FORM = "form"


    private lateinit var manager: SubscriptionOtherManager
    private lateinit var alert: XUIAlert

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscription_other_view_controller_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The manager comes from ViewModelProviders scoped to this fragment, so phoneNumber,
        // authCode, xUserLogin1 and accountList carry over from one step to the next.
        manager = ViewModelProviders.of(this).get(SubscriptionOtherManager::class.java)
        alert = XUIAlert(activity as Activity)
        view!!.findViewById<EditText>(R.id.dateBirthdayEdit).asDatePicker(activity as Activity)

        // This sets the tag to AC_PHONE before the listener is attached, so the first click always
        // runs the phone check.
        displayPhoneNumberView()
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            // The tag is read on every click, not captured once, so each display function that
            // retags the button changes what the next click does.
            when (view!!.findViewById<XUIButton>(R.id.actionsButton).tag) {
                    AC_PHONE -> checkPhoneNumber()
                    AC_AUTH -> sendAuthCode()
                    AC_FORM -> subscribe()
            }
        }
    }

    //************************************************************************************************//
    // Phone
    //************************************************************************************************//
    private fun checkPhoneNumber() {
        // The animation starts before validation, so each early return below has to stop it again.
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        if (view!!.findViewById<EditText>(R.id.editPhoneNumber).text.isNullOrBlank()) {
            alert.displayError("100","Incorrect phone number")
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        manager.phoneNumber = view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString()

        // Only the ERROR value "000" counts as success; any other code shows ERROR and ERROR_DESC
        // and leaves the phone step active.
        manager.ioScope.launch {
            val jsResponse = manager.getAuthCode()
            if (jsResponse.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    // The fragment's view can be destroyed while the request runs; returning here
                    // stops the view!! calls in the display functions from throwing.
                    if (view == null) return@withContext
                    hidePhoneNumberView()
                    displayAuthCodeView()
                }
            } else {
                alert.displayError(jsResponse.getString("ERROR"),jsResponse.getString("ERROR_DESC"))
            }
            // This runs after both outcomes, so the animation stops whether the request succeeded
            // or failed; it uses ?. because the view may already be gone.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }
    }

    private fun displayPhoneNumberView() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = AC_PHONE
        view!!.findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_verify)
        view!!.findViewById<CardView>(R.id.cardViewPhone).visibility = View.VISIBLE
    }

    internal fun hidePhoneNumberView() {
        // INVISIBLE keeps the card's layout space, so the cards shown next do not shift position.
        view!!.findViewById<CardView>(R.id.cardViewPhone).visibility = View.INVISIBLE
    }

    //************************************************************************************************//
    // Auth Code
    //************************************************************************************************//
    private fun sendAuthCode() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        if (view!!.findViewById<EditText>(R.id.authCodeEdit).text.isNullOrBlank()) {
            alert.displayError("100","Incorrect auth code")
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        manager.authCode = view!!.findViewById<EditText>(R.id.authCodeEdit).text.toString()

        manager.ioScope.launch {
            val jsResponse = manager.sendAuthCode()
            if (jsResponse.getString("ERROR") == "000") {
                withContext(Dispatchers.Main) {
                    if (view == null) return@withContext
                    // This parses the profile from the success response and builds accountList
                    // from its ENTITY_PROFILES array before the form is shown.
                    manager.xUserLogin1 = XUserLogin.setProfile(jsResponse)
                    manager.loadAccounts(jsResponse.getJSONArray("ENTITY_PROFILES"))
                    // The spinner lists the map's keys in iteration order; subscribe later maps
                    // the chosen key back to its value.
                    val spContent = ArrayList<String>(manager.accountList.keys)
                    view!!.findViewById<AppCompatSpinner>(R.id.spinnerAccounts).adapter = ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, spContent)
                    hideAuthCodeView()
                    displayForm()
                }
            } else {
                alert.displayError(jsResponse.getString("ERROR"),jsResponse.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }

        }
    }

    internal fun displayAuthCodeView() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = AC_AUTH
        view!!.findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_validate)
        view!!.findViewById<CardView>(R.id.authCodeView).visibility = View.VISIBLE
    }

    internal fun hideAuthCodeView() {
        view!!.findViewById<CardView>(R.id.authCodeView).visibility = View.INVISIBLE
    }

    //************************************************************************************************//
    // Customer Form
    //************************************************************************************************//
    internal fun displayForm() {
        // Unlike the other display functions, this one leaves the button text unchanged, so it
        // still shows the validate label.
        view!!.findViewById<XUIButton>(R.id.actionsButton).tag = AC_FORM
        view!!.findViewById<ConstraintLayout>(R.id.formInfoView).visibility = View.VISIBLE
    }

    private fun subscribe() {
        view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        // Required fields are checked in the order ID number, first name, last name, address; only
        // the first blank one is reported, and no request is sent.
        if (view!!.findViewById<EditText>(R.id.idNumberEdit).text.isNullOrBlank()) {
            alert.displayInfo("100",getString(R.string.required_field,"CIN"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (view!!.findViewById<EditText>(R.id.firstNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100",getString(R.string.required_field,"first name"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (view!!.findViewById<EditText>(R.id.lastNameEdit).text.isNullOrBlank()) {
            alert.displayInfo("100",getString(R.string.required_field,"last name"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (view!!.findViewById<EditText>(R.id.addressEdit).text.isNullOrBlank()) {
            alert.displayInfo("100",getString(R.string.required_field,"Address"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        if (view!!.findViewById<EditText>(R.id.idNumberEdit).text.isNullOrBlank()) {
            alert.displayInfo("100",getString(R.string.required_field,"CIN"))
            view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            return
        }

        val customer = XCustomer()
        // The selected label is turned back into its accountList value; getValue throws
        // NoSuchElementException for a missing key, and the spinner labels come from that map's
        // keys.
        customer.entitytype =  manager.accountList.getValue(view!!.findViewById<AppCompatSpinner>(R.id.spinnerAccounts).selectedItem.toString())
        customer.firstName = view!!.findViewById<EditText>(R.id.firstNameEdit).text.toString()
        customer.lastName = view!!.findViewById<EditText>(R.id.lastNameEdit).text.toString()
        // The birth date is stored exactly as the date picker wrote it into the field, and it is
        // not checked for blankness.
        customer.birthDate = view!!.findViewById<EditText>(R.id.dateBirthdayEdit).text.toString()
        customer.legalIdentification = view!!.findViewById<EditText>(R.id.idNumberEdit).text.toString()
        customer.gender = view!!.findViewById<AppCompatSpinner>(R.id.genderDropDownList).selectedItem.toString()
        // The mobile number is read again from the first step's field, which stays in the layout
        // while invisible.
        customer.mobilePhone = view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString()
        // The address is not set on the customer; it is passed to manager.subscription as a
        // separate argument.
        val address = view!!.findViewById<EditText>(R.id.addressEdit).text.toString()

        manager.ioScope.launch {
            val jsResponse = manager.subscription(customer, address)
            if (jsResponse.getString("ERROR") == "000") {
                // On success ERROR_DESC is shown as the message, and the tag stays AC_FORM, so
                // another click submits the form again.
                alert.displaySuccess(jsResponse.getString("ERROR_DESC"))
            } else {
                alert.displayError(jsResponse.getString("ERROR"),jsResponse.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
            }
        }

    }
}
