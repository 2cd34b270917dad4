/*
 * A ViewModel that holds one contract's bills reply, the bills picked from it and the totals
 * derived from them. The totals are recomputed on every read. payBills reads those totals, the
 * account id found through userLogged, and the contract id from GlobalVariables. It posts them
 * under payFunction, so a subclass can change the function name without changing the request.
 * ioScope is cancelled with jobJson in onCleared.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.factures

import android.arch.lifecycle.ViewModel

import com.google.gson.Gson

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.model.XProfile

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bills of one contract: the selection, its totals and the payment request.
 */
open class FactureManager : ViewModel() {

    /** The payment's FunctionName: paying for someone else posts another one. */
    protected open val payFunction = "payBills"

    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    /** The bills reply: impayeslist, privatedata and, when the biller sets one, paymentConstraint. */
    var facturesJSON = JSONObject()
    /**
     * Sent as billerCode with the payment; it stays empty until the caller sets it.
     */
    var billerCode = ""
    var icon = ""
    var userLogged = XProfile()
    /**
     * Changing this list changes totalAmount, fees and the impayeslist sent by payBills.
     */
    val selectedFactures: MutableList<XFacture> = mutableListOf()

    /** One of the FactureRecyclerAdapter codes "1" to "4"; "1" when the reply has none. */
    val paymentConstraint: String
        get() = facturesJSON.optString("paymentConstraint", "1")

    /** Sum of the selected bills. */
    val totalAmount: String
        get() = format(selectedFactures.sumByDouble { toDouble(it.prixTTC) })

    /** Sum of the "FRAIS" lines of the reply, counted once something is selected. */
    val fees: String
        get() = if (selectedFactures.isEmpty()) format(0.0)
        else format(XFacture.getList(facturesJSON).filter { it.idArticle == "FRAIS" }.sumByDouble { toDouble(it.prixTTC) })

    /**
     * Every read posts a new getUserAccount request.
     */
    val userAccount: JSONObject
        @Throws(InterruptedException::class, JSONException::class)
        get() {
            val json = JSONObject()
            json.put(XKFunctionName, "getUserAccount")
            json.put(XKModule, "display.EntityJSON")
            return XJson.post(json)
        }

    /**
     * A comma decimal is turned into a dot, so "10,5" becomes 10.5. A null or unparseable amount
     * counts as 0.0, so bills of "10,5" and "4.25" total 14.75.
     */
    private fun toDouble(amount: String?): Double = amount?.replace(",", ".")?.toDoubleOrNull() ?: 0.0

    /**
     * Locale.US always gives a dot and two decimals, so 14.75 becomes "14.75" and 0.0 becomes
     * "0.00".
     */
    private fun format(amount: Double): String = String.format(Locale.US, "%.2f", amount)

    private fun getAccountId(accountName: String): String {
        // Only the first card's accounts are searched, and the first matching description wins; no
        // match gives "".
        userLogged.entity?.cardsArray?.firstOrNull()?.accountsArray?.forEach {
            if (it.accountDesc == accountName) return it.accountId ?: ""
        }
        return ""
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun payBills(accountName: String): JSONObject {
        val json = JSONObject()
        // payFunction decides which function the server runs; the request body stays the same.
        json.put(XKFunctionName, payFunction)
        json.put(XKModule, "transaction.TransactionJSON")
        json.put("billerCode", billerCode)
        json.put("factureId", GlobalVariables.currentContratId)
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, totalAmount)
        // Fees are "0.00" when nothing is selected. Otherwise they are the sum of every "FRAIS"
        // line in the reply, whichever bills are selected.
        trxInfo.put("fees", fees)
        trxInfo.put(ACCOUNT_ID, getAccountId(accountName))
        json.put(TRX_INFO, trxInfo)
        // The selected bills are serialized by Gson, then parsed back so they are nested as a JSON
        // array.
        json.put("impayeslist", JSONArray(Gson().toJson(selectedFactures)))
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
