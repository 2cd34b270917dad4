package ma.iam.xpi.wallet.ui.menu.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.asDatePickerAlert
import ma.iam.xpi.wallet.lib.external.editamount.CurrencyEditText
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.model.XOperationType
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.activities.adapter.ActivitiesRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.activities.listener.OnActivityListener
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class ActivitiesViewController : Fragment(), OnActivityListener {

    lateinit var trxAdapter: ActivitiesRecyclerAdapter

    internal val manager by lazy { ViewModelProviders.of(this).get(ActivitiesManager::class.java) }

    internal val alert by lazy { XUIAlert(activity as Activity) }

    internal val loader by lazy { XLoader(activity as Activity) }

    companion object {
        fun newInstance(): ActivitiesViewController {
            return ActivitiesViewController()
        }
    }

    private fun getMoreTransactions(pageNumber: Int) {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                trxAdapter.showLoadMore()
            }
            val jsonObject = manager.getTransactionHistory(pageNumber)
            withContext(Dispatchers.Main) {
                trxAdapter.hideLoadMore()
            }
            // A non-"000" code leaves the list untouched and shows nothing; only the load-more
            // indicator is hidden and the isLoad reset below still runs.
            if (jsonObject.getString("ERROR") == "000") {

                if (jsonObject.getJSONArray("accountactivityList").length() > 0) {

                    withContext(Dispatchers.Main) {
                        // Rows are appended to the same list the adapter was built with, so
                        // notifyDataSetChanged is enough; this runs on Main so the list is not
                        // modified while the adapter reads it.
                        for (activity: XActivity in XActivity.getAccountActivityList(jsonObject)) {
                            manager.activityList.add(activity)
                        }
                        trxAdapter.notifyDataSetChanged()
                    }

                } else {
                    // Runs on the IO dispatcher, not Main. Once set, the adapter is treated as
                    // having no further pages; a full reload builds a new adapter, which starts
                    // unlocked again.
                    trxAdapter.lock = true
                }
            }

            // allow the next page to be requested after a short pause
            withContext(Dispatchers.Main) {
                // The 1200 ms delay keeps isLoad true after the page lands, so a scroll event
                // fired while the new rows are laid out cannot immediately ask for another page.
                // isLoad is set here even when the response carried an error code.
                Handler().postDelayed({
                    trxAdapter.isLoad = false
                }, 1200)
            }
        }
    }

    internal fun loadActivities() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer) != null) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
                }
            }
            // Resets paging before the first page is fetched, so later onLoadMore calls count up
            // from 0 again.
            manager.pageNumber = 0
            val jsonObject = manager.getTransactionHistory()
            if (jsonObject.getString("ERROR") == "000") {

                // Replaces the list outright and a new adapter is built below, so rows appended by
                // earlier load-more pages and the adapter's lock flag are discarded.
                manager.activityList = XActivity.getAccountActivityList(jsonObject)
                // Operation types are only refreshed by a full load; the filter dialog reads this
                // list to fill its action sheet.
                manager.operationTypeList = XOperationType.getAccountActivityList(jsonObject)

                withContext(Dispatchers.Main) {
                    if (view == null) return@withContext
                    // The view and the recycler are looked up again after the network call because
                    // the fragment's view is read at that moment; the views are skipped if the view
                    // has been destroyed while the request ran.
                    if (view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler) != null) {
                        view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).layoutManager = LinearLayoutManager(activity)
                        trxAdapter = ActivitiesRecyclerAdapter(manager.activityList, this@ActivitiesViewController)
                        trxAdapter.recyclerView = view!!.findViewById(R.id.activityRecycler)
                        view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).adapter = trxAdapter
                        trxAdapter.loadMoreEnabled()
                        view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).setEmptyView(view!!.findViewById(R.id.viewEmpty), getString(R.string.text_empty_trx))
                    }
                }

            } else {
                // Called from the IO coroutine, unlike the success path, which switches to Main
                // before touching views.
                alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
            }

            // The refresh spinner is stopped on both the success and the error path.
            withContext(Dispatchers.Main) {
                if (view == null) return@withContext
                if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer) != null) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.activities_view_controller_fragment, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        getParent().setTitle(view!!.findViewById<XUIAutoResizeTextView>(R.id.titleText))
        // Loading starts before the swipe listener and colours are set; the coroutine switches to
        // Main first, so it does not touch the view before this method returns.
        loadActivities()
        val colorPrimary = activity?.resources?.getColor(R.color.colorPrimary)
        val colorAccent = activity?.resources?.getColor(R.color.colorAccent)
        // colorPrimary is passed twice to give the spinner a three-colour cycle; the !! throws if
        // the fragment has no activity.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setColorSchemeColors(colorPrimary!!, colorAccent!!, colorPrimary)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            // A pull-to-refresh drops the active filter, so the reload fetches the unfiltered
            // history.
            manager.hasFilter = false
            loadActivities()
        }
        view!!.findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            XMenuReflection().showMySpace(activity as Activity, true, false)
        }
        view!!.findViewById<ImageView>(R.id.imageAction).setOnClickListener {
            showFilterView()
        }
    }

    override fun addBeneficiary(phoneNumber: String) {
        val intent = Intent(activity, AddNewBeneficiaryViewController::class.java)
        intent.putExtra(PHONE_NUMBER, phoneNumber)
        startActivity(intent)
    }

    override fun onLoadMore() {
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        if (!swipeRefreshLayout.isRefreshing) {
            // Skipped while a pull-to-refresh is running, and while isLoad is true, so only one
            // page request is outstanding at a time; isLoad is cleared by getMoreTransactions
            // after its delay.
            if (!trxAdapter.isLoad) {
                synchronized(this) {
                    // The page number is advanced before the request, so a failed page is skipped
                    // rather than retried on the next scroll.
                    manager.pageNumber++
                    getMoreTransactions(manager.pageNumber)
                    trxAdapter.isLoad = true
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_activity_filter, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_search -> {
                showFilterView()
            }
        }
        return true
    }

    override fun onRefuse(xActivity: XActivity) {
        // The network call only runs after the user confirms; the loader is started and ended on
        // Main around it.
        alert.displayConfirmationAlert(getString(R.string.text_msg_trx_rejeter)) {
            manager.ioScope.launch {
                withContext(Dispatchers.Main) {
                    loader.start(true)
                }
                val jsonObject = manager.refuseTransfer(xActivity.accountactivityId)
                if (jsonObject.getString("ERROR") == "000") {
                    // On success the whole list is reloaded from page 0 once the success alert is
                    // dismissed, so paging and any filter state in the manager apply to that
                    // reload.
                    alert.displaySuccess(jsonObject.getString("ERROR_DESC")) {
                        loadActivities()
                    }
                } else {
                    alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
                }
                withContext(Dispatchers.Main) {
                    loader.end()
                }
            }
        }
    }

    override fun onArchive(xActivity: XActivity) {
        alert.displayConfirmationAlert(getString(R.string.text_msg_trx_archiver)) {
            manager.ioScope.launch {
                withContext(Dispatchers.Main) {
                    loader.start(true)
                }
                val jsonObject = manager.archiveTransaction(xActivity.accountactivityId)
                // Same flow as onRefuse, using the archive call instead.
                if (jsonObject.getString("ERROR") == "000") {
                    alert.displaySuccess(jsonObject.getString("ERROR_DESC")) {
                        loadActivities()
                    }
                } else {
                    alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
                }
                withContext(Dispatchers.Main) {
                    loader.end()
                }
            }
        }
    }


    @SuppressLint("InflateParams")
    private fun showFilterView() {

        val xuiCustomAlert = XUICustomAlert(activity as Activity, R.layout.alert_search_historic, true)
        xuiCustomAlert.setCancelable(true)

        val dialogView = xuiCustomAlert.getDialogView()

        dialogView.findViewById<EditText>(R.id.operationTypeText).setOnClickListener {
            val listItem = ArrayList<String>(manager.operationTypeList.size)
            for (operationType: XOperationType in manager.operationTypeList) {
                // Throws if any operation type has a null label.
                listItem.add(operationType.label!!)
            }
            val dialog = XUIActionSheet(activity, listItem)
                    .setTitle(getString(R.string.title_select))
            dialog.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                dialogView.findViewById<EditText>(R.id.operationTypeText).setText(manager.operationTypeList[i].label)
                dialog.dismiss()
            }
            dialog.show()
        }

        dialogView.findViewById<EditText>(R.id.editFromDate).asDatePickerAlert(dialogView.context)
        dialogView.findViewById<EditText>(R.id.editToDate).asDatePickerAlert(dialogView.context)

        dialogView.findViewById<XUIButton>(R.id.buttonSearch).setOnClickListener {
            dialogView.findViewById<XUIButton>(R.id.buttonSearch).startAnimation()
            val operationType: String = dialogView.findViewById<EditText>(R.id.operationTypeText).text.toString()
            val minimumAmount: String = dialogView.findViewById<CurrencyEditText>(R.id.editMinAmount).text.toString()
            val maximumAmount: String = dialogView.findViewById<CurrencyEditText>(R.id.editMaxAmount).text.toString()
            val fromDate: String = dialogView.findViewById<EditText>(R.id.editFromDate).text.toString()
            val toDate: String = dialogView.findViewById<EditText>(R.id.editToDate).text.toString()
            // All fields are passed as raw text, with empty strings for fields left blank;
            // interpreting them is left to the manager.
            manager.filterObject = ActivitiesManager.Filter(operationType, minimumAmount, maximumAmount, fromDate, toDate)
            // hasFilter stays true until a pull-to-refresh clears it, so later loads from onRefuse
            // or onArchive still go through getTransactionHistory with this filter state set.
            manager.hasFilter = true
            manager.pageNumber = 0
            manager.ioScope.launch {
                val jsonObject = manager.getTransactionHistory()
                if (jsonObject.getString("ERROR") == "000") {
                    manager.activityList = XActivity.getAccountActivityList(jsonObject)
                    withContext(Dispatchers.Main) {
                        if (view == null) return@withContext
                        if (view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler) != null) {
                            view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).layoutManager = LinearLayoutManager(activity)
                            trxAdapter = ActivitiesRecyclerAdapter(manager.activityList, this@ActivitiesViewController)
                            trxAdapter.recyclerView = view!!.findViewById(R.id.activityRecycler)
                            view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).adapter = trxAdapter
                            trxAdapter.loadMoreEnabled()
                            view!!.findViewById<XUIRecyclerView>(R.id.activityRecycler).setEmptyView(view!!.findViewById(R.id.viewEmpty),
                                    getString(R.string.title_empty, getString(R.string.title_operation)))
                        }
                        // The dialog is closed only on success; on error it stays open with its
                        // inputs so the search can be retried.
                        xuiCustomAlert.cancel()
                    }
                } else {
                    alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
                }
                withContext(Dispatchers.Main) {
                    // The button animation is stopped on both outcomes.
                    dialogView.findViewById<XUIButton>(R.id.buttonSearch).stopAnimation()
                }
            }
        }
        xuiCustomAlert.show()
    }

}
