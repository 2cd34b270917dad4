/*
 * A PayFormFragment for the B2B pull payment. After the parent's confirmation and an information
 * dialog, it sends the number and amount through pay on manager.ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.payb2bpull

import android.arch.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.pay_merchant_pull_view_controller_fragment.*
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.PayFormFragment

/**
 * B2B pull payment: the logged entity requests an amount from another entity, typed or scanned
 * from its QR code. Same screen as the merchant pull.
 */
class PayB2BPullViewController : PayFormFragment(R.layout.pay_merchant_pull_view_controller_fragment) {

    internal val manager by lazy {
        ViewModelProviders.of(this).get(PayB2BPullManager::class.java)
    }

    override fun submit() {
        getParent().showConfirmTransaction {
            // Two steps come before the request. The parent's confirmation is followed by an info
            // dialog, and only closing that dialog calls doB2BPull.
            alert.displayInfo(null, getString(R.string.desc_confirm_trx)) {
                doB2BPull()
            }
        }
    }

    internal fun doB2BPull() {
        // The fields are read before pay runs. pullPaymentB2b takes the phone first and the amount
        // second, unlike the push call's order.
        val phone = editPhoneNumber.text.toString()
        val amount = editAmount.text.toString()
        pay(manager.ioScope) { manager.pullPaymentB2b(phone, amount) }
    }

    companion object {
        fun newInstance(): PayB2BPullViewController = PayB2BPullViewController()
    }
}
