package ma.iam.xpi.wallet.ui.menu.payb2bpull

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.pay_merchant_pull_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

/**
 * B2B pull payment: the logged entity requests an amount from another entity, typed or scanned
 * from its QR code. Same screen as the merchant pull.
 */
class PayB2BPullViewController : Fragment() {

    private val SCANNER = 1

    internal val manager by lazy {
        ViewModelProviders.of(this).get(PayB2BPullManager::class.java)
    }

    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_merchant_pull_view_controller_fragment, container, false)
    }

    private fun showError(layout: TextInputLayout, message: String) {
        layout.error = message
        layout.postDelayed({ layout.error = null }, ERROR_TIMEOUT_MILLIS)
        actionsButton.stopAnimation()
    }

    internal fun doB2BPull() {
        actionsButton.startAnimation()
        val phone = editPhoneNumber.text.toString()
        val amount = editAmount.text.toString()
        manager.ioScope.launch {
            val result = manager.pullPaymentB2b(phone, amount)
            if (result.getString("ERROR") == "000") {
                GlobalVariables.profile?.updateBalance(result)
                alert.displaySuccess(result.getString("ERROR_DESC")) { XMenuReflection().showDashboard(activity as Activity) }
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                actionsButton.stopAnimation()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent().setTitle(titleText)

        imageBackHome.setOnClickListener {
            getParent().backPress()
        }

        imageQRCode.setOnClickListener {
            startActivityForResult(Intent(activity, QRCodeScannerViewController::class.java), SCANNER)
        }

        actionsButton.setOnClickListener {
            if (editPhoneNumber.text.isNullOrBlank() || !editPhoneNumber.isValidPhoneNumber()) {
                showError(cardViewPhone, getString(R.string.invalid_phone))
                return@setOnClickListener
            }
            if (editAmount.text.isNullOrBlank()) {
                showError(cardView911, getString(R.string.required_field, getString(R.string.prompt_amount)))
                return@setOnClickListener
            }
            if ((editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                showError(cardView911, getString(R.string.invalid_amount))
                return@setOnClickListener
            }
            getParent().showConfirmTransaction {
                alert.displayInfo(null, getString(R.string.desc_confirm_trx)) {
                    doB2BPull()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == SCANNER && Activity.RESULT_OK == resultCode && intent != null) {
            editPhoneNumber.setText(intent.getStringExtra("phoneNumber"))
            editAmount.setText(intent.getStringExtra("amount"))
        }
    }

    companion object {
        fun newInstance(): PayB2BPullViewController = PayB2BPullViewController()
    }
}
