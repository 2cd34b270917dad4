/*
 * Shows transaction history in a list, fetched page by page through TransactionHistoryManager, a
 * ViewModel holding the shared state: page number, filter flag and Filter, activity list and
 * operation types. The user enters a phone number and presses the action button. loadActivities
 * then fetches page 0, builds a fresh adapter, hides the phone card and button, and switches the
 * button tag from PHONE to LIST so pull to refresh reloads. The options menu opens a filter dialog
 * that stores a Filter on the manager and fetches page 0 again, and scrolling calls onLoadMore,
 * which bumps the page and appends results. Requests run in manager.ioScope, switching to
 * Dispatchers.Main for view work.
 */
package ma.iam.xpi.wallet.ui.menu.transactionhistory

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Handler
import kotlinx.android.synthetic.main.alert_search_historic.view.*
import kotlinx.android.synthetic.main.trx_history_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePickerAlert
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.model.XOperationType
import ma.iam.xpi.wallet.ui.menu.activities.adapter.ActivitiesRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.activities.listener.OnActivityListener
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController

/**
 * Fragment that also acts as the adapter's OnActivityListener, receiving archive, refuse,
 * add-beneficiary and load-more callbacks from the rows.
 */
class TransactionHistoryViewController : Fragment(), OnActivityListener
{
    // PHONE and LIST are the two tag values stored on actionsButton; they are compared with ==,
    // which in Kotlin tests string equality.
    val PHONE = "PHONE"
    val LIST = "list"

    // Assigned only after a successful fetch, so onLoadMore and getMoreTransactions rely on a list
    // having been loaded first.
    lateinit var trxAdapter: ActivitiesRecyclerAdapter
    // Scoped to this fragment, so the list, page number and filter survive a configuration change
    // while the views are rebuilt.
    private val manager by lazy { ViewModelProviders.of(this).get(TransactionHistoryManager::class.java) }
    // Created on first use and cast from the host activity, so it must not be touched before the
    // fragment is attached.
    private val alert by lazy { XUIAlert(this.activity as Activity) }
    private val loader by lazy { XLoader(this.activity as Activity)}

