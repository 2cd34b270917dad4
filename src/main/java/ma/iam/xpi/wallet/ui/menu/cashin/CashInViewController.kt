/*
 * Runs a two-step cash-in on one button whose tag records the step. PHONE looks up the customer;
 * AMOUNT asks for confirmation and then credits the customer. The manager holds what the steps
 * share: ioScope for requests and the customer's entitySubType. A found customer switches the form
 * to the amount view with the name shown. The scanner can fill both fields at once, and the credit
 * goes through sendMoneyRequest, so success leads to the dashboard.
 */
package ma.iam.xpi.wallet.ui.menu.cashin

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.cash_in_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.menu.sendMoneyRequest

/**
 * Agent cash-in: the customer is looked up by phone number first, then the amount is credited to
 * that customer once the transaction is confirmed.
 */
class CashInViewController : Fragment() {

    // Tags set on the action button to tell which step the screen is at
    val PHONE = "phone"
    val AMOUNT = "amount"
    // Request code used when launching the QR code scanner
    val SCANNER = 1

    /**
     * Scoped to the fragment, so the entitySubType set in getCustomer is still present when
     * doCashIn runs.
     */
    internal val manager: CashInManager by lazy {
        ViewModelProviders.of(this).get(CashInManager::class.java)
    }
    /**
     * Lazy because activity exists only once the fragment is attached.
     */
    internal val alert: XUIAlert by lazy { XUIAlert(activity as Activity) }

    companion object {
        fun newInstance(): CashInViewController {
            return CashInViewController()
        }
    }

    private fun displayPhoneNumberView() {
        // Setting the tag makes the next tap a customer lookup.
        actionsButton.tag = PHONE
        cardViewPhone.visibility = View.VISIBLE
        amountView.visibility = View.GONE
    }

    private fun displayAmountView(customerName: String?) {
        // Switching the tag makes the next tap check the amount instead of looking up a number.
        actionsButton.tag = AMOUNT
        actionsButton.setText(getString(R.string.action_validate))
        cardViewPhone.visibility = View.GONE
        textCustomerName.text = customerName
        amountView.visibility = View.VISIBLE
    }

    private fun getCustomer() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            // The number is sent as typed; the only check before this is that it is not blank.
            val json = manager.getCustomerForTransaction(editPhoneNumber.text.toString())
            if (json.getString("ERROR") == "000") {
                val customer = XUserLogin.setProfile(json).customer
                manager.entitySubType = customer.entitySubType
                withContext(Dispatchers.Main) {
                    // Null names become empty and the result is trimmed, so first name "A" with no
                    // last name gives "A".
                    displayAmountView("${customer.firstName ?: ""} ${customer.lastName ?: ""}".trim())
                }
            } else {
                // On a refusal the form stays on the phone step.
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    internal fun doCashIn() {
        // The amount is read when the request runs, after confirmation, not at the tap.
        sendMoneyRequest(manager.ioScope, actionsButton, alert) { manager.cashInAccount(editAmount.text.toString()) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getParent().setTitle(titleText)
        displayPhoneNumberView()

        imageBackHome.setOnClickListener {
            getParent().backPress()
        }

        imageQRCode.setOnClickListener {
            startActivityForResult(Intent(activity, QRCodeScannerViewController::class.java), SCANNER)
        }

        actionsButton.setOnClickListener {
            if (actionsButton.tag == PHONE) {
                if (editPhoneNumber.text.isNullOrBlank()) {
                    cardViewPhone.apply {
                        // The error clears itself after ERROR_TIMEOUT_MILLIS.
                        error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                        postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                    }
                } else {
                    getCustomer()
                }
            } else if (actionsButton.tag == AMOUNT) {
                // An unparsable amount counts as 0.0 and is refused; "12.5" passes.
                if ((editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    cardViewAmount.apply {
                        error = getString(R.string.invalid_amount)
                        postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                    }
                } else {
                    // doCashIn runs only from the parent's confirmation callback.
                    getParent().showConfirmTransaction {
                        doCashIn()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The scanner also stores the code's TLV globally, where cashInAccount reads it.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            editPhoneNumber.setText(intent.getStringExtra("phoneNumber"))
            editAmount.setText(intent.getStringExtra("amount"))
        }
    }

    /**
     * The returned layout holds every view the synthetic accessors above read.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cash_in_view_controller_fragment, container, false)
    }
}
