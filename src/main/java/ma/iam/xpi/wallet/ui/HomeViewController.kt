/*
 * Runs the wallet home screen as an activity. onCreate builds a HomeManager ViewModel from the
 * JSON passed in the launching intent, fills its dashboard semicircle menu and MySpace lists from
 * the manager's menu tree, and shows the dashboard. Fragments go into the content frame through
 * XMenuReflection and showFragment. Back presses first step back through any registered sub-menu
 * views, then fall back to the dashboard or MySpace. Server calls run on the manager's ioScope and
 * switch to the main dispatcher for view work; this covers the session-expiry check and the
 * default-wallet flow (confirm dialog, request, optional OTP dialog).
 */
package ma.iam.xpi.wallet.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import ma.iam.xpi.wallet.lib.internal.ui.XFragmentHelper as FragmentReplacer
import kotlinx.android.synthetic.main.alert_authcode_verification.view.*
import kotlinx.android.synthetic.main.alert_default_wallet.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.drawableByString
import ma.iam.xpi.wallet.lib.internal.XAnimation
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.LANGUAGE_TAG
import ma.iam.xpi.wallet.lib.internal.common.LOGOUT_TAG
import ma.iam.xpi.wallet.lib.internal.common.MENU_DASHBOARD
import ma.iam.xpi.wallet.lib.internal.common.MENU_PROFILE
import ma.iam.xpi.wallet.lib.internal.common.SUSPEND_TAG
import ma.iam.xpi.wallet.lib.internal.common.WALLETDEFAULT_TAG
import ma.iam.xpi.wallet.lib.internal.common.XInitResponse
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.lib.internal.ui.semirecircle.XRecircleRecyclerAdapter
import ma.iam.xpi.wallet.lib.picker
import ma.iam.xpi.wallet.model.XMySpaceMenu
import ma.iam.xpi.wallet.ui.menu.dashboard.MyDashboardViewController
import ma.iam.xpi.wallet.ui.menu.myspace.MySpaceViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import unnamed.ShowcaseBuilder
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject

class HomeViewController : BaseViewController() {

    /**
     * timer() replaces both this Timer and the task below with fresh instances before it schedules
     * anything.
     */
    var timer= Timer()
    var task: TimerTask = object : TimerTask() {
        var timesRan: Int = 0

        override fun run() {
            checkIsSessionExpired()
        }
    }

    /**
     * Assigned in onCreate; reading it earlier, including through the lazy lists below, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeManager: HomeManager
    var mMenuAdapter: XRecircleRecyclerAdapter?=null
    private var mListView: List<View>? = null
    private var mActionButton: View? = null
    var isOnbackground = false
    /**
     * Each lazy caches the reference it reads from homeManager on first access; later reads return
     * that cached object without asking homeManager again.
     */
    val mySpaceMenuList by lazy { homeManager.mySpaceMenuList  }
    val myMWalletMenuList by lazy { homeManager.myMwalletMenuList  }
    val homeMenu by lazy { homeManager.mCircleMenu  }
    private val alert: XUIAlert by lazy { XUIAlert(this@HomeViewController) }
    // The showcase hints made for this screen, oldest first
    val showcaseManager: List<ShowcaseBuilder> get() = ShowcaseBuilder.of(this)

    /**
     * Fresh instances let this be called again, because a java.util.TimerTask can be scheduled
     * only once and a cancelled Timer accepts no new tasks. With a delay of 0 the first check runs
     * at once.
     */
    fun timer() {
        timer=Timer()
        task = object : TimerTask() {
            var timesRan: Int = 0

            // Runs on the Timer's own thread; checkIsSessionExpired only launches a coroutine, so
            // this thread is not held by the network call.
            override fun run() {
                checkIsSessionExpired()
            }
        }

        /*
         * Runs the session check every 40 seconds
         */
        timer.schedule(task, 0, 40000)
    }

