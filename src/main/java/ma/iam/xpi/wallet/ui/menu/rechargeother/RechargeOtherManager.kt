/*
 * Prepares and posts the requests for recharging another phone number, using the remote function
 * "rechargeOthers" rather than "recharge". The request carries a scenario position, a type code, a
 * checked amount and an account id, all resolved from state held here. Callers must load
 * scenarioList, the type and amount maps, and a profile with a non-null entity before calling
 * sendRecharge; otherwise the fallback values "1" or an empty string are sent. The type map can
 * also be swapped in whole through its setter. Clearing the ViewModel cancels jobJson.
 */
package ma.iam.xpi.wallet.ui.menu.rechargeother

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.getValueOrEmpty
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt.getACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt.getTLV
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt.getTRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt.getXKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt.getXKModule
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.model.XProfile

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RechargeOtherManager : ViewModel() {

    private var jobJson: Job = Job(null)
    /**
     * The scope is built once from the job that exists at construction, and its coroutines run on
     * the IO dispatcher.
     */
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO.plus(jobJson))
    private var mResponse = JSONObject()
    private var scenarioList: List<String> = ArrayList()
    /**
     * Unlike amountList, this map can be replaced through setTypeRechargeList. The given map is
     * kept by reference, so a later loadRechargeType clears and refills the caller's own map.
     */
    private var typeRechargeList: HashMap<String, String> = HashMap()
    private val amountList: HashMap<String, String> = HashMap()
    private var userLogged = XProfile()

    // Cancel pending requests when the view model is cleared
    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }

    fun getUserLogged() = userLogged
    fun setUserLogged(userLogged: XProfile) {
        this.userLogged = userLogged
    }

    fun getJobJson() = jobJson
    fun setJobJson(jobJson: Job) {
        this.jobJson = jobJson
    }

    fun getIoScope() = ioScope

    fun getMResponse() = mResponse
    fun setMResponse(mResponse: JSONObject) {
        this.mResponse = mResponse
    }

    fun getScenarioList() = scenarioList
    fun setScenarioList(scenarioList: List<String>) {
        this.scenarioList = scenarioList
    }

    fun getTypeRechargeList() = typeRechargeList
    fun setTypeRechargeList(typeRechargeList: HashMap<String, String>) {
        this.typeRechargeList = typeRechargeList
    }

    fun getAmountList() = amountList


    @Throws(InterruptedException::class, JSONException::class)
    fun getUserAccount(): JSONObject {

        val json = JSONObject()
        json.put(getXKFunctionName(), "getUserAccount")
        json.put(getXKModule(), "display.EntityJSON")

        return XJson.post(json)
    }

    /**
     * A match gives its index plus one, so the first entry gives "1". A missing name also gives
     * "1", so the two cases cannot be told apart.
     */
    private fun getScenarioValue(scenario: String): String {
        scenarioList.forEachIndexed { index, s ->
            if (s == scenario) return (index + 1).toString()
        }

        return "1"
    }

    /**
     * Only exact string matches against the map's values count; for example, "100" passes only if
     * some entry's value is "100".
     */
    private fun verifyAmount(amount: String): String {
        amountList.forEach {
            if (it.value == amount)
                return it.value
        }

        return ""
    }

    /**
     * Uses cardsArray[0] only and compares against accountDesc. It throws when entity is null or
     * there are no cards, and returns an empty string when nothing matches.
     */
    private fun getAccountId(accountName: String): String {
        userLogged.entity!!.cardsArray[0].accountsArray.forEach {
            if (it.accountDesc == accountName) return it.accountId
        }
        return ""
    }

    fun loadRechargeType(rechargeListJSON: JSONArray) {

        typeRechargeList.clear()

        try {
            for (i in 0 until rechargeListJSON.length()) {
                val item = rechargeListJSON[i] as JSONObject
                typeRechargeList[item.getString("label")] = item.getString("value")
            }
        } catch (e: Exception) {}
    }

    fun loadAmountOptions(amountListJSON: JSONArray) {

        amountList.clear()

        // Any missing "label" or "value" key, or any item that is not an object, ends the loop
        // silently and keeps the entries already added.
        try {
            for (i in 0 until amountListJSON.length()) {
                val item = amountListJSON[i] as JSONObject
                amountList[item.getString("label")] = item.getString("value")
            }
        } catch (e: Exception) {}
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun getRechargeInfos(): JSONObject {

        val json = JSONObject()
        json.put(getXKFunctionName(), "getRechargeInfos")
        json.put(getXKModule(), "display.EntityJSON")

        return XJson.post(json)
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun sendRecharge(phoneNumber: String, scenarioList: String, rechargeType: String, amount: String, selectedAccount: String): JSONObject{

        val json = JSONObject()
        json.put(getXKFunctionName(), "rechargeOthers")
        json.put(getXKModule(), "transaction.TransactionJSON")

        val jsonTrx = JSONObject()
        jsonTrx.put("oprationType", "RHG")
        getScenarioValue(scenarioList).let {
            XLog.debug("position >> $it")
            jsonTrx.put("scenarioList", it)
        }
        jsonTrx.put("scenarioCode", typeRechargeList.getValueOrEmpty(rechargeType))
        // Removing every run of non-digits turns "1 000 DH" into "1000" before it is checked
        // against the allowed amounts.
        jsonTrx.put("amount", verifyAmount(amount.replace("\\D+".toRegex(), "")))
        jsonTrx.put("phoneNumber", phoneNumber)
        jsonTrx.put(getACCOUNT_ID(), getAccountId(selectedAccount))

        json.put(getTRX_INFO(), jsonTrx)
        // The transaction data goes under the TRX_INFO tag, and the current TLV is attached at the
        // top level of the request.
        json.put(getTLV(), GlobalVariables.currentTLV)

        return XJson.post(json)
    }

}
