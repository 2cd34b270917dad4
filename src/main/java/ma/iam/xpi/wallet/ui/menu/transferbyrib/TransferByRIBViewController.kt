/*
 * Transfer-by-RIB screen. onActivityCreated sets the title and back action, starts getAccounts on
 * the manager's ioScope, and wires the account picker and the send button. getAccounts stores the
 * profile in manager.userLogged and preselects the first card's default account, and
 * showAccountSheet lists only that card's accounts of type "00". The button checks the RIB, then
 * the amount, showing a timed error on the first card that fails, and otherwise asks the parent
 * for confirmation before doTransfer posts through sendMoneyRequest.
 */
package ma.iam.xpi.wallet.ui.menu.transferbyrib

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.android.synthetic.main.transfer_by_rib_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.sendMoneyRequest

/**
 * Transfer from one of the user's accounts to a bank account given by its RIB.
 */
class TransferByRIBViewController : Fragment() {

    internal val manager: TransferByRibManager by lazy {
        ViewModelProviders.of(this).get(TransferByRibManager::class.java)
    }
    internal val alert: XUIAlert by lazy { XUIAlert(activity as Activity) }

    companion object {
        fun newInstance(): TransferByRIBViewController {
            return TransferByRIBViewController()
        }
    }

    private fun getAccounts() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            val response = manager.getUserAccount()
            // Only "000" counts as success; on failure the error is shown and the account field
            // stays as it was.
            if (response.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(response)
                withContext(Dispatchers.Main) {
                    accountActionSheetText.setText(manager.userLogged.entity!!.cardsArray[0].defaultAccount?.accountDesc)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            // Reached in both branches, so the button always stops spinning.
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    private fun showAccountSheet() {
        // Returns without a sheet while no profile, card or account list is loaded.
        val accounts = manager.userLogged.entity?.cardsArray?.firstOrNull()?.accountsArray ?: return
        val labels = ArrayList<String>()
        val descs = ArrayList<String>()
        for (account in accounts) {
            if (account.accountType == "00") {
                // The label shows description and balance, for example "Main (150 " plus the
                // currency text and ")", while descs keeps only "Main". Both lists grow together,
                // so a row position indexes either one.
                labels.add("${account.accountDesc} (${account.balance} ${getString(R.string.text_currency)})")
                descs.add(account.accountDesc)
            }
        }
        val actionSheet = XUIActionSheet(activity, labels).setTitle(getString(R.string.title_select))
        actionSheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            accountActionSheetText.setText(descs[position])
            actionSheet.dismiss()
        }
        actionSheet.show()
    }

    internal fun doTransfer() {
        sendMoneyRequest(manager.ioScope, actionsButton, alert) {
            // The fields are read inside the lambda sendMoneyRequest runs, so they reflect their
            // contents at that moment.
            manager.transferByRib(editAmount.text.toString(), accountActionSheetText.text.toString(), editRib.text.toString())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getParent().setTitle(titleText)
        getAccounts()

        imageBackHome.setOnClickListener {
            getParent().backPress()
        }

        accountActionSheetText.setOnClickListener {
            showAccountSheet()
        }

        actionsButton.setOnClickListener {
            when {
                // Checks stop at the first failure: a blank RIB is reported before the amount is
                // looked at.
                editRib.text.isNullOrBlank() -> cardViewRib.apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_rib))
                    // The error clears itself after ERROR_TIMEOUT_MILLIS.
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                (editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0 -> cardViewAmount.apply {
                    error = getString(R.string.invalid_amount)
                    postDelayed({ error = null }, ERROR_TIMEOUT_MILLIS)
                }
                else -> getParent().showConfirmTransaction {
                    doTransfer()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.transfer_by_rib_view_controller_fragment, container, false)
    }
}
