/*
 * Recharge screen driven by RechargeManager. onActivityCreated wires the pickers and starts
 * loadInfos, which fetches the accounts and then the recharge options on ioScope and fills blank
 * fields with the first choice. Tapping a field opens an action sheet of the manager's labels.
 * Submitting checks the fields, asks the parent for confirmation, then doRecharge hands the values
 * to sendRecharge through sendMoneyRequest. phoneNumber and sendRecharge are the open hooks a
 * subclass overrides to target another line.
 */
package ma.iam.xpi.wallet.ui.menu.recharge

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import kotlinx.android.synthetic.main.recharge_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.sendMoneyRequest
import ma.iam.xpi.wallet.ui.menu.showAccountSheet
import org.json.JSONArray
import org.json.JSONObject

/**
 * Recharge of the logged-in line: scenario, recharge type, amount and source account come from
 * getRechargeInfos and getUserAccount. An "amount" argument (quick recharge) preselects the amount.
 * RechargeOtherViewController is this screen for a typed phone number.
 */
open class RechargeViewController : Fragment() {

    /**
     * One RechargeManager per fragment; the subclass reads the options loaded here.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(RechargeManager::class.java)
    }

    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recharge_view_controller_fragment, container, false)
    }

    /**
     * Target line hook; here it is always the logged-in number.
     */
    protected open fun phoneNumber(): String = GlobalVariables.loggedPhoneNumber

    /**
     * Send hook; the base sends through this screen's own manager.
     */
    protected open fun sendRecharge(phone: String, scenario: String, type: String, amount: String, account: String): JSONObject =
            manager.sendRecharge(phone, scenario, type, amount, account)

    private fun loadInfos() {
        manager.getIoScope().launch {
            // The button spins across both requests and is stopped once at the end, whatever error
            // codes come back.
            withContext(Dispatchers.Main) { actionsButton.startAnimation() }
            val accounts = manager.getUserAccount()
            // A failed account fetch is reported, but the options are still requested.
            if (accounts.getString("ERROR") == "000") {
                manager.setUserLogged(XProfile.setProfile(accounts))
                withContext(Dispatchers.Main) {
                    // Preselects the first card's default account; when that has none, the text is
                    // left empty.
                    accountActionSheetText.setText(manager.getUserLogged().entity!!.cardsArray[0].defaultAccount?.accountDesc)
                }
            } else {
                alert.displayError(accounts.getString("ERROR"), accounts.getString("ERROR_DESC"))
            }
            val infos = manager.getRechargeInfos()
            if (infos.getString("ERROR") == "000") {
                // A list missing from the reply counts as empty, so its picker shows no choices
                // instead of failing.
                val scenarios = infos.optJSONArray("scenarioList") ?: JSONArray()
                // Scenarios are plain strings; types and amounts are handed to the manager as
                // JSON, and their labels are read back as map keys.
                manager.setScenarioList((0 until scenarios.length()).map { scenarios.getString(it) })
                manager.loadRechargeType(infos.optJSONArray("rechargeTypeList") ?: JSONArray())
                manager.loadAmountOptions(infos.optJSONArray("amountList") ?: JSONArray())
                withContext(Dispatchers.Main) {
                    // Only blank fields get a default, so a value the user already picked is kept;
                    // an empty list gives null, which leaves the field empty.
                    if (scenarioText.text.isNullOrBlank()) scenarioText.setText(manager.getScenarioList().firstOrNull())
                    if (rechargeTypeText.text.isNullOrBlank()) rechargeTypeText.setText(manager.getTypeRechargeList().keys.firstOrNull())
                }
            } else {
                alert.displayError(infos.getString("ERROR"), infos.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) { actionsButton.stopAnimation() }
        }
    }

    /**
     * Generic picker: the tapped row's label is written verbatim into target, so the field holds
     * the label shown.
     */
    private fun showSheet(target: EditText, labels: List<String>) {
        val actionSheet = XUIActionSheet(activity, labels).setTitle(getString(R.string.title_select))
        actionSheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            target.setText(labels[position])
            actionSheet.dismiss()
        }
        actionSheet.show()
    }

    internal fun doRecharge() {
        val phone = phoneNumber()
        // Values are read on the main thread before the request; type and amount hold the picked
        // labels.
        val scenario = scenarioText.text.toString()
        val type = rechargeTypeText.text.toString()
        val amount = amountText.text.toString()
        val account = accountActionSheetText.text.toString()
        sendMoneyRequest(manager.getIoScope(), actionsButton, alert) { sendRecharge(phone, scenario, type, amount, account) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getParent().setTitle(titleText)
        imageBackHome.setOnClickListener { getParent().backPress() }
        // The phone field is hidden for the own-line recharge; the subclass shows it again after
        // this call.
        phoneNumberView.visibility = View.GONE

        // Quick recharge: a non-blank amount argument fills the field, and loadInfos never
        // overwrites the amount.
        arguments?.getString("amount")?.let { if (it.isNotBlank()) amountText.setText(it) }

        scenarioText.setOnClickListener { showSheet(scenarioText, manager.getScenarioList()) }
        rechargeTypeText.setOnClickListener { showSheet(rechargeTypeText, manager.getTypeRechargeList().keys.toList()) }
        amountText.setOnClickListener { showSheet(amountText, manager.getAmountList().keys.toList()) }
        accountActionSheetText.setOnClickListener { showAccountSheet(manager.getUserLogged(), accountActionSheetText) }

        loadInfos()

        actionsButton.setOnClickListener {
            // Phone, type, amount and account must be non-blank, and the phone check goes through
            // the phoneNumber() hook, so the subclass's typed number is checked here. Scenario is
            // not among the checks.
            if (phoneNumber().isBlank() || rechargeTypeText.text.isNullOrBlank() ||
                    amountText.text.isNullOrBlank() || accountActionSheetText.text.isNullOrBlank()) {
                alert.displayError(message = getString(R.string.msg_required_recharge))
                return@setOnClickListener
            }
            getParent().showConfirmTransaction { doRecharge() }
        }
    }

    companion object {
        fun newInstance(): Fragment = RechargeViewController()
    }
}
