/*
 * The base screen loads the profile and options into its own manager; this class only changes
 * where the phone comes from and which manager sends. The typed number replaces the logged-in
 * line, and each send hands the loaded state over to RechargeOtherManager first.
 */
package ma.iam.xpi.wallet.ui.menu.rechargeother

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import kotlinx.android.synthetic.main.recharge_view_controller_fragment.*
import ma.iam.xpi.wallet.ui.menu.recharge.RechargeViewController
import org.json.JSONArray
import org.json.JSONObject

/**
 * Recharge of another line (the typed phone number): the recharge screen with its phone field shown,
 * sent as rechargeOthers by RechargeOtherManager with the options the screen loaded.
 */
class RechargeOtherViewController : RechargeViewController() {

    private val otherManager by lazy {
        ViewModelProviders.of(this).get(RechargeOtherManager::class.java)
    }

    /**
     * Read at check and at send time, not cached.
     */
    override fun phoneNumber(): String = editPhoneNumber.text.toString()

    override fun sendRecharge(phone: String, scenario: String, type: String, amount: String, account: String): JSONObject {
        // Copied on every send, so otherManager always sees the latest profile and options the
        // base loaded.
        otherManager.setUserLogged(manager.getUserLogged())
        otherManager.setScenarioList(manager.getScenarioList())
        otherManager.setTypeRechargeList(manager.getTypeRechargeList())
        // Amount options are turned back into the JSON shape loadAmountOptions reads; a map entry
        // "20" to "20" becomes {"label":"20","value":"20"}.
        otherManager.loadAmountOptions(JSONArray(manager.getAmountList().map { JSONObject().put("label", it.key).put("value", it.value) }))
        return otherManager.sendRecharge(phone, scenario, type, amount, account)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the base call that hid the phone field, so the field ends up visible.
        phoneNumberView.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(): Fragment = RechargeOtherViewController()
    }
}
