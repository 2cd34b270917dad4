/*
 * Runs the wallet's dashboard screen as a fragment: balance text and gauge, an image slider, a
 * greeting with today's date, and a bottom navigation bar that switches between a three-column
 * service menu and a paged, pull-to-refresh activity list. onCreateView inflates the layout into
 * root and onActivityCreated then runs init, which wires every view, so no view code may run
 * before onCreateView. List data, the page counter and the coroutine scope live in the fragment's
 * MyDashboardManager view model, so a recreated fragment reuses the list it already has.
 * Phone-call and contact permissions go through EasyPermissions: a request is answered via
 * onRequestPermissionsResult, which routes back into onPermissionsGranted, and that method
 * dispatches on the request code.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.annotation.NonNull
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.my_dashboard_view_controller.view.*
import kotlinx.coroutines.launch
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.MENU_DASHBOARD
import ma.iam.xpi.wallet.lib.internal.common.PHONE_NUMBER
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.lib.internal.ui.semirecircle.XRecircleRecyclerAdapter
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.activities.adapter.ActivitiesRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.activities.listener.OnActivityListener
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary.AddNewBeneficiaryViewController
import ma.iam.xpi.wallet.ui.menu.phonecontact.PhoneContactListViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import unnamed.ShowcaseBuilder

class MyDashboardViewController : Fragment(), OnActivityListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreateView and force-unwrapped everywhere else, so any use before inflation throws
     * a NullPointerException.
     */
    internal var root: View? = null
    /**
     * In this file it is assigned only in init's non-empty branch; reading it before any
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var trxAdapter: ActivitiesRecyclerAdapter
    /**
     * Scoped to this fragment through ViewModelProviders, so activityList and pageNumber outlive
     * configuration changes.
     */
    internal val manager: MyDashboardManager by lazy { ViewModelProviders.of(this).get(MyDashboardManager::class.java) }
    /**
     * Built lazily from activity, so the first use must happen while the fragment is attached.
     */
    internal val alert: XUIAlert by lazy { XUIAlert(activity) }
    internal val xLoader: XLoader by lazy { XLoader(activity as Activity) }
    val PER_CALL_CODE = 122
    val PER_READ_CODE = 123

    /**
     * init needs both the inflated root and the host activity, and both are available at this
     * point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.my_dashboard_view_controller, container, false)
        return root
    }

    override fun onLoadMore() {
        // Paging is skipped while a pull-to-refresh runs or while the adapter is already loading.
        // For example, pageNumber 1 becomes 2, page 2 is requested, and isLoad blocks further
        // calls while it stays true.
        if (!root!!.swipeContainer.isRefreshing && !trxAdapter.isLoad) {
            synchronized(this) {
                manager.pageNumber = manager.pageNumber + 1
                getMoreTransactions(manager.pageNumber)
                trxAdapter.isLoad = true
            }
        }
    }

    override fun onArchive(xActivity: XActivity) {
        // The archive action is built and invoked only inside the alert's callback, so nothing is
        // archived until the alert runs it.
        alert.displayConfirmationAlert(getString(R.string.msg_archiver)) { ArchiveActivityAction(this, xActivity)() }
    }

    override fun onRefuse(xActivity: XActivity) {
        alert.displayConfirmationAlert(getString(R.string.text_msg_trx_rejeter)) { RefuseTask(this, xActivity)() }
    }

    @AfterPermissionGranted(123)
    private fun hasReadContactPermission(): Boolean = EasyPermissions.hasPermissions(activity, Manifest.permission.READ_CONTACTS)

    @AfterPermissionGranted(122)
    private fun hasCallPhone(): Boolean = EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)

    /**
     * Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, @NonNull permissions: Array<String>, @NonNull grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Code 123 opens the contact list and 122 starts the call; any other code is ignored.
        if (requestCode == PER_READ_CODE)
            redirectToPhoneContact()
        else if (requestCode == PER_CALL_CODE)
            redirectToCall()
    }

    /**
     * A denial does nothing, so the user just stays on the dashboard.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    @SuppressLint("SetTextI18n")
    private fun init() {
        /**
         * setBalance
         */
        setBalance()
        /**
         * setSlider image
         */
        root!!.slideLayout.setViewAdapter(root!!.indicatorView, true)
        /**
         * set customer name
         */
        getParent(this).homeManager.currentFunction = MENU_DASHBOARD
        root!!.textFullName.text = getString(R.string.text_hello, manager.getCustomerName())
        // The pattern gives a two-digit day, the full month name in the device's default locale
        // and a four-digit year.
        root!!.textDateNow.text = SimpleDateFormat("dd MMMM yyyy").format(Date())

        // An empty cache triggers a fresh load; otherwise the cached activities are shown again
        // without a network round trip.
        if (manager.activityList.isEmpty()) {
            loadActivities()
        } else {
            root!!.listRecycler.layoutManager = LinearLayoutManager(activity)
            trxAdapter = ActivitiesRecyclerAdapter(manager.activityList, this)
            trxAdapter.recyclerView = root!!.listRecycler
            root!!.listRecycler.setAdapter(trxAdapter)
            // Enabling load-more is what lets scrolling reach onLoadMore.
            trxAdapter.loadMoreEnabled()
        }

        /**
         * setOnRefreshListener
         */
        val primaryColor = activity?.resources?.getColor(R.color.colorPrimary)!!
        // The force-unwraps throw if the fragment has lost its activity.
        val secondaryColor = activity?.resources?.getColor(R.color.colorAccent)!!
        root!!.swipeContainer.setColorSchemeColors(primaryColor, secondaryColor, primaryColor)
        root!!.swipeContainer.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh runs the same load that an empty cache triggers.
                loadActivities()
            }
        })
        root!!.imageCall.setOnClickListener {
            // Placing a call needs CALL_PHONE; without it the permission is requested with code
            // 122 and the call continues in onPermissionsGranted.
            if (hasCallPhone()) {
                redirectToCall()
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_call), PER_CALL_CODE, Manifest.permission.CALL_PHONE)
            }
        }
        root!!.imageNotification.setOnClickListener {
            // The card cash-in screen is launched first, then the module id and title are recorded
            // and the session is checked.
            XMenuReflection().cashInViaCard(activity as Activity)
            GlobalVariables.moduleId = "2019012214370900015"
            getParent(this).currentTitle(getString(R.string.title_cashin_card))
            checkIsSessionExpired()
        }
        root!!.btnRecharge.setOnClickListener {
            // The spinner's current selection is passed on as plain text together with the
            // manager's recharge flag.
            XMenuReflection().rechargeRapid(activity as Activity, manager.hasRecharge(), root!!.spinnerRecharge.selectedItem.toString())
            GlobalVariables.moduleId = "2018102508425900017"
            getParent(this).currentTitle(getString(R.string.title_menu_recharge))
            checkIsSessionExpired()
        }
        /**
         * bottom bar menu
         */
        showMenuList()
        root!!.navView.setOnNavigationItemSelectedListener { item: MenuItem ->
            Log.e("jdoe", " testooo")

            // The center icon is reset on every selection, and only the nav_center branch selects
            // it again.
            root!!.navView.reSelectedCenterIcon()
            // Every branch returns true, so the bar always accepts the selection, and every branch
            // runs a session check.
            when (item.itemId) {
                R.id.nav_center -> {
                    root!!.navView.selectedCenterIcon()
                    showTransactionList()
                    checkIsSessionExpired()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_dashboard -> {
                    checkIsSessionExpired()
                    showMenuList()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_help -> {
                    checkIsSessionExpired()
                    XMenuReflection().aidFaq(activity as Activity)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_myspace -> {
                    checkIsSessionExpired()
                    XMenuReflection().showMySpace(activity as Activity)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.nav_qrcode -> {
                    checkIsSessionExpired()
                    XMenuReflection().qrCode(activity as Activity)
                    return@setOnNavigationItemSelectedListener true
                }
                else -> {
                    checkIsSessionExpired()
                    return@setOnNavigationItemSelectedListener true
                }
            }
        }
        /**
         * set current Frg to IAM if the call is from iam frg
         */
        if (GlobalVariables.isIAM) {
            showTransactionList()
            GlobalVariables.isIAM = false
        }

    }

    internal fun loadActivities()
    {
        // The load runs in the view model's ioScope rather than the fragment's lifecycle.
        manager.ioScope.launch { loadActivitiesTask() }
    }

    private fun getMoreTransactions(pageNumber: Int) {
        // Inside launch, this refers to the coroutine scope, so the fragment is passed explicitly.
        manager.ioScope.launch { runGetMoreTransactions(this@MyDashboardViewController, pageNumber) }
    }

    private fun redirectToCall() {
        // ACTION_CALL dials without user confirmation, which is why the CALL_PHONE check comes
        // first.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:${manager.getPhoneService()}")))
    }

    private fun redirectToPhoneContact() {
        // Reached from onPermissionsGranted once request code 123 has been granted.
        startActivity(Intent(activity, PhoneContactListViewController::class.java))
    }

    internal fun setBalance() {
        // If the fragment is detached, activity?. yields null and the text is set to null.
        root!!.textTotalBalance.text = activity?.getString(R.string.text_dash_balance, manager.getTotalBalance())
        val plafond = manager.getPlafond()
        // A null limit hides the whole gauge. Otherwise, for example, 0.35 shows as 0.35, while
        // 1.4 is clamped to 1f.
        if (plafond == null) {
            root!!.balanceArcProgress.visibility = View.INVISIBLE
        }
        else {
            // gauge progress is capped at 1
            root!!.balanceArc.progress = if (plafond > 1) 1f else plafond
        }

    }
/**
 * Hides the activity list and rebuilds the grid adapter from the parent's homeMenu on every call,
 * then starts the showcase tour.
 */
private fun showMenuList() {
        root!!.swipeContainer.visibility = View.INVISIBLE
        root!!.constraintTrx.visibility = View.INVISIBLE
    val rv: XUIRecyclerView = root!!.listMenuRecycler
    rv.layoutManager = GridLayoutManager(rv.context, 3)
    rv.adapter = XRecircleRecyclerAdapter(getParent(this).homeMenu, object : XRecircleRecyclerAdapter.OnClickMenuItem {
        // A tapped tile sets the parent's title, runs the screen named by its tag and records its
        // module id.
        override fun onClick(semiCircleMenu: XRecircleRecyclerAdapter.SemiCircleMenu, position: Int) {
            getParent(this@MyDashboardViewController).currentTitle(semiCircleMenu.title)
            XMenuReflection().executeMethod(activity as Activity, semiCircleMenu.tag)
            GlobalVariables.moduleId = semiCircleMenu.moduleId
        }
    })
        rv.visibility = View.VISIBLE
    startShowCase()

}

    private fun showTransactionList() {
        root!!.listMenuRecycler.visibility = View.INVISIBLE
        root!!.swipeContainer.visibility = View.VISIBLE
        root!!.constraintTrx.visibility = View.VISIBLE

    }

    /**
     * Builds three showcase steps with ids sc1, sc2 and sc4, targeting the call icon, the
     * notification icon and the recharge block, and pauses the image slider while they are set up.
     */
    private fun startShowCase()
    {
        root!!.slideLayout.stopSliding = true
        val scbAddPayOut1 = ShowcaseBuilder(getParent(this))
        scbAddPayOut1.setId("sc1")
        scbAddPayOut1.setDescription(getString(R.string.showcase_desc_service_client))
        scbAddPayOut1.setTarget(root!!.imageCall)
        scbAddPayOut1.setBackgroundColor(android.R.color.transparent)
        scbAddPayOut1.setTextColor(android.R.color.transparent)
        scbAddPayOut1.setListener(ShowcaseSc1Listener())
        val scbAddPayOut3 = ShowcaseBuilder(getParent(this))
        scbAddPayOut3.setId("sc2")
        scbAddPayOut3.setDescription(getString(R.string.showcase_desc_notification))
        scbAddPayOut3.setTarget(root!!.imageNotification)
        scbAddPayOut3.setIcon(R.drawable.ic_cashin_cmi)
        scbAddPayOut3.setBackgroundColor(android.R.color.transparent)
        scbAddPayOut3.setTextColor(android.R.color.transparent)
        scbAddPayOut3.setListener(ShowcaseSc2Listener())
        val startTask = ShowcaseBuilder(getParent(this))
        startTask.setId("sc4")
        startTask.setDescription(getString(R.string.showcase_desc_recharge))
        startTask.setTarget(root!!.constraintLayout4)
        startTask.setIcon(R.drawable.ic_recharge)
        startTask.setBackgroundColor(android.R.color.transparent)
        startTask.setTextColor(android.R.color.transparent)
        startTask.setListener(ShowcaseSc4Listener())
        // the showcases are started once the menu list has been laid out
        root!!.listMenuRecycler.post(object : Runnable {
            var sc1: ShowcaseBuilder? = null
            var sc3: ShowcaseBuilder? = null

            override fun run() {
                sc1?.showcaseView?.show()
                sc3?.showcaseView?.show()
                // Reads the first two entries of the parent's showcaseManager and hands the first
                // one's button to the recharge step.
                sc1 = getParent(this@MyDashboardViewController).showcaseManager[0]
                sc3 = getParent(this@MyDashboardViewController).showcaseManager[1]
                startTask.performOldClick(sc1?.showcaseButton)
            }
        })
    }

    /**
     * Opens the add-beneficiary screen with the number stored under the PHONE_NUMBER extra key.
     */
    override fun addBeneficiary(phoneNumber: String) {
        val addNewBeneficiaryViewController = Intent(activity, AddNewBeneficiaryViewController::class.java)
        addNewBeneficiaryViewController.putExtra(PHONE_NUMBER, phoneNumber)
        startActivity(addNewBeneficiaryViewController)
    }

    fun checkIsSessionExpired() {
        // Runs on the parent's homeManager scope rather than this fragment's manager, so the check
        // is not tied to the dashboard's view model.
        getParent(this).homeManager.ioScope.launch { runCheckIsSessionExpired(this@MyDashboardViewController) }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads everything it needs from its view model
         * and the parent screen.
         */
        fun newInstance() = MyDashboardViewController()
    }
}