    //Function for building the Home Screen Navigation View
    private fun buildMenuHome(functions: Array<String> = MENU_DASHBOARD) {
        // Set to MENU_DASHBOARD whatever array is passed; parentBack compares currentFunction
        // against MENU_PROFILE to choose its target.
        homeManager.currentFunction = MENU_DASHBOARD
        homeManager?.listMenu?.forEach { parent ->
            if (functions.contains(parent.menuFunction)) {
                parent.menuChild?.forEach { child ->
                    val ic = try {
                        // The icon is looked up by name, e.g. menuFunction "historique" gives
                        // "bg_historique". A missing drawable or a null menuFunction (the !!
                        // throws) lands in the catch and uses the fallback icon.
                        resources.getDrawable(drawableByString("bg_${child.menuFunction!!.toLowerCase()}"))
                    } catch (e: Exception) {
                        resources.getDrawable(R.drawable.ic_marchantpaymentpush_dep)
                    }
                    homeManager.mCircleMenu.add(XRecircleRecyclerAdapter.SemiCircleMenu(ic, child.name, child.menuFunction, child.moduleId))
                }
            }
        }
    }
    private fun buildMenuSpace() {
        homeManager?.listMenu?.let { listMenu ->
            listMenu.forEach { parent ->
                if (MENU_PROFILE.contains(parent.menuFunction)) {
                    parent.menuChild.forEach { child ->
                        val ic = try {
                            resources.getDrawable(drawableByString("ic_${child.menuFunction!!.toLowerCase()}"))
                        } catch (e: Exception) {
                            resources.getDrawable(R.drawable.ic_marchantpaymentpush_dep)
                        }
                        // These three functions go to the mWallet list; every other profile child
                        // goes to the MySpace list.
                        if (child.menuFunction=="historique"
                                || child.menuFunction=="showAccount"
                                || child.menuFunction=="cashInViaCard")
                            homeManager.myMwalletMenuList?.add(XMySpaceMenu(ic, child.name, child.menuFunction, child.moduleId))
                        else
                            homeManager.mySpaceMenuList?.add(XMySpaceMenu(ic, child.name, child.menuFunction, child.moduleId))
                    }
                }
            }
            // The fixed entries come after the server-provided ones, in this order: default wallet
            // and suspend only when their conditions hold, then language and logout always last.
            if (homeManager.isEnabledDefWallet)
                homeManager.mySpaceMenuList?.add(XMySpaceMenu(resources.getDrawable(R.drawable.ic_accounts), getString(R.string.action_default_account), WALLETDEFAULT_TAG, "0"))
            if (homeManager.hasSuspendedAccount())
                homeManager.mySpaceMenuList?.add(XMySpaceMenu(resources.getDrawable(R.drawable.ic_suspendu), getString(R.string.action_suspend), SUSPEND_TAG, "1"))
            homeManager.mySpaceMenuList?.add(XMySpaceMenu(resources.getDrawable(R.drawable.ic_language), getString(R.string.title_language), LANGUAGE_TAG,"2"))
            homeManager.mySpaceMenuList?.add(XMySpaceMenu(resources.getDrawable(R.drawable.ic_deconexion), getString(R.string.title_logout), LOGOUT_TAG, "0"))
        }
    }

    fun checkDfWalletAlert(phoneNumber: String = "") {
        val customAlert = XUICustomAlert(this, R.layout.alert_default_wallet, true)
        // Without a phone number the dialog may be dismissed by back or outside touch; with one,
        // only its buttons close it.
        customAlert.setCancelable(phoneNumber.isBlank())
        customAlert.dialogView.btnValidate.setOnClickListener {
            setDefaultWallet(true, phoneNumber)
            customAlert.dismiss()
        }
        customAlert.dialogView.btnCancel.setOnClickListener {
            customAlert.dismiss()
        }
        customAlert.show()


    }

