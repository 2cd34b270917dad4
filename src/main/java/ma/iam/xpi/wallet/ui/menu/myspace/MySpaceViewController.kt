/*
 * A fragment that shows the parent activity's mySpaceMenuList and myMWalletMenuList in two
 * RecyclerViews that share one click handler. Three tags are handled here. Every other tag first
 * sets the title and GlobalVariables.moduleId, then is run by name through
 * XMenuReflection.executeMethod. Suspending the account ends in the logout session, and changing
 * the language recreates the activity, so both leave this screen.
 */
package ma.iam.xpi.wallet.ui.menu.myspace

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.my_space_view_controller_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.changeLocalLanguage
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelper
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.LANGUAGE_TAG
import ma.iam.xpi.wallet.lib.internal.common.MENU_PROFILE
import ma.iam.xpi.wallet.lib.internal.common.SUSPEND_TAG
import ma.iam.xpi.wallet.lib.internal.common.WALLETDEFAULT_TAG
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.main.MyApplication
import ma.iam.xpi.wallet.model.XMySpaceMenu
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.myspace.adapter.MySpaceRecyclerAdapter
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

/**
 * My space: the profile menu and the wallet menu built by HomeViewController, plus the fixed
 * entries (default wallet, suspend, language, logout).
 */
class MySpaceViewController : Fragment() {

    companion object {
        fun newInstance(): MySpaceViewController =
                MySpaceViewController()
    }

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var manager: MySpaceManager
    /**
     * Both helpers are built on first use and cast the activity, so they need the fragment to be
     * attached.
     */
    private val alert by lazy { XUIAlert(activity as Activity) }
    private val loader by lazy { XLoader(activity as Activity) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.my_space_view_controller_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The manager must exist before the name line below reads its xProfile.
        manager = ViewModelProviders.of(this).get(MySpaceManager::class.java)
        // Screens opened from here come back here (HomeViewController.parentBack).
        getParent().homeManager.currentFunction = MENU_PROFILE
        view!!.titleText.text = getString(R.string.title_myspace)
        view!!.imageBackHome.setOnClickListener { getParent().showDashboard() }
        // A missing profile or name part is shown as an empty string, never as "null".
        view!!.textFullName.text = getString(R.string.text_myspace_name,
                manager.xProfile?.firstName ?: "", manager.xProfile?.lastName ?: "")

        val onClickMenuItem = object : MySpaceRecyclerAdapter.OnClickMenuItem {
            override fun onClick(menu: XMySpaceMenu, pos: Int) {
                onMenuClicked(menu)
            }
        }
        view!!.recyclerProfile.layoutManager = LinearLayoutManager(activity)
        // Both lists use the same handler; the position it receives is ignored.
        view!!.recyclerProfile.adapter = MySpaceRecyclerAdapter(getParent().mySpaceMenuList, onClickMenuItem)
        view!!.recyclerWallet.layoutManager = LinearLayoutManager(activity)
        view!!.recyclerWallet.adapter = MySpaceRecyclerAdapter(getParent().myMWalletMenuList, onClickMenuItem)
    }

    // The three fixed entries without a menu method are handled here; every other tag is a menu
    // function of XMenuReflection (logout included).
    private fun onMenuClicked(menu: XMySpaceMenu) {
        when (menu.tag) {
            WALLETDEFAULT_TAG -> getParent().checkDfWalletAlert()
            SUSPEND_TAG -> suspendMyAccount()
            LANGUAGE_TAG -> chooseLanguage()
            else -> {
                // The title and module id are set before the call, so they are already in place
                // when the method named by the tag runs.
                getParent().currentTitle(menu.title)
                GlobalVariables.moduleId = menu.moduleId
                XMenuReflection().executeMethod(activity as Activity, menu.tag)
            }
        }
    }

    private fun suspendMyAccount() {
        // The request is only sent after the user accepts the confirmation.
        alert.displayConfirmationAlert(getString(R.string.msg_confirm_suspend)) {
            manager.ioScope.launch {
                withContext(Dispatchers.Main) { loader.start(true) }
                // The phone number sent is the logged-in one from GlobalVariables, not one typed
                // on this screen.
                val result = manager.suspendMyAccount(GlobalVariables.loggedPhoneNumber)
                // The loader is stopped before the result is checked, so the alert appears without
                // it.
                withContext(Dispatchers.Main) { loader.end() }
                // A suspended account can do nothing more, so the session is closed after the
                // success message.
                if (result.getString("ERROR") == "000") {
                    alert.displaySuccess(result.getString("ERROR_DESC")) {
                        XMenuReflection().showLogoutSession(activity)
                    }
                } else {
                    alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
                }
            }
        }
    }

    private fun chooseLanguage() {
        // language_codes and language_names are matched by position. The clicked index picks the
        // code at the same place, so the two arrays must keep the same length and order.
        val codes = resources.getStringArray(R.array.language_codes)
        AlertDialog.Builder(activity as Activity)
                .setTitle(R.string.title_language)
                .setItems(R.array.language_names) { dialog, which ->
                    dialog.dismiss()
                    // The code is stored in the application, applied to the locale through
                    // LocaleHelper and passed to changeLocalLanguage. Recreating the activity then
                    // reloads its resources in the new language and rebuilds this fragment.
                    MyApplication.setLanguage(codes[which])
                    LocaleHelper.setLocale(activity as Activity, Locale(codes[which]))
                    activity?.changeLocalLanguage(codes[which])
                    activity?.recreate()
                }
                .show()
    }
}
