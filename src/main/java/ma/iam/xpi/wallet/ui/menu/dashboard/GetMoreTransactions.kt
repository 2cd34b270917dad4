/*
 * Loads one more page of transaction history into the dashboard list: it shows the adapter's
 * load-more row, fetches the page, hides the row, appends parsed activities on success, and clears
 * the loading flag after a delay.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.os.Handler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.model.XActivity

suspend fun runGetMoreTransactions(controller: MyDashboardViewController, pageNumber: Int){
    withContext(Dispatchers.Main) {
        controller.trxAdapter.showLoadMore()
    }
    //Manager
    val resultData = controller.manager.getTransactionHistory(pageNumber)
    //Hide Progress
    withContext(Dispatchers.Main) {
        controller.trxAdapter.hideLoadMore()
    }
    //Parse data
    if (resultData.getString("ERROR") == "000") {
        // An empty page sets the adapter's lock flag instead of appending anything.
        if (resultData.getJSONArray("accountactivityList").length() > 0) {
            withContext(Dispatchers.Main) {
                // The list is changed and the adapter notified together on the main thread.
                for (activity: XActivity in XActivity.getAccountActivityList(resultData)) {
                    controller.manager.activityList.add(activity)
                }
                controller.trxAdapter.notifyDataSetChanged()
            }
        } else {
            controller.trxAdapter.lock = true
        }
    }
    // isLoad is cleared 1200 ms later whatever the result, including error codes other than "000".
    withContext(Dispatchers.Main) {
        Handler().postDelayed(Runnable { controller.trxAdapter.isLoad = false },
            1200)
    }
}
