/*
 * ViewModel for wallet transfers. getUserAccount fetches the profile, which must be stored in
 * userLogged before transferToAccount resolves the chosen account description against it and posts
 * the transfer. mTlv, set after a QR scan, is sent as TLV. Requests block, so callers run them in
 * ioScope, whose job is cancelled in onCleared.
 */
package ma.iam.xpi.wallet.ui.menu.transferto

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.TLV
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XProfile

import org.json.JSONObject

/**
 * Transfers an amount from one of the signed-in user's accounts to another wallet, found by its
 * phone number; the TLV of a scanned QR code, if any, goes with the request.
 * TransferInterAccountManager adds the transfer between two of the user's own accounts.
 */
open class TransferToManager : ViewModel() {

    var jobJson: CompletableJob = Job()
    /**
     * Every coroutine in ioScope is a child of jobJson and ends when onCleared cancels it.
     */
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    /**
     * Empty until a fetched profile is assigned; getAccountId reads it.
     */
    var userLogged = XProfile()

    // null when the picker that answered sent no "tlv" extra
    var mTlv: String? = ""

    /**
     * Maps an account description to its id within the first card; no match gives an empty id.
     */
    protected fun getAccountId(accountDesc: String): String {
        // The entity is dereferenced with !!, so a profile must be loaded first. The scan stops at
        // the first match, so duplicate descriptions resolve to the first id.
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

    fun transferToAccount(amount: String, account: String, phone: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "transfer")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(CUSTOMER_NUMBER, phone)
        // With org.json, putting null removes the key, so a null mTlv sends no TLV, while an empty
        // string is sent as is.
        json.put(TLV, mTlv)
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, amount)
        // An unknown description is sent as an empty account id.
        trxInfo.put(ACCOUNT_ID, getAccountId(account))
        json.put(TRX_INFO, trxInfo)
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