    internal fun defaultWalletOTPAlert(referenceNumber: String, phoneNumber: String = ""){
        val customAlert = XUICustomAlert(this, R.layout.alert_authcode_verification, true)
        customAlert.setCancelable(false)
        customAlert.dialogView.btValidate.setOnClickListener {
            // An empty code shows a field error and keeps the dialog open without any request.
            if(customAlert.dialogView.authCodeEdit.text.isBlank()){
                customAlert.dialogView.codeAuthLayout.error = getString(R.string.required_field, getString(R.string.prompt_auth_code))
                return@setOnClickListener
            }
            val authCode = customAlert.dialogView.authCodeEdit.text.toString()
            homeManager.ioScope.launch {
                withContext(Dispatchers.Main) {
                    customAlert.dialogView.btValidate.startAnimation()
                }
                // A blank phone number confirms for the user's own account; otherwise the code is
                // confirmed for the given number.
                val response = if(phoneNumber.isBlank()) homeManager.confirmRegistration(authCode, referenceNumber) else homeManager.confirmRegistrationForOther(phoneNumber, authCode, referenceNumber)
                // "000" is the success code. Only success dismisses the OTP dialog, after the
                // success alert is acknowledged; an error leaves it open for another try.
                when (response.getString("ERROR")) {
                    "000" -> alert.displaySuccess(response.getString("ERROR_DESC")) {
                        customAlert.dismiss()
                    }
                    else -> {
                        alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                    }
                }
                withContext(Dispatchers.Main) {
                    customAlert.dialogView.btValidate.stopAnimation()
                }
            }
        }
        customAlert.dialogView.btnOTPCancel.setOnClickListener {
            customAlert.dismiss()
        }
        customAlert.show()
    }

    private fun init() {
        buildMenuHome()
        buildMenuSpace()
        showDashboard(false)
        // walletReminder lives in the ViewModel, so the reminder dialog is offered at most once
        // per manager even if init runs again.
        if (homeManager.isEnabledDefWalletForAlert)
            if(!homeManager.walletReminder) {
                checkDfWalletAlert()
                homeManager.walletReminder = true
            }

    }


    //Function for back menu button
    private fun parentBack() {
        // Leaving any screen other than MySpace returns to MySpace when the current function set
        // is the profile one, else to the dashboard; leaving MySpace always returns to the
        // dashboard.
        if (XMenuReflection.currentFragment !is MySpaceViewController) {
            if (homeManager.currentFunction.contentEquals(MENU_PROFILE))
                showMySpace()
            else
                showDashboard()
        } else showDashboard()
    }

    private fun setDefaultWallet(userAnswer: Boolean, phoneNumber: String = ""){
        homeManager.ioScope.launch {
            val response = if(phoneNumber.isBlank()) homeManager.setDefaultWallet(userAnswer) else homeManager.setDefaultWalletForOtherCustomer(userAnswer, phoneNumber)
            when (response.getString("ERROR")) {
                "000" -> {
                    withContext(Dispatchers.Main) {
                        // The OTP dialog opens only when the server asks for it and supplies a
                        // reference number. Without the reference, the local profile is updated
                        // directly and success is shown. When showOtpDialog is false nothing is
                        // shown.
                        if(response.getBoolean("showOtpDialog")){
                            if(response.has("referenceNumber"))
                                defaultWalletOTPAlert(response.getString("referenceNumber"), phoneNumber)
                            else {
                                GlobalVariables?.profile?.updateDefaultWallet(userAnswer)
                                alert.displaySuccess(response.getString("ERROR_DESC"))
                            }
                        }
                    }
                    // Set for every "000" response, including when an OTP confirmation is still
                    // pending.
                    GlobalVariables.walletDefault = true
                }
                else -> {
                    alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                }
            }
        }
    }

    //Display the Home Navigation with or without animation
    fun showDashboard(withAnimation: Boolean = true) {
        XMenuReflection().showDashboard(this, withAnimation, false)
    }

