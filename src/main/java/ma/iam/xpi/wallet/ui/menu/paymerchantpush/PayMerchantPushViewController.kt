package ma.iam.xpi.wallet.ui.menu.paymerchantpush

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.android.synthetic.main.pay_merchant_push_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

/**
 * Merchant push payment: the customer pays a merchant (typed or scanned from its QR code) from one
 * of the customer's accounts, after the merchant is looked up and the PIN is confirmed.
 */
class PayMerchantPushViewController : Fragment() {

    private val SCANNER = 1

    internal val manager by lazy {
        ViewModelProviders.of(this).get(PayMerchantPushManager::class.java)
    }

    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_merchant_push_view_controller_fragment, container, false)
    }

    private fun showError(layout: TextInputLayout, message: String) {
        layout.error = message
        layout.postDelayed({ layout.error = null }, ERROR_TIMEOUT_MILLIS)
        actionsButton.stopAnimation()
    }

    private fun getAccounts() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            val response = manager.getUserAccount()
            if (response.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(response)
                withContext(Dispatchers.Main) {
                    accountActionSheetText.setText(manager.userLogged.entity!!.cardsArray[0].defaultAccount?.accountDesc)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    private fun showAccountSheet() {
        val accounts = manager.userLogged.entity?.cardsArray?.firstOrNull()?.accountsArray ?: return
        val labels = accounts.map { "${it.accountDesc} (${it.balance} ${getString(R.string.text_currency)})" }
        val actionSheet = XUIActionSheet(activity, labels).setTitle(getString(R.string.title_select))
        actionSheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            accountActionSheetText.setText(accounts[position].accountDesc)
            actionSheet.dismiss()
        }
        actionSheet.show()
    }

    /** Looks the merchant up, then asks for the PIN and pays. */
    internal fun checkMerchant() {
        actionsButton.startAnimation()
        val phone = editPhoneNumber.text.toString()
        manager.ioScope.launch {
            val response = manager.getCustomerForTransaction(phone)
            if (response.getString("ERROR") == "000") {
                manager.xProfile = XUserLogin.setProfile(response)
                withContext(Dispatchers.Main) {
                    actionsButton.stopAnimation()
                    getParent().showConfirmTransaction { doMerchantPush() }
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
            }
        }
    }

    internal fun doMerchantPush() {
        actionsButton.startAnimation()
        val amount = editAmount.text.toString()
        val account = accountActionSheetText.text.toString()
        val phone = manager.mPhoneNumber
        manager.ioScope.launch {
            val result = manager.pushPaymentMerchant(amount, account, phone)
            if (result.getString("ERROR") == "000") {
                GlobalVariables.profile?.updateBalance(result)
                alert.displaySuccess(result.getString("ERROR_DESC")) { XMenuReflection().showDashboard(activity as Activity) }
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent().setTitle(titleText)
        imageBackHome.setOnClickListener { getParent().backPress() }
        imageQRCode.setOnClickListener {
            startActivityForResult(Intent(activity, QRCodeScannerViewController::class.java), SCANNER)
        }
        accountActionSheetText.setOnClickListener { showAccountSheet() }
        getAccounts()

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
            if (accountActionSheetText.text.isNullOrBlank()) {
                alert.displayError(message = getString(R.string.required_field, getString(R.string.msg_src_accounts)))
                return@setOnClickListener
            }
            checkMerchant()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == SCANNER && Activity.RESULT_OK == resultCode && intent != null) {
            editPhoneNumber.setText(intent.getStringExtra("phoneNumber"))
            editAmount.setText(intent.getStringExtra("amount"))
            manager.mTlv = intent.getStringExtra("tlv") ?: ""
        }
    }

    companion object {
        fun newInstance(): PayMerchantPushViewController = PayMerchantPushViewController()
    }
}
