/*
 * A ViewModel for the B2B push payment. getUserAccount fetches the logged entity's accounts, and
 * the caller stores the parsed profile in userLogged. pushPaymentB2b then turns the chosen account
 * name into its id through that profile and posts the payment with the current TLV. ioScope runs
 * on the IO dispatcher and is cancelled with jobJson in onCleared.
 */
package ma.iam.xpi.wallet.ui.menu.payb2b

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.TLV
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XProfile

import org.json.JSONException
import org.json.JSONObject

/**
 * B2B push payment: the logged entity pays another entity from one of its accounts.
 */
class PayB2BManager : ViewModel() {

    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    /**
     * Starts as an empty profile; until the caller replaces it, getAccountId finds nothing and
     * returns "".
     */
    var userLogged = XProfile()

    @Throws(InterruptedException::class, JSONException::class)
    fun getUserAccount(): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "getUserAccount")
        json.put(XKModule, "display.EntityJSON")
        return XJson.post(json)
    }

    /**
     * Only the first card's accounts are searched, and the first account whose description equals
     * the name wins. With accounts "Main" and "Savings", "Savings" returns that account's id. No
     * match, or a null accountId, gives "".
     */
    private fun getAccountId(accountName: String): String {
        userLogged.entity?.cardsArray?.firstOrNull()?.accountsArray?.forEach {
            if (it.accountDesc == accountName) return it.accountId ?: ""
        }
        return ""
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun pushPaymentB2b(amount: String, accountName: String, phoneNumber: String): JSONObject {
        // The customer number sits at the top level, while the amount and account id are nested
        // under TRX_INFO. The amount is sent exactly as typed.
        val json = JSONObject()
        json.put(XKFunctionName, "pushPaymentB2b")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(CUSTOMER_NUMBER, phoneNumber)
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, amount)
        trxInfo.put(ACCOUNT_ID, getAccountId(accountName))
        json.put(TRX_INFO, trxInfo)
        // The TLV is read from GlobalVariables when the call is made.
        json.put(TLV, GlobalVariables.currentTLV)
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
