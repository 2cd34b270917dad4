/*
 * On the main thread, turns on the spinner of the SwipeRefreshLayout with id swipeContainer and
 * skips it if that view is absent; controller.root must be non-null.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.support.v4.widget.SwipeRefreshLayout
import ma.iam.mtcash.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showSwipeRefresh(controller: MyDashboardViewController){
    withContext(Dispatchers.Main) {
        if (controller.root!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer) != null) {
            val swipeRefreshLayout = controller.root!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            swipeRefreshLayout.setRefreshing(true)
        }
    }
}