    companion object {
        fun newInstance(): TransactionHistoryViewController
        {
            return TransactionHistoryViewController()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.trx_history_view_controller_fragment, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, which is the only way to the filter once
        // the action button is hidden.
        setHasOptionsMenu(true)
        showPhoneNumber()

        val colorPrimary = this.activity!!.resources.getColor(R.color.colorPrimary)
        val colorAccent  = this.activity!!.resources.getColor(R.color.colorAccent)
        this.swipeContainer.setColorSchemeColors(colorPrimary, colorAccent, colorPrimary)
        // Refreshing clears the filter and reloads from page 0 with the phone number still in the
        // field.
        this.swipeContainer.setOnRefreshListener {
            if (actionsButton.tag == LIST) {
                manager.hasFilter = false
                loadActivities()
            }
        }
        // The tag tells whether the button searches by phone number or opens the filter
        actionsButton.tag = PHONE
        actionsButton.setOnClickListener {
            if (actionsButton.tag == PHONE) {
                loadActivities()
            } else if (actionsButton.tag == LIST) {
                showFilterView()
            }
        }
    }

    internal fun hidePhoneNumber() {
        cardViewPhone.visibility = View.INVISIBLE
        actionsButton.visibility = View.INVISIBLE
    }

    internal fun showListHistory() {
        activityRecycler.visibility = View.VISIBLE
    }

    // Replaces the list with page 0 for the typed phone number. A success also stores the
    // operation types used by the filter dialog. Archive and refuse call it too, so any active
    // filter is dropped after those actions.
    internal fun loadActivities()
    {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) { loader.start(true) }

            // Resetting to 0 means the next onLoadMore asks for page 1.
            manager.pageNumber = 0;
            manager.hasFilter = false

            var json = manager.getTransactionHistory(editPhoneNumber.text.toString())

            if (json.getString("ERROR").equals("000")) {
                manager.activityList = XActivity.getAccountActivityList(json)
                // Only this path fills operationTypeList, so the filter's action sheet is empty
                // until a phone search has succeeded.
                manager.operationTypeList = XOperationType.getAccountActivityList(json)

                withContext(Dispatchers.Main) {
                    // A new adapter over manager.activityList is built on each load instead of
                    // updating the old one; getMoreTransactions appends to that same list.
                    activityRecycler.layoutManager = LinearLayoutManager(this@TransactionHistoryViewController.activity)
                    trxAdapter = ActivitiesRecyclerAdapter(manager.activityList, this@TransactionHistoryViewController)
                    trxAdapter.recyclerView = activityRecycler
                    activityRecycler.adapter = trxAdapter
                    trxAdapter.loadMoreEnabled()

                    hidePhoneNumber()
                    showListHistory()
                    // The list is shown: a pull to refresh now reloads it.
                    actionsButton.tag = LIST

                    activityRecycler.setEmptyView(viewEmpty, this@TransactionHistoryViewController.getString(R.string.text_empty_trx))
                }
            } else {
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }

            // Runs after both branches, so the loader and the refresh spinner stop whether the
            // request failed or not.
            withContext(Dispatchers.Main) {
                loader.end()
                swipeContainer.isRefreshing = false
            }
        }
    }

    // Builds the filter dialog. The operation type is picked from an action sheet, amounts and
    // dates are typed in, and Search stores a Filter on the manager and loads page 0 of the
    // filtered list.
    @SuppressLint("InflateParams")
    private fun showFilterView() {
        val activity = this.activity as Activity
        val alert = XUICustomAlert(activity, R.layout.alert_search_historic, true)
        alert.setCancelable(true)
        val alertView = alert.dialogView
        alertView.operationTypeText.setOnClickListener {
            val stringList = ArrayList<String>()
            // Labels are added in list order, so the sheet's clicked position indexes
            // operationTypeList directly.
            for (operationType in manager.operationTypeList) {
                stringList.add(operationType.label)
            }

            var actionSheet = XUIActionSheet(this@TransactionHistoryViewController.activity, stringList)
                .setTitle(getString(R.string.title_select))

            actionSheet.listView.setOnItemClickListener { parent, view, position, id ->
                alertView.operationTypeText.setText(manager.operationTypeList[position].label)
                actionSheet.dismiss()
            }

            actionSheet.show()
        }

        alertView.editFromDate.asDatePickerAlert(activity)
        alertView.editToDate.asDatePickerAlert(activity)
        alertView.buttonSearch.setOnClickListener {
            alertView.buttonSearch.startAnimation()
            // toString never returns null, so the !! checks below always pass; empty fields become
            // empty strings in the Filter.
            var operationType: String? = alertView.operationTypeText.text.toString()
            var minAmount: String? = alertView.editMinAmount.text.toString()
            var maxAmount: String? = alertView.editMaxAmount.text.toString()
            var fromDate: String? = alertView.editFromDate.text.toString()
            var toDate: String? = alertView.editToDate.text.toString()

            // The filter state is written to the manager before the coroutine starts; the call
            // below passes neither filter nor page itself.
            manager.filterObject = TransactionHistoryManager.Filter(operationType!!, minAmount!!, maxAmount!!, fromDate!!, toDate!!)
            manager.hasFilter = true
            manager.pageNumber = 0

            manager.ioScope.launch {
                var json = manager.getTransactionHistory()

                if (json.getString("ERROR").equals("000")) {
                    // Operation types are not reread here, so the sheet keeps those from the last
                    // phone search.
                    manager.activityList = XActivity.getAccountActivityList(json)

                    withContext(Dispatchers.Main) {
                        activityRecycler.layoutManager = LinearLayoutManager(this@TransactionHistoryViewController.activity)

                        trxAdapter = ActivitiesRecyclerAdapter(manager.activityList, this@TransactionHistoryViewController)
                        trxAdapter.recyclerView = activityRecycler
                        activityRecycler.adapter = trxAdapter
                        trxAdapter.loadMoreEnabled()

                        activityRecycler.setEmptyView(viewEmpty)

                        // Here alert is the local dialog, which closes only on success so the user
                        // can correct the fields after an error.
                        alert.cancel()
                    }
                } else {
                    // Qualified with the fragment because the local dialog named alert hides the
                    // lazy field.
                    this@TransactionHistoryViewController.alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
                }

                withContext(Dispatchers.Main) {
                    // Stops the button animation in both outcomes.
                    alertView.buttonSearch.stopAnimation()
                }
            }
        }

        alert.show()
    }

    private fun showPhoneNumber() {
        cardViewPhone.visibility = View.VISIBLE
        actionsButton.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_activity_filter, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_search) {
            showFilterView()
        }
        // Returns true for every item, so no menu selection is passed on.
        return true
    }

    // Opens the add-beneficiary screen with the row's number under the PHONE_NUMBER extra.
    override fun addBeneficiary(phoneNumber: String){
        val intent = Intent(activity, AddNewBeneficiaryViewController::class.java)
        intent.putExtra(PHONE_NUMBER, phoneNumber)
        startActivity(intent)
    }


    // Asks for confirmation, then archives the transaction by its accountactivityId; on success
    // the message's callback reloads the list from page 0.
    override fun onArchive(xActivity: XActivity)
    {
        val message = getString(R.string.text_msg_trx_archiver)
        alert.displayConfirmationAlert(message, yes = {
            manager.ioScope.launch {
                withContext(Dispatchers.Main) { loader.start(true) }

                var json = manager.archiveTransaction(xActivity.accountactivityId)

                if (json.getString("ERROR").equals("000")) {
                    this@TransactionHistoryViewController.alert.displaySuccess(json.getString("ERROR_DESC")) {
                        loadActivities()
                    }
                } else {
                    this@TransactionHistoryViewController.alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
                }

                withContext(Dispatchers.Main) { loader.end() }
            }
        })
    }

    // Same flow as onArchive, but calls refuseTransfer for the row.
    override fun onRefuse(xActivity: XActivity) {
        val message = getString(R.string.text_msg_trx_rejeter)
        alert.displayConfirmationAlert(message, yes = {
            manager.ioScope.launch {
                withContext(Dispatchers.Main) { loader.start(true) }

                var json = manager.refuseTransfer(xActivity.accountactivityId)

                if (json.getString("ERROR").equals("000")) {
                    this@TransactionHistoryViewController.alert.displaySuccess(json.getString("ERROR_DESC")) {
                        loadActivities()
                    }
                } else {
                    this@TransactionHistoryViewController.alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
                }

                withContext(Dispatchers.Main) { loader.end() }
            }
        })
    }

    // Fetches one more page and appends it to manager.activityList, which the adapter already
    // shows, so notifyDataSetChanged is enough. Its footer is shown during the request.
    private fun getMoreTransactions(pageNumber: Int)
    {
        manager.ioScope.launch {

            withContext(Dispatchers.Main) {
                trxAdapter.showLoadMore()
            }

            // Only the page is passed; the phone number from the first load is not sent again.
            var json = manager.getTransactionHistory(pageNumber = pageNumber)

            withContext(Dispatchers.Main) {
                trxAdapter.hideLoadMore()
            }

            if (json.getString("ERROR").equals("000")) {
                // An empty page sets the adapter's lock; the incremented page number is kept.
                if (json.getJSONArray("accountactivityList").length() > 0) {
                    withContext(Dispatchers.Main) {
                        for (activity in XActivity.getAccountActivityList(json)) {
                            manager.activityList.add(activity)
                        }
                        trxAdapter.notifyDataSetChanged()
                    }
                } else {
                    trxAdapter.lock = true
                }
            }

            withContext(Dispatchers.Main) {
                // isLoad stays true 800 ms after the page arrives, so scroll events in that window
                // are rejected by onLoadMore; the Handler is built on the main thread and uses its
                // looper.
                Handler().postDelayed({trxAdapter.isLoad = false}, 800)
            }
        }
    }

    override fun onLoadMore() {
        // Skipped while a pull to refresh runs or the current adapter's page is loading, as the
        // other lists do: the scroll listeners of earlier adapters stay and call this too.
        if (!swipeContainer.isRefreshing && !trxAdapter.isLoad) {
            // The page is incremented before fetching. After loadActivities sets it to 0, the first
            // load-more asks for page 1, then 2, and so on.
            // isLoad is set at once, so a second scroll event before the page's footer shows asks
            // for no second page.
            trxAdapter.isLoad = true
            manager.pageNumber++
            getMoreTransactions(manager.pageNumber)
        }
    }
}
