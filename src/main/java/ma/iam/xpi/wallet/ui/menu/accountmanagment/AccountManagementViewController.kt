/*
 * Fragment screen that lists the user's accounts, reloads them on resume and on swipe, and lets
 * the user delete an account, make one the default, or open the add-account screen. Each request
 * runs in the manager's ioScope, and view work switches to Dispatchers.Main through withContext. A
 * response counts as a success only when its "ERROR" field equals "000". Otherwise its error code
 * and description go to the alert. The profile parsed from the account response is stored on the
 * manager and feeds both the list adapter and the total balance.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.collections.toList

import ma.iam.mtcash.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.model.XAccount
import ma.iam.xpi.wallet.model.XProfile
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.accountmanagment.adapter.AccountsRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.accountmanagment.addaccount.AddAccountViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class AccountManagementViewController : Fragment() , AccountsRecyclerAdapter.AccountListener{


    /**
     * Built on first use from the hosting activity, so it must not be touched before the fragment
     * is attached.
     */
    private val alert: XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }

    private val loader: XLoader by lazy {
        XLoader(activity as Activity)
    }


    /**
     * Scoped to this fragment through ViewModelProviders, so the manager and the xProfile stored
     * on it outlive configuration changes.
     */
    private val manager: AccountManagementManager by lazy {
        ViewModelProviders.of(this).get(AccountManagementManager::class.java)
    }
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            ma.iam.mtcash.R.layout.wallet_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the add action does not
        // appear.
        setHasOptionsMenu(true)
        getParent(this).setTitle(view!!.findViewById<XUIAutoResizeTextView>(R.id.titleText))
        view!!.findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            XMenuReflection().showMySpace(activity as Activity, true, false)
        }
        // Pull-to-refresh reuses getAccounts, which also clears the spinner when the request
        // finishes.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            getAccounts()
        }
    }

    /**
     * Turns the refresh spinner on, fetches the account response, and on success rebuilds the list
     * from the parsed profile. The spinner is turned off again on both the success and error
     * paths.
     */
    private fun getAccounts(){
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer) != null) {

                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
                }
            }
            val response = manager.userAccount
            // "000" is the success code, and every other value takes the error branch.
            if (response.getString("ERROR") == "000") {
                // Stored on the manager so that showTotalBalance reads the same profile as the
                // adapter.
                manager.xProfile = XProfile.setProfile(response)
                withContext(Dispatchers.Main) {
                    if (view?.findViewById<XUIRecyclerView>(R.id.recyclerWallet) != null) {
                        // A new layout manager and adapter are built on every successful load
                        // rather than updating the existing ones.
                        view!!.findViewById<XUIRecyclerView>(R.id.recyclerWallet).layoutManager = LinearLayoutManager(
                            activity
                        )
                        view!!.findViewById<XUIRecyclerView>(R.id.recyclerWallet).adapter =
                            AccountsRecyclerAdapter(
                                this@AccountManagementViewController,
                                manager.xProfile.entity?.cardsArray!!.toList())
                        view!!.findViewById<XUIRecyclerView>(R.id.recyclerWallet).setEmptyView(view!!.findViewById<ConstraintLayout>(R.id.viewEmpty))
                        // Called only after a successful load, so the balance view stays hidden
                        // until the first one.
                        showTotalBalance()
                    }
                }
            } else {
                // On failure the list and balance keep whatever they last showed.
                alert.displayError(response.getString("ERROR"), response.getString(
                    "ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {

                if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer) != null) {

                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                }
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(ma.iam.mtcash.R.menu.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Opens the add screen, and the item is still passed to super, whose result is returned.
        if (item?.itemId == ma.iam.mtcash.R.id.action_add) goToAddWallet()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here also shows an account added on the add screen once the user comes back.
        getAccounts()

    }


    /**
     * Formats the profile's totalBalance into text_dash_balance and reveals the balance block. It
     * requires the fragment's view to exist.
     */
    @SuppressLint("SetTextI18n")
    private fun showTotalBalance() {

        view!!.findViewById<TextView>(R.id.textTotalBalance).text = getString(
            ma.iam.mtcash.R.string.text_dash_balance, manager.xProfile.entity?.totalBalance)
        view!!.findViewById<ConstraintLayout>(R.id.viewTotalBalance).visibility = View.VISIBLE
    }





    /**
     * The loader is started before the delete request and ended after it, on both the success and
     * error paths. The row is already gone from the list, so a refused delete fetches the list again.
     */
    override fun onRemove(xAccount: XAccount) {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                loader.start(true)
            }

            val response = manager.deleteAccount(xAccount)
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(response.getString("ERROR_DESC"))

            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                getAccounts()
            }
            withContext(Dispatchers.Main) {
                loader.end()
            }
        }
    }

    /**
     * Same loader and alert sequence as onRemove, but the list is not reloaded on either path, so
     * the default marker changes only on the next swipe or resume.
     */
    override fun onFavorite(xAccount: XAccount) {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                loader.start(true)
            }
            val response = manager.changeDefaultAccount(xAccount)
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(response.getString("ERROR_DESC"))
            } else {
                alert.displayError(response.getString("ERROR"), response.getString(
                    "ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                loader.end()
            }
        }
    }

    private fun goToAddWallet(){
        startActivity(Intent(activity, AddAccountViewController::class.java))
        // Called right after startActivity so the slide animation applies to that transition.
        activity?.overridePendingTransition(ma.iam.mtcash.R.anim.slide_in_right, ma.iam.mtcash.R.anim.slide_out_left)

    }
    companion object {
        /**
         * Creates the fragment with no arguments, and all its data comes from the manager once it
         * is shown.
         */
        fun newInstance(): AccountManagementViewController {
            return AccountManagementViewController()
        }
    }

}
