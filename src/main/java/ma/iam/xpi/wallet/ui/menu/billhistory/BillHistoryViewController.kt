/*
 * Shows a paged bill history in a swipe-to-refresh list. A full load resets the page counter to
 * zero and fetches the first page on the manager's IO scope. On success it builds the list and its
 * adapter on the main thread, and errors show an alert. When the adapter asks for more rows, the
 * next page is fetched and appended to the manager's shared historyList. A page whose list was
 * replaced by a refresh in the meantime is dropped, and the adapter's isLoad flag is cleared 1.2
 * seconds after a page finishes, which spaces out further requests.
 */
package ma.iam.xpi.wallet.ui.menu.billhistory

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.model.XBillHistory
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.billhistory.adapter.BillHistoryRecyclerAdapter

/**
 * Bill history controller
 */
class BillHistoryViewController : BaseViewController() {

    /**
     * List Bill
     */
    lateinit var historyAdapter: BillHistoryRecyclerAdapter

    /**
     * Get Bill manager
     */
    internal val manager: BillHistoryManager by lazy { ViewModelProviders.of(this).get(BillHistoryManager::class.java) }

    /**
     * Get Alert
     */
    internal val alert by lazy { XUIAlert(this) }

    /**
     * Display Loader
     */
    private val loader by lazy { XLoader(this) }

    /**
     *  Loads the first page of the bill history
     */
    private fun getBillHistory() {

        // The spinner is set here and cleared at the end of the coroutine, on both the success and
        // the error path.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true

        // Resetting to 0 means the next load-more asks for page 1.
        manager.pageNumber = 0

        manager.ioScope.launch {

            val historyJson = manager.getBillerHistory()

            // "000" in ERROR marks success; any other code is shown in an alert with its
            // ERROR_DESC.
            if (historyJson.getString("ERROR") == "000") {

                withContext(Dispatchers.Main) {

                    // A new layout manager and adapter are built on every refresh, not only on the
                    // first load.
                    findViewById<XUIRecyclerView>(R.id.recyclerHistoryBillers).layoutManager =
                        LinearLayoutManager(this@BillHistoryViewController)
                    // The adapter shows manager.historyList itself, so rows appended to it by
                    // later pages show too.
                    manager.historyList = XBillHistory.getBillHistoryList(historyJson)
                    historyAdapter = BillHistoryRecyclerAdapter(manager.historyList,
                        object : BillHistoryRecyclerAdapter.HistoryBillerListener {
                            override fun onLoadMore() {
                                // Load-more is ignored while a full refresh is running and while
                                // isLoad marks a page request as pending.
                                if (!findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing) {
                                    if (!historyAdapter.isLoad) {
                                        synchronized(this) {
                                            // Example: after the first page, pageNumber goes from
                                            // 0 to 1 and page 1 is requested.
                                            manager.pageNumber++

                                            getMoreHistoryBills(manager.pageNumber)
                                            // The launch inside getMoreHistoryBills returns at
                                            // once, so this flag, not the request's completion,
                                            // blocks repeat calls until its delayed reset.
                                            historyAdapter.isLoad = true
                                        }
                                    }
                                }
                            }
                        }
                    )

                    historyAdapter.recyclerView = findViewById(R.id.recyclerHistoryBillers)
                    historyAdapter.loadMoreEnabled()
                    findViewById<XUIRecyclerView>(R.id.recyclerHistoryBillers).adapter = historyAdapter
                    findViewById<XUIRecyclerView>(R.id.recyclerHistoryBillers).setEmptyView(
                        findViewById(R.id.viewEmpty),
                        getString(R.string.desc_history_bill)
                    )
                }

            } else {
                alert.displayError(historyJson.getString("ERROR"), historyJson.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
            }
        }

    }

    internal fun getMoreHistoryBills(pageNumber: Int) {
        // Captured to detect a refresh: getBillHistory assigns a new list, so a different
        // reference after the fetch means this page belongs to an older list.
        val list = manager.historyList
        manager.ioScope.launch {

            withContext(Dispatchers.Main) {
                historyAdapter.showLoadMore()
            }

            val responseHistory = manager.getBillerHistory(pageNumber)

            // The comparison runs on the main thread, where historyList is reassigned; on a
            // mismatch this coroutine ends here.
            if (withContext(Dispatchers.Main) { list !== manager.historyList }) return@launch

            withContext(Dispatchers.Main) {
                historyAdapter.hideLoadMore()
            }

            if (responseHistory.getString("ERROR") == "000") {
                // An empty accountactivityList means there are no more pages, so the adapter's
                // lock is set instead of appending rows.
                if (responseHistory.getJSONArray("accountactivityList").length() > 0) {

                    withContext(Dispatchers.Main) {
                        for (history in XBillHistory.getBillHistoryList(responseHistory)) {
                            manager.historyList.add(history)
                        }

                        // Rows go into the same list the adapter holds, then the whole data set is
                        // redrawn.
                        historyAdapter.notifyDataSetChanged()
                    }
                } else {
                    historyAdapter.lock = true
                }

            } else {
                withContext(Dispatchers.Main) {
                    // Rolls the counter back so the failed page is requested again: e.g. a failed
                    // page 3 sets 2, and the next load-more increments it back to 3.
                    manager.pageNumber = pageNumber - 1
                    alert.displayError(responseHistory.getString("ERROR"), responseHistory.getString("ERROR_DESC"))
                }
            }

            withContext(Dispatchers.Main) {
                // Reached on every path past the stale-list check, so load-more can fire again
                // 1200 ms after a page ends.
                Handler().postDelayed({
                    historyAdapter.isLoad = false
                }, 1200)
            }
        }
    }

    //Provides lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bill_history_controller)

        findViewById<XUIAutoResizeTextView>(R.id.titleText).text =
            getString(R.string.title_bill_history)

        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener { finish() }

        // The first load starts before the swipe colors and refresh listener are set; a
        // pull-to-refresh runs this same full reload.
        getBillHistory()

        val colorPrimary = resources.getColor(R.color.colorPrimary)
        val colorAccent = resources.getColor(R.color.colorAccent)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setColorSchemeColors(colorPrimary, colorAccent, colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener { getBillHistory() }

    }

    //Provides object
    companion object {
        /**
         * Returns a new instance with no arguments or state set.
         */
        fun newInstance(): BillHistoryViewController {
            return BillHistoryViewController()
        }
    }

}
