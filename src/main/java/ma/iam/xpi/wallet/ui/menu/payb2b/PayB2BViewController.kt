/*
 * A PayFormFragment for the B2B push payment. On creation it loads the entity's accounts and
 * stores the profile in the manager. On submit it asks the parent to confirm, then sends the
 * payment through pay on manager.ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.payb2b

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import kotlinx.android.synthetic.main.pay_merchant_push_view_controller_fragment.*
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.PayFormFragment

/**
 * B2B push payment: the logged entity pays another entity (typed or scanned from its QR code) from
 * one of its accounts, after the PIN is confirmed.
 */
class PayB2BViewController : PayFormFragment(R.layout.pay_merchant_push_view_controller_fragment) {

    /**
     * ViewModelProviders scopes the manager to this fragment, and it is created on first use.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(PayB2BManager::class.java)
    }

    override fun submit() {
        getParent().showConfirmTransaction { doB2BPush() }
    }

    internal fun doB2BPush() {
        // The three values are read before pay runs, so the request uses what the fields held at
        // confirmation.
        val amount = editAmount.text.toString()
        val account = accountActionSheetText.text.toString()
        val phone = editPhoneNumber.text.toString()
        pay(manager.ioScope) { manager.pushPaymentB2b(amount, account, phone) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The callback stores the profile that getAccountId later reads. A payment sent before it
        // arrives finds no account id.
        loadAccounts(manager.ioScope, manager::getUserAccount) { manager.userLogged = it }
    }

    companion object {
        fun newInstance(): PayB2BViewController = PayB2BViewController()
    }
}
