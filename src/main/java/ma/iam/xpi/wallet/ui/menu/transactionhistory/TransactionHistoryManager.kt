/*
 * Builds transaction-history requests as JSONObjects and sends them through XJson.post, returning
 * the response. When hasFilter is set, getTransactionHistory adds a criteria object built from
 * filterObject. It maps the chosen operation label to its id through operationTypeList, so that
 * list should be loaded before filtering. archiveTransaction and refuseTransfer each act on one
 * activity id. pageNumber, activityList and phoneNumber are kept here for callers, and onCleared
 * cancels the job behind ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.transactionhistory

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.ACTIVITY_ID
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.model.XOperationType

import org.json.JSONObject

open class TransactionHistoryManager : ViewModel() {

    /**
     * ioScope captures the job held here when it is built, so assigning a new job later does not
     * change ioScope.
     */
    var jobJson: CompletableJob = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    var pageNumber = 0
    var activityList: MutableList<XActivity> = arrayListOf()
    var operationTypeList: List<XOperationType> = arrayListOf()
    var phoneNumber = ""

    var hasFilter = false
    var filterObject = Filter()
    class Filter(
        var byOperationType: String = "",//by label
        var byAmountMin: String = "",
        var byAmountMax: String = "",
        var fromDate: String = "",
        var toDate: String = ""
    )

    /**
     * The parameters shadow the pageNumber and phoneNumber fields; org.json drops a key put with
     * null, so a null phoneNumber leaves the customer number out of the request.
     */
    open fun getTransactionHistory(phoneNumber: String? = "", pageNumber: Int = 0, pageSize: Int = 10): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "getTransactionHistory")
        json.put(XKModule, "display.EntityJSON")
        json.put(CUSTOMER_NUMBER, phoneNumber)
        json.put("pageNumber", pageNumber)
        json.put("pageSize", pageSize)

        if (hasFilter) {
            val criteria = JSONObject()
            // A label with no match sends an empty string.
            criteria.put("accountingOperationType", getAccountingOperationTypeId(filterObject.byOperationType))
            // "0.00" counts as no bound: min "0.00" with max "50.00" sends amountMin "" and
            // amountMax "50.00".
            criteria.put("amountMin", if (filterObject.byAmountMin == "0.00") "" else filterObject.byAmountMin)
            criteria.put("amountMax", if (filterObject.byAmountMax == "0.00") "" else filterObject.byAmountMax)
            criteria.put("fromDate", filterObject.fromDate)
            criteria.put("toDate", filterObject.toDate)
            json.put("criteria", criteria)
        }
        return XJson.post(json)
    }

    /**
     * Linear search in which the first item whose label matches wins.
     */
    private fun getAccountingOperationTypeId(label: String): String {
        for (item in operationTypeList) {
            if (item.label == label) return item.value
        }
        return "" //no matching operation type
    }

    fun archiveTransaction(accountActivityId: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "archive")
        json.put(XKModule, "transaction.TransactionJSON")
        json.put(ACTIVITY_ID, accountActivityId)
        return XJson.post(json)
    }

    /**
     * Same request shape as archiveTransaction; only the function name differs.
     */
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
