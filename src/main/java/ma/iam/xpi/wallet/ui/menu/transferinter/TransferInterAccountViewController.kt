/*
 * Runs a screen that moves an amount between two of the logged-in user's own accounts. On every
 * resume it loads the accounts through the manager, keeps the parsed profile in manager.userLogged
 * and fills the source field with the first card's default account. Two action sheets list account
 * labels with balances; a pick writes that account's description into the source or destination
 * field, and a new source clears the destination. The action button validates the destination and
 * amount, asks the parent for confirmation, then sends the three field texts to the manager and
 * opens the dashboard once the success alert is closed. Both sheets read manager.userLogged, which
 * the account load fills.
 */
package ma.iam.xpi.wallet.ui.menu.transferinter

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.android.synthetic.main.transfer_inter_account_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XAccount
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.accountmanagment.addaccount.AddAccountViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import org.json.JSONObject

class TransferInterAccountViewController : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProviders, so the same manager, with its userLogged
     * profile and ioScope, is kept across configuration changes.
     */
    private val manager by lazy { ViewModelProviders.of(this).get(TransferInterAccountManager::class.java) }
    /**
     * Built on first use; the cast needs the fragment to be attached to an activity at that point.
     */
    private val alert by lazy {
        val activity: Activity = this.activity as Activity
        XUIAlert(activity)
    }

    companion object {

        fun newInstance() = TransferInterAccountViewController()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.transfer_inter_account_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val instance = getParent()

        instance.setTitle(view!!.titleText)

        view!!.accountToActionSheetText.setOnClickListener {
            showToAccountSheet()
        }

        view!!.accountFromActionSheetText.setOnClickListener {
            showFromAccountSheet()
        }

        view!!.actionsButton.setOnClickListener {
            // Checks run in order and only the first failing one is reported, on its card, for
            // ERROR_TIMEOUT_MILLIS. For example an empty amount gives the required-field message,
            // "abc" or "0" become 0.0 and give the invalid-amount message, and "12.5" passes. The
            // source field is not checked here.
            when {
                view!!.accountToActionSheetText.text.isNullOrBlank() -> {
                    view!!.cardViewToAccounts.apply {
                        error = getString(
                                R.string.required_field,
                                getString(R.string.msg_destination_accounts)
                        )
                        postDelayed({
                            error = null
                        }, ERROR_TIMEOUT_MILLIS)
                    }
                    // Each failed check ends the button's animation so the button is shown as idle
                    // again.
                    view!!.actionsButton.stopAnimation()
                }
                view!!.editAmount.text.isNullOrBlank() -> {
                    view!!.cardView911.apply {
                        error = getString(
                                R.string.required_field,
                                getString(R.string.prompt_amount)
                        )
                        postDelayed({
                            error = null
                        }, ERROR_TIMEOUT_MILLIS)
                    }
                    view!!.actionsButton.stopAnimation()
                }
                (view!!.editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0 -> {
                    view!!.cardView911.apply {
                        error = getString(R.string.invalid_amount)
                        postDelayed({
                            error = null
                        }, ERROR_TIMEOUT_MILLIS)
                    }
                    view!!.actionsButton.stopAnimation()
                }
                else -> {
                    // The transfer request is sent only from the confirmation callback, never
                    // straight from the click.
                    getParent().showConfirmTransaction {
                        transferInterAccount()
                    }
                }
            }
        }

        view!!.imageBackHome.setOnClickListener({ getParent().backPress() })
        view!!.imageAction.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes balances, for example after coming back from another
        // screen, and also resets the source field to the default account.
        getAccounts()
    }

    private fun getAccounts() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.actionsButton.startAnimation()
            }
            val response: JSONObject = manager.getUserAccount()
            // "000" in the ERROR field is the only value treated as success; any other code is
            // shown together with ERROR_DESC.
            if (response.getString("ERROR") == "000") {
                manager.userLogged = XProfile.setProfile(response)
                withContext(Dispatchers.Main) {
                    // Only the first card is used, and the source field holds the account
                    // description, not the full label with balance.
                    view?.accountFromActionSheetText?.setText(
                            manager.userLogged.entity!!.cardsArray[0].defaultAccount?.accountDesc
                    )
                }
            } else {
                alert.displayError(
                        response.getString("ERROR"),
                        response.getString("ERROR_DESC")
                )
            }
            withContext(Dispatchers.Main) {
                // Safe calls are used here because the view can be gone by the time the request
                // returns.
                view?.actionsButton?.stopAnimation()
            }
        }
    }

    private fun goToAddWallet() {
        // Opens the add-account screen with a slide-in from the right.
        startActivity(Intent(activity, AddAccountViewController::class.java))
        activity?.overridePendingTransition(
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    private fun showFromAccountSheet() {
        val accounts: ArrayList<XAccount> = ArrayList(manager.userLogged.entity!!.cardsArray[0].accountsArray)
        val accountsString: ArrayList<String> = ArrayList()
        for (element: XAccount in accounts) {
            // The source list takes account types "00" and "80", while the destination list below
            // takes only "00".
            if (element.accountType == "00" || element.accountType == "80") {
                accountsString.add(
                        "${element.accountDesc} (${element.balance} ${getString(R.string.text_currency)})"
                )
            }
        }
        val sheetDialog = XUIActionSheet(activity, accountsString).setTitle(
                getString(R.string.title_select)
        )
        sheetDialog.listView.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
                    for (element: XAccount in manager.userLogged.entity!!.cardsArray[0].accountsArray) {
                        // The chosen label is matched back to an account by comparing it with
                        // that account's full label.
                        if (accountsString[position] == "${element.accountDesc} (${element.balance} ${getString(R.string.text_currency)})") {
                            view!!.accountFromActionSheetText.setText(element.accountDesc)
                            // The destination is cleared because it could now be the same account
                            // as the new source, which the destination sheet leaves out.
                            view!!.accountToActionSheetText.setText("")
                            sheetDialog.dismiss()
                        }
                    }
                }
        sheetDialog.show()
    }

    private fun showToAccountSheet() {
        val accounts: ArrayList<XAccount> = ArrayList(manager.userLogged.entity!!.cardsArray[0].accountsArray)
        val accountsString: ArrayList<String> = ArrayList()
        // the selected source account is not offered as destination
        for (element: XAccount in accounts) {
            if (element.accountType == "00") {
                // The source is excluded by comparing its description text, so any account whose
                // description equals the source field is left out.
                if (view!!.accountFromActionSheetText.text.toString() != element.accountDesc) {
                    accountsString.add(
                            "${element.accountDesc} (${element.balance} ${getString(R.string.text_currency)})"
                    )
                }
            }
        }
        val sheetDialog = XUIActionSheet(activity, accountsString).setTitle(
                getString(R.string.title_select)
        )
        sheetDialog.listView.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
                    for (element: XAccount in manager.userLogged.entity!!.cardsArray[0].accountsArray) {
                        // Same label matching as the source sheet: the label is rebuilt for every
                        // account in the first card and compared with the tapped entry.
                        if (accountsString[position] == "${element.accountDesc} (${element.balance} ${getString(R.string.text_currency)})") {
                            view!!.accountToActionSheetText.setText(element.accountDesc)
                            sheetDialog.dismiss()
                        }
                    }
                }
        // With no destination left to offer, the tap opens nothing.
        if (accountsString.isNotEmpty()) {
            sheetDialog.show()
        }
    }

    private fun transferInterAccount() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.actionsButton.startAnimation()
            }
            // The amount is sent as typed text, and the account fields hold descriptions, which is
            // what the manager receives.
            val amount: String = view!!.editAmount.text.toString()
            val accountFrom: String = view!!.accountFromActionSheetText.text.toString()
            val accountTo: String = view!!.accountToActionSheetText.text.toString()
            val response: JSONObject = manager.transferInterAccount(amount, accountFrom, accountTo)
            if (response.getString("ERROR") == "000") {
                // When a global profile exists, its balance is updated from the transfer response
                // so other screens show the new figure.
                GlobalVariables.profile?.updateBalance(response)
                alert.displaySuccess(
                        response.getString("ERROR_DESC"),
                        {
                            // Runs when the success alert is closed and leaves this screen for the
                            // dashboard.
                            val xMenuReflection = XMenuReflection()
                            xMenuReflection.showDashboard(activity as Activity)
                        }
                )
            } else {
                alert.displayError(
                        response.getString("ERROR"), response.getString("ERROR_DESC")
                )
            }
            withContext(Dispatchers.Main) {
                // The animation is stopped after both the success and the error branch.
                view?.actionsButton?.stopAnimation()
            }
        }
    }
}
