/*
 * Merchant push screen built on PayFormFragment. Accounts load when the activity is created,
 * submit looks up the typed merchant on the manager's ioScope, and on success the parent's
 * confirmation leads to doMerchantPush, which pays through pay. A scanned QR code's tlv is kept on
 * the manager for the later request, and the merchant phone sent is manager.mPhoneNumber, not the
 * text read at submit.
 */
package ma.iam.xpi.wallet.ui.menu.paymerchantpush

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.pay_merchant_push_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.PayFormFragment

/**
 * Merchant push payment: the customer pays a merchant (typed or scanned from its QR code) from one
 * of the customer's accounts, after the merchant is looked up and the PIN is confirmed.
 */
class PayMerchantPushViewController : PayFormFragment(R.layout.pay_merchant_push_view_controller_fragment) {

    internal val manager by lazy {
        ViewModelProviders.of(this).get(PayMerchantPushManager::class.java)
    }

    /** Looks the merchant up, then asks for the PIN and pays. */
    override fun submit() {
        // The button spins while the lookup runs; both branches stop it on the main thread.
        actionsButton.startAnimation()
        val phone = editPhoneNumber.text.toString()
        manager.ioScope.launch {
            val response = manager.getCustomerForTransaction(phone)
            // Only "000" counts as success; any other code is shown as an error with its
            // description.
            if (response.getString("ERROR") == "000") {
                manager.xProfile = XUserLogin.setProfile(response)
                withContext(Dispatchers.Main) {
                    actionsButton.stopAnimation()
                    // doMerchantPush runs only after the user confirms in the parent's dialog.
                    getParent().showConfirmTransaction { doMerchantPush() }
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
            }
        }
    }

    internal fun doMerchantPush() {
        val amount = editAmount.text.toString()
        val account = accountActionSheetText.text.toString()
        // The phone is read from manager.mPhoneNumber, not from editPhoneNumber.
        val phone = manager.mPhoneNumber
        pay(manager.ioScope) { manager.pushPaymentMerchant(amount, account, phone) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fetches the accounts and stores the parsed profile in manager.userLogged.
        loadAccounts(manager.ioScope, manager::getUserAccount) { manager.userLogged = it }
    }

    override fun scanned(intent: Intent) {
        super.scanned(intent)
        // A scan without a tlv extra sets mTlv to an empty string rather than keeping an earlier
        // code.
        manager.mTlv = intent.getStringExtra("tlv") ?: ""
    }

    companion object {
        fun newInstance(): PayMerchantPushViewController = PayMerchantPushViewController()
    }
}
