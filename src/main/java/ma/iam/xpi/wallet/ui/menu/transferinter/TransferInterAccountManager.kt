package ma.iam.xpi.wallet.ui.menu.transferinter

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_DES_ID
import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XProfile

import org.json.JSONObject

/**
 * Moves an amount between two accounts of the signed-in user, both named by their description.
 */
class TransferInterAccountManager : ViewModel() {

    var jobJson: CompletableJob = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    var userLogged = XProfile()

    /**
     * Maps an account description to its id within the first card; no match gives an empty id.
     */
    private fun getAccountId(accountDesc: String): String {
        for (account in userLogged.entity!!.cardsArray[0].accountsArray) {
            if (account.accountDesc == accountDesc) return account.accountId
        }
        return ""
    }

    fun getUserAccount(): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "getUserAccount")
        json.put(XKModule, "display.EntityJSON")
        return XJson.post(json)
    }

    fun transferInterAccount(amount: String, from: String, to: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "transferInterAccount")
        json.put(XKModule, "transaction.TransactionJSON")
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, amount)
        trxInfo.put(ACCOUNT_ID, getAccountId(from))
        trxInfo.put(ACCOUNT_DES_ID, getAccountId(to))
        json.put(TRX_INFO, trxInfo)
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