    //Function for managing Handler Views for Sub Menu
    fun backPress() {
        // mActionButton's tag holds the index of the visible sub-view. With three views and tag 2,
        // one press hides view 2, shows view 1 and sets tag 1. The next press shows view 0 with
        // tag 0. The press after that finds view 0 visible at index 0 and calls parentBack.
        if (mListView != null && mActionButton != null)
            mListView?.let { it ->
                var i = 0
                it.forEach {
                    if (it.visibility == View.VISIBLE && i <= 0)
                        parentBack()
                    else if (mActionButton?.tag == i){
                        it.visibility=View.INVISIBLE
                        val animation = XAnimation(this)
                        it.startAnimation(animation.slideOut)
                        mListView?.get(i - 1)?.let { previous ->
                            previous.visibility = View.VISIBLE
                            previous.startAnimation(XAnimation(this).slideIn)
                        }
                        mActionButton?.tag = i - 1
                    }
                    i++
                }
            }
        else
            parentBack()
    }

    //Function that verifies if Session is expired
    fun checkIsSessionExpired()
    {
        homeManager.ioScope.launch {
            val res = homeManager.checkIsSessionExpired()
            // Only a "relogin" action that also carries ERROR_DESC triggers the logout; other
            // responses are ignored.
            if(res.has("ERROR_ACTION") && res.getString("ERROR_ACTION") == "relogin" )
                withContext(Dispatchers.Main) {
                    if(res.has("ERROR_DESC")){
                        alert.displayError(res.getString("ERROR"), res.getString("ERROR_DESC")){
                            // Runs after the user dismisses the error alert, so the message is
                            // seen before the logout screen opens.
                            XMenuReflection().showLogoutSession(this@HomeViewController)
                            XUIAlert.isSession = false
                        }
                    }

                }
        }
    }

    //Function to change the View Title
    fun currentTitle(title: String) {
        // setTitle later reads this stored value back into a TextView.
        homeManager.currentTitle = title
    }

    //Function for managing Handler Views for Sub Menu with Back Button
    fun enableBackViews(listView: List<View>?, actionButton: View?) {
        // Passing nulls turns sub-view stepping off, so backPress goes straight to parentBack.
        mListView = listView
        mActionButton = actionButton
    }
    override fun onBackPressed() {
        picker?.close()
        // super.onBackPressed is never called, so back on the dashboard does nothing instead of
        // closing the activity.
        if (XMenuReflection.currentFragment !is MyDashboardViewController )
            backPress()
    }

    //Function that manages OnCreate Action
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_nav_view_controller)
        try {
            // XInitResponse must be a JSON object string; if parsing fails, homeManager is left
            // unassigned.
            val reps = JSONObject(intent.getStringExtra(XInitResponse))
            homeManager = ViewModelProviders.of(this, HomeManager.Factory(reps)).get(HomeManager::class.java)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Menus are built on a fresh start; on recreation the ViewModel keeps the lists
        // already filled, so building again would add duplicates.
        // A recreation (a language change) empties MySpace's and builds them in the new language.
        if (savedInstanceState == null)
            init()
        else {
            homeManager.mySpaceMenuList.clear()
            homeManager.myMwalletMenuList.clear()
            buildMenuSpace()
        }
    }

    override fun onStart() {
        super.onStart()
        // isOnbackground is set only by onStop, so the check runs on returns from background and
        // not on the first start.
        if(isOnbackground) {
            checkIsSessionExpired()
            isOnbackground = false
        }
    }

    override fun onStop() {
        super.onStop()
        isOnbackground = true
    }


    //Function that set the current Title of the View
    fun setTitle(title: TextView) {
        title.text = homeManager.currentTitle
    }

    //Change View by replacing the content frame with the given fragment
    fun showFragment(fragment: Fragment) {

        // Fragments without their own arguments receive the activity's intent extras, including
        // the init response.
        if (fragment.arguments == null)
            fragment.arguments = intent.extras

        // The fragment replaces whatever currently fills R.id.contentFrame.
        val replace = FragmentReplacer(); replace.setFragment(supportFragmentManager, fragment, R.id.contentFrame, mActivity = this)
    }

    //Display MySpace View
    fun showMySpace() {
        XMenuReflection().showMySpace(this, true, false)
    }
}
