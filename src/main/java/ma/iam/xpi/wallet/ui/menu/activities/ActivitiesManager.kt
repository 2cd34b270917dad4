package ma.iam.xpi.wallet.ui.menu.activities

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACTIVITY_ID
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.model.XOperationType

import org.json.JSONObject

/**
 * Pages through the logged-in user's own activity history, with an optional filter, and runs the
 * per-activity actions; every call posts synchronously, so callers run it on ioScope.
 */
class ActivitiesManager : ViewModel() {

    var jobJson: CompletableJob = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    var pageNumber = 0
    var activityList: MutableList<XActivity> = arrayListOf()
    var operationTypeList: List<XOperationType> = arrayListOf()

    var hasFilter = false
    var filterObject = Filter()
    class Filter(
        var byOperationType: String = "",//by label
        var byAmountMin: String = "",
        var byAmountMax: String = "",
        var fromDate: String = "",
        var toDate: String = ""
    )

    fun getTransactionHistory(pageNumber: Int = 0, pageSize: Int = 10): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "getTransactionHistory")
        json.put(XKModule, "display.EntityJSON")
        json.put("pageNumber", pageNumber)
        json.put("pageSize", pageSize)
        if (hasFilter) {
            val criteria = JSONObject()
            criteria.put("accountingOperationType", getAccountingOperationTypeId(filterObject.byOperationType))
            criteria.put("amountMin", if (filterObject.byAmountMin == "0.00") "" else filterObject.byAmountMin)
            criteria.put("amountMax", if (filterObject.byAmountMax == "0.00") "" else filterObject.byAmountMax)
            criteria.put("fromDate", filterObject.fromDate)
            criteria.put("toDate", filterObject.toDate)
            json.put("criteria", criteria)
        }
        return XJson.post(json)
    }

    private fun getAccountingOperationTypeId(label: String): String {
        for (item in operationTypeList) {
            if (item.label == label) return item.value
        }
        return ""
    }

    fun archiveTransaction(accountActivityId: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "archive")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(ACTIVITY_ID, accountActivityId)
        return XJson.post(json)
    }

    fun refuseTransfer(accountActivityId: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "refusTransfer")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(ACTIVITY_ID, accountActivityId)
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
