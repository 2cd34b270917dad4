/*
 * Validates a two-party payment form and sends it. A subclass passes a layout that holds the views
 * used here, implements submit and calls pay from it. Push screens call loadAccounts first, which
 * makes the source account a required field. The scanner is started with request code SCANNER, and
 * its result reaches scanned, which subclasses may override. The action button's loading state
 * covers both the account load and the payment.
 */
package ma.iam.xpi.wallet.ui.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import kotlinx.android.synthetic.main.pay_merchant_push_view_controller_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import org.json.JSONObject

/** Lists the profile's accounts with their balances; the one picked is written in the given field. */
fun Fragment.showAccountSheet(profile: XProfile?, field: EditText) {
    // Returns without showing a sheet when there is no profile, entity or card. Only the first
    // card's accounts are offered.
    val accounts = profile?.entity?.cardsArray?.firstOrNull()?.accountsArray ?: return
    // A label has the form description (balance currency): an account "Main" with balance 120.00
    // reads "Main (120.00 …)".
    val labels = accounts.map { "${it.accountDesc} (${it.balance} ${getString(R.string.text_currency)})" }
    val actionSheet = XUIActionSheet(activity, labels).setTitle(getString(R.string.title_select))
    // A row position indexes accounts directly, because the labels were mapped in the same order.
    actionSheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        field.setText(accounts[position].accountDesc)
        actionSheet.dismiss()
    }
    actionSheet.show()
}

/**
 * The form of the merchant push, B2B push and B2B pull screens: the other party's phone number,
 * typed or scanned from its QR code, and the amount; the push screens add the source account with
 * loadAccounts. Once the fields are valid the screen's submit() runs; pay() sends its request.
 */
abstract class PayFormFragment(private val layout: Int) : Fragment() {

    /**
     * This is the scanner's request code, and onActivityResult ignores all other codes.
     */
    private val SCANNER = 1

    /**
     * Set by loadAccounts, this makes an empty source account block the submit.
     */
    private var withAccount = false
    /**
     * Holds the profile from the last successful account load. Until then it is null, so the
     * account sheet shows nothing.
     */
    private var userLogged: XProfile? = null

    /**
     * The alert is lazy because activity is only available once the fragment is attached.
     */
    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout, container, false)
    }

    /** Runs once the fields are valid. */
    protected abstract fun submit()

    /**
     * The message clears itself after ERROR_TIMEOUT_MILLIS. The button leaves any loading state so
     * it can be tapped again.
     */
    private fun showError(layout: TextInputLayout, message: String) {
        layout.error = message
        layout.postDelayed({ layout.error = null }, ERROR_TIMEOUT_MILLIS)
        actionsButton.stopAnimation()
    }

    /** Asks for the logged user's accounts, hands them to keep and shows the default one; the account is then required. */
    protected fun loadAccounts(scope: CoroutineScope, request: () -> JSONObject, keep: (XProfile) -> Unit) {
        // The flag is set before the request, so validation asks for an account even if the load
        // fails.
        withAccount = true
        accountActionSheetText.setOnClickListener { showAccountSheet(userLogged, accountActionSheetText) }
        scope.launch {
            // View changes switch to Main because scope may run request on another thread.
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            val response = request()
            // Only "000" counts as success; any other code is shown together with ERROR_DESC.
            if (response.getString("ERROR") == "000") {
                val profile = XProfile.setProfile(response)
                userLogged = profile
                keep(profile)
                withContext(Dispatchers.Main) {
                    // If the card has no default account, setText(null) leaves the field empty and
                    // validation later asks for an account.
                    accountActionSheetText.setText(profile.entity!!.cardsArray[0].defaultAccount?.accountDesc)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            // This is reached after success and refusal alike.
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    /** Sends the screen's payment; a success refreshes the balance and leads back to the dashboard. */
    protected fun pay(scope: CoroutineScope, request: () -> JSONObject) = sendMoneyRequest(scope, actionsButton, alert, request)

    /** Fills the form from the QR code the scanner read. */
    protected open fun scanned(intent: Intent) {
        // A missing extra gives null, which leaves the field empty.
        editPhoneNumber.setText(intent.getStringExtra("phoneNumber"))
        editAmount.setText(intent.getStringExtra("amount"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent().setTitle(titleText)
        imageBackHome.setOnClickListener { getParent().backPress() }
        imageQRCode.setOnClickListener {
            startActivityForResult(Intent(activity, QRCodeScannerViewController::class.java), SCANNER)
        }

        // The checks run in order and stop at the first failure: phone, amount present, amount
        // positive, then account.
        actionsButton.setOnClickListener {
            if (editPhoneNumber.text.isNullOrBlank() || !editPhoneNumber.isValidPhoneNumber()) {
                showError(cardViewPhone, getString(R.string.invalid_phone))
                return@setOnClickListener
            }
            if (editAmount.text.isNullOrBlank()) {
                showError(cardView911, getString(R.string.required_field, getString(R.string.prompt_amount)))
                return@setOnClickListener
            }
            // Unparsable text counts as 0.0, so "abc" and "0" both fail while "0.5" passes.
            if ((editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                showError(cardView911, getString(R.string.invalid_amount))
                return@setOnClickListener
            }
            if (withAccount && accountActionSheetText.text.isNullOrBlank()) {
                alert.displayError(message = getString(R.string.required_field, getString(R.string.msg_src_accounts)))
                return@setOnClickListener
            }
            submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled scan, an empty result or another request code does nothing.
        if (requestCode == SCANNER && Activity.RESULT_OK == resultCode && intent != null) scanned(intent)
    }
}
