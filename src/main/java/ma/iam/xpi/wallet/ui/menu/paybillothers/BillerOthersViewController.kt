/*
 * Shows billers grouped by category in an expandable list, loaded from the manager, and routes a
 * tap either to a dynamic form for a sub-service or, for a favorite, to its list of invoices. Each
 * request starts with startLoading, runs on manager.ioScope, switches to Dispatchers.Main for view
 * work, and ends with endLoading on both the success and error paths. Every response is a JSON
 * object that counts as a success only when its "ERROR" field is "000"; any other value shows
 * ERROR and ERROR_DESC in an alert. Removing a favorite asks for confirmation, calls the manager,
 * and reloads the billers once the success alert's callback runs.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.billhistory.BillHistoryViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.billers.BillsOthersExpandableAdapter
import ma.iam.xpi.wallet.ui.menu.paybillothers.billers.FavBillsOthersRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.DynamicFormOthersViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.FactureOthersViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.Biller
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.FavBiller
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.SubList

class BillerOthersViewController : Fragment(),
        BillsOthersExpandableAdapter.BillerListener,
        FavBillsOthersRecyclerAdapter.FavBillerListener {

    /**
     * Scoped to this fragment through ViewModelProviders, so the biller list, category data,
     * favorites and ioScope live in the ViewModel rather than in the fragment.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(BillerOthersManager::class.java)
    }

    /**
     * Lazy because the activity is not attached when the fragment is built, so the first access
     * must come after attachment.
     */
    internal val alert by lazy {
        XUIAlert(activity as Activity)
    }

    private val overlay by lazy {
        XLoader(activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_bill_view_controller_fragment, container, false)
    }

    /**
     * init is called here because it uses view!!, and this callback runs after onCreateView has
     * created the view. The refresh spinner cycles through primary, accent and primary colors, and
     * a pull-to-refresh runs a full reload of the billers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        val color = activity?.resources?.getColor(R.color.colorPrimary)!!
        val color2 = activity?.resources?.getColor(R.color.colorAccent)!!
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).setColorSchemeColors(color, color2, color)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).setOnRefreshListener {
            getBillers()
        }
    }

    internal fun startLoading() {
        // The spinner is only changed while the swipe container is visible, but the overlay loader
        // is always started. Each call must be matched by endLoading.
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).visibility == View.VISIBLE) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).isRefreshing = true
        }
        overlay.start()
    }

    internal fun endLoading() {
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).visibility == View.VISIBLE) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeFavContainer).isRefreshing = false
        }
        overlay.end()
    }

    /**
     * Gets all Billers
     */
    internal fun getBillers() {
        startLoading()
        manager.ioScope.launch {
            manager.getBillers().apply {
                // "000" is the only code treated as success. With any other code the list stays as
                // it was.
                if (getString("ERROR") == "000") {
                    withContext(Dispatchers.Main) {
                        val billerList = getJSONArray("Bill_list")
                        // loadCategory has to fill manager.listDataHeader and listDataChild before
                        // the adapter below is built, because the adapter is built from those two
                        // fields.
                        manager.billerList = Biller.getBiller(billerList)
                        manager.loadCategory(getJSONArray("BillerCategoryList"))

                        BillsOthersExpandableAdapter(activity as Activity, view!!.findViewById(R.id.lvExp), manager.listDataHeader,
                                manager.listDataChild, this@BillerOthersViewController).apply {
                            this@BillerOthersViewController.view!!.findViewById<ExpandableListView>(R.id.lvExp).setAdapter(this)
                            // Called after setAdapter, so the height is set for the list once it
                            // has its data.
                            setExpandableListViewHeight()
                        }

                        // After each successful load the favorites grid and its label are hidden.
                        hideFavoriteBillers()
                    }
                } else {
                    alert.displayError(getString("ERROR"), getString("ERROR_DESC"))
                }
            }
            // Runs after the apply block whatever the outcome, so the spinner and overlay are
            // cleared even after an error.
            withContext(Dispatchers.Main) {
                endLoading()
            }
        }
    }

    /**
     * Hide Favorite Billers
     */
    internal fun hideFavoriteBillers() {
        view!!.findViewById<XUIRecyclerView>(R.id.recyclerFavBillers).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.textFav).visibility = View.GONE
    }

    /**
     * Init Fragment
     */
    private fun init() {
        // The parent sets the title text, and the back button sends the back press to the parent.
        getParent(this).setTitle(view!!.findViewById<XUIAutoResizeTextView>(R.id.titleText))
        view!!.findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener { getParent(this).backPress() }
        // This is the first load, so the list fills as soon as the fragment is ready.
        getBillers()
        view!!.findViewById<ImageView>(R.id.imageAction).setOnClickListener {
            startActivity(Intent(activity, BillHistoryViewController::class.java))
        }
    }

    /**
     * Redirect to favorite factures activity
     */
    internal fun redirectToFactures(factureJSON: String, biller: FavBiller) {
        // The favorite's contactSubType is sent as "billerFavName", and the invoice list is passed
        // on as the raw JSON string taken from the response.
        Intent(activity, FactureOthersViewController::class.java).apply {
            putExtra("billerFavName", biller.contactSubType)
            putExtra("icon", biller.icon)
            putExtra("billerCode", biller.billerCode)
            putExtra("jsonFactures", factureJSON)
            startActivity(this)
        }
    }

    /**
     * Redirect to form service activity
     */
    private fun redirectToForm(sub: SubList, biller: Biller) {
        // The loader is started and ended within this same call, because startActivity only hands
        // over the intent.
        startLoading()
        Intent(activity, DynamicFormOthersViewController::class.java).apply {
            // The cast makes putExtra use its Parcelable overload for the chosen sub-service.
            putExtra("subList", sub as Parcelable)
            putExtra("billerName", biller.billerName)
            putExtra("billerIcon", biller.billerIcon)
            putExtra("billerCode", biller.billerCode)
            startActivity(this)
        }
        endLoading()
    }

    /**
     * Show Favorite Billers
     */
    private fun showFavoriteBillers() {
        view!!.findViewById<XUIRecyclerView>(R.id.recyclerFavBillers).apply {
            // Favorites are shown in a grid three columns wide.
            layoutManager = GridLayoutManager(activity, 3)
            adapter = FavBillsOthersRecyclerAdapter(manager.favList, this@BillerOthersViewController)
        }
        view!!.findViewById<XUIRecyclerView>(R.id.recyclerFavBillers).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.textFav).visibility = View.VISIBLE
    }

    override fun onBillerClicked(biller: Biller) {
        // With more than one sub-service, an action sheet lists their wordings. Since map keeps
        // the order, the tapped position is also the index into subList.
        if (biller.subList.size > 1) {
            XUIActionSheet(activity, biller.subList.map { i -> i.wording }).apply {
                setTitle(getString(R.string.title_select))
                listView.setOnItemClickListener { _, _, position, _ ->
                    val sub = biller.subList[position]
                    redirectToForm(sub, biller)
                    // The sheet is closed only after the form has been started.
                    dismiss()
                }
                show()
            }
        } else {
            // With a single sub-service, its form opens directly with no picker.
            val sub = biller.subList[0]
            redirectToForm(sub, biller)
        }
    }

    override fun onBillerFavClicked(biller: FavBiller) {
        startLoading()
        manager.ioScope.launch {
            // Fetches the favorite's invoices by billerCode and moves to the invoice screen only
            // on "000".
            manager.getFactureFavori(biller.billerCode).apply {
                if (getString("ERROR") == "000") {
                    withContext(Dispatchers.Main) {
                        redirectToFactures(getString("LISTFACTURES"), biller)
                    }
                } else {
                    alert.displayError(getString("ERROR"), getString("ERROR_DESC"))
                }
            }
            withContext(Dispatchers.Main) {
                endLoading()
            }
        }
    }

    override fun onBillerFavRemoved(biller: FavBiller) {
        // Nothing is sent until the user confirms. On success the billers reload only when the
        // success alert's callback runs.
        alert.displayConfirmationAlert(getString(R.string.text_delete_favori)) {
            startLoading()
            manager.ioScope.launch {
                manager.onRemoveFavori(biller).apply {
                    if (getString("ERROR") == "000") {
                        withContext(Dispatchers.Main) {
                            alert.displaySuccess(getString("ERROR_DESC")) {
                                getBillers()
                            }
                        }
                    } else {
                        alert.displayError(getString("ERROR"), getString("ERROR_DESC"))
                    }
                }
                withContext(Dispatchers.Main) {
                    endLoading()
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments and does no setup, so the fragment loads its data on its own in
         * onActivityCreated.
         */
        fun newInstance(): BillerOthersViewController {
            return BillerOthersViewController()
        }
    }

}
