/*
 * ViewModel that holds the paging state and filter criteria for the bill history screen.
 * getBillerHistory builds the request JSON for one page and posts it through XJson. onCleared
 * cancels jobJson, which ends the coroutines started in ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.billhistory

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.getXKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.getXKModule
import ma.iam.xpi.wallet.model.XBillHistory
import org.json.JSONException
import org.json.JSONObject

class BillHistoryManager : ViewModel() {

    var jobJson: Job = Job()
    /**
     * ioScope's context includes jobJson, so cancelling jobJson in onCleared cancels every
     * coroutine launched in this scope. Those coroutines run on the main dispatcher.
     */
    val ioScope = CoroutineScope(Dispatchers.Main + jobJson)
    var historyList: MutableList<XBillHistory> = ArrayList()
    var phoneNumber: String = ""
    var hasFilter = false
    var filterObject = Filter()
    var pageNumber = 0

    class Filter(
            var byOperationType: String = "",
            var byAmountMin: String = "",
            var byAmountMax: String = "",
            var fromDate: String = "",
            var toDate: String = ""
    )

    @Throws(InterruptedException::class, JSONException::class)
    fun getBillerHistory(pageNumber: Int = 0, pageSize: Int = 10): JSONObject {
        val json = JSONObject()
        json.put(getXKFunctionName(), "getBillerHistory")
        json.put(getXKModule(), "display.EntityJSON")
        json.put("pageNumber", pageNumber)
        json.put("pageSize", pageSize)
        return XJson.post(json)
    }


    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }


}
