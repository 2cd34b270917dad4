/*
 * Extends TransferToManager with a transfer between two of the user's own accounts. It builds a
 * transferInterAccount request holding the amount and the source and destination account ids,
 * which getAccountId resolves from their descriptions, and posts it with XJson.
 */
package ma.iam.xpi.wallet.ui.menu.transferinter

import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_DES_ID
import ma.iam.xpi.wallet.lib.internal.common.ACCOUNT_ID
import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.ui.menu.transferto.TransferToManager

import org.json.JSONObject

/**
 * Moves an amount between two accounts of the signed-in user, both named by their description;
 * the accounts and their ids come from TransferToManager.
 */
class TransferInterAccountManager : TransferToManager() {

    /**
     * Blocks until the reply arrives, and needs userLogged loaded first, since getAccountId reads
     * its entity.
     */
    fun transferInterAccount(amount: String, from: String, to: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "transferInterAccount")
        json.put(XKModule, "transaction.TransactionJSON")
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, amount)
        trxInfo.put(ACCOUNT_ID, getAccountId(from))
        // Both descriptions resolve within the first card only; one not found goes as an empty id,
        // and the same description twice gives the same id on both sides.
        trxInfo.put(ACCOUNT_DES_ID, getAccountId(to))
        json.put(TRX_INFO, trxInfo)
        return XJson.post(json)
    }
}
