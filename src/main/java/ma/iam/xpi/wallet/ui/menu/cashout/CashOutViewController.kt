/*
 * A fragment that takes a customer phone number and an amount, either typed in or filled from the
 * QR code scanner's result, and checks both before doing anything. Only after the parent's
 * transaction confirmation does it pass a cash-out call to CashOutManager through
 * sendMoneyRequest. A scanner result also stores its "tlv" extra in the manager's mTlv.
 * ViewModelProviders scopes the manager to this fragment, so it keeps its state across
 * configuration changes.
 */
package ma.iam.xpi.wallet.ui.menu.cashout

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.cash_out_view_controller_fragment.*
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.menu.sendMoneyRequest

/**
 * Agent cash-out: the customer's phone number and the amount, typed or read from the customer's
 * QR code, are sent once the transaction is confirmed.
 */
class CashOutViewController : Fragment() {

    /**
     * The manager is created on first use, so it must not be read before the fragment is attached.
     */
    internal val manager: CashOutManager by lazy {
        ViewModelProviders.of(this).get(CashOutManager::class.java)
    }
    // Request code used when launching the QR code scanner
    val SCANNER = 1
    internal val alert: XUIAlert by lazy { XUIAlert(activity as Activity) }

    internal fun doCashOut() {
        // The fields are read inside the block, not here, so the text sent is what the fields hold
        // when sendMoneyRequest runs the block.
        sendMoneyRequest(manager.ioScope, actionsButton, alert) {
            manager.cashOutAccount(editPhoneNumber.text.toString(), editAmount.text.toString())
        }
    }

    private fun showQRCodeScanner() {
        val intent = Intent(activity, QRCodeScannerViewController::class.java)
        // The reply comes back through onActivityResult under the request code SCANNER.
        startActivityForResult(intent, SCANNER)
    }

    companion object {
        fun newInstance(): CashOutViewController {
            return CashOutViewController()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getParent().setTitle(titleText)

        imageBackHome.setOnClickListener {
            getParent().backPress()
        }

        imageQRCode.setOnClickListener {
            showQRCodeScanner()
        }

        // The phone is checked first, then the amount, and only one error shows per click. For the
        // amount, "abc" becomes null, then 0.0, and is rejected; "-5" is rejected; "12.5" passes.
        // Each error clears itself after ERROR_TIMEOUT_MILLIS.
        actionsButton.setOnClickListener {
            when {
                editPhoneNumber.text.isNullOrBlank() -> cardViewPhone.apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                (editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0 -> cardViewAmount.apply {
                    error = getString(R.string.invalid_amount)
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                else -> getParent().showConfirmTransaction {
                    doCashOut()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any OK result that carries data is read as a scan, whatever its requestCode. A missing
        // "tlv" extra leaves mTlv as an empty string rather than null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            editPhoneNumber.setText(intent.getStringExtra("phoneNumber"))
            editAmount.setText(intent.getStringExtra("amount"))
            manager.mTlv = intent.getStringExtra("tlv") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cash_out_view_controller_fragment, container, false)
    }
}
