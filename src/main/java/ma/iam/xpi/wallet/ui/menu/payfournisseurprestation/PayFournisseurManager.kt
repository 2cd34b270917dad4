/*
 * Builds and posts the payFournisseur request for a supplier code and amount, and owns an IO
 * coroutine scope whose job is cancelled when the ViewModel is cleared.
 */
package ma.iam.xpi.wallet.ui.menu.payfournisseurprestation

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.AMOUNT
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.TRX_INFO
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule

import org.json.JSONException
import org.json.JSONObject

/**
 * Payment of a supplier or service provider, identified by its code.
 */
class PayFournisseurManager : ViewModel() {

    var jobJson: Job = Job()
    /**
     * Every coroutine launched in ioScope is a child of jobJson, so the cancel in onCleared stops
     * them all.
     */
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    @Throws(InterruptedException::class, JSONException::class)
    fun payFournisseur(code: String, amount: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "payFournisseur")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(CUSTOMER_NUMBER, code)
        val trxInfo = JSONObject()
        trxInfo.put(AMOUNT, amount)
        json.put(TRX_INFO, trxInfo)
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
