/*
 * Lists the users of an entity and lets the operator add a user, or suspend, reactivate or reset
 * the password of a listed one. Each time the fragment resumes, it reloads the list through
 * UserManagementManager on that manager's ioScope, switching to the main thread for the loader and
 * the view updates. Row actions come back through the OnClickListener callbacks and follow one
 * pattern: confirm, send the request, report the result, end the loader. Every reply is a JSON
 * object whose "ERROR" field is "000" on success; any other code is shown with its "ERROR_DESC".
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.usermanagement.adapter.UserRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.usermanagement.listener.OnClickListener
import ma.iam.xpi.wallet.ui.menu.usermanagement.userdetail.UserDetailViewController
import ma.iam.xpi.wallet.lib.requireView

class UserManagementViewController : Fragment(), OnClickListener {
    companion object {
        fun newInstance() =
            UserManagementViewController()
    }

    /**
     * Scoped to this fragment by ViewModelProviders, so the same manager and its userList outlive
     * a configuration change.
     */
    private val manager : UserManagementManager by lazy {
        ViewModelProviders.of(this)[UserManagementManager::class.java]
    }
    /**
     * Casts activity, so the first use must come while the fragment is attached.
     */
    private val alert : XUIAlert by lazy {
        XUIAlert(activity as Activity)
    }
    private val loader : XLoader by lazy {
        XLoader(activity as Activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_management_view_controller_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // onActivityCreated runs after onCreateView, so view is already inflated here.
        getParent(this).setTitle(view!!.findViewById<android.widget.TextView>(R.id.titleText))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        // The add action is offered only when isAgentPrincipal() returns false.
        if (!manager.isAgentPrincipal())
            inflater?.inflate(R.menu.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_add)
            goToAddUser()
        // Returns true for every item, so no menu event is passed on to others.
        return true
    }

    override fun onResume() {
        super.onResume()

        // Reloading on resume makes a user created in UserDetailViewController appear on return.
        getEntityUsers()
    }

    // Loads the users of the entity and fills the list, showing the empty view when there are none
    private fun getEntityUsers(){
        manager.ioScope.launch {
            withContext(Main){
                loader.start(true)
            }
            val json = manager.getEntityUser()
            // On "000" the list is rebuilt; any other code shows the error and leaves the old list
            // in place.
            if (json.getString("ERROR") == "000"){

                manager.userList = UserRecyclerAdapter.XProfile.getListUser(json)

                withContext(Main){
                    // The request may end after the view is destroyed; this skips the list update
                    // but still reaches loader.end below.
                    if (view == null) return@withContext
                    val recycler = requireView().findViewById<XUIRecyclerView>(R.id.userRecycler)
                    recycler.layoutManager = LinearLayoutManager(activity)
                    recycler.adapter = UserRecyclerAdapter(manager.userList,activity as Activity,this@UserManagementViewController)
                    // Shows viewEmpty instead of the list when userList has no entries.
                    requireView().findViewById<XUIRecyclerView>(R.id.userRecycler).setEmptyView(requireView().findViewById<ConstraintLayout>(R.id.viewEmpty))
                }
            }
            else alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))

            // Runs on both the success and error paths, so the loader started above is always
            // closed.
            withContext(Main){
                loader.end()
            }
        }

    }

    private fun goToAddUser() {
        val intent = Intent(context, UserDetailViewController::class.java)
        startActivity(intent)
        // Must follow startActivity to apply the slide animation to that transition.
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    override fun onSuspension(user: UserRecyclerAdapter.XProfile) {
        // The "no" choice does nothing. On "yes", the loader starts before the request, and
        // userName!! throws if the profile has no user name.
        alert.displayConfirmationAlert(no = {}, yes = {
            loader.start(true)
            manager.ioScope.launch {
                val json = manager.suspendUser(user.userName!!)

                if (json.getString("ERROR") == "000"){
                    alert.displaySuccess()
                }
                else alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))

                withContext(Main){
                    loader.end()
                }
            }
        })
    }

    /**
     * Same flow as onSuspension, but calls reactivateUser.
     */
    override fun onReactive(user: UserRecyclerAdapter.XProfile) {
        alert.displayConfirmationAlert(no = {}, yes = {
            loader.start(true)
            manager.ioScope.launch {
                val json = manager.reactivateUser(user.userName!!)

                if (json.getString("ERROR") == "000"){
                    alert.displaySuccess()
                }
                else alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))

                withContext(Main){
                    loader.end()
                }
            }
        })
    }

    /**
     * Same flow as onSuspension, but calls resetPassword.
     */
    override fun onResetPassword(user: UserRecyclerAdapter.XProfile) {
        alert.displayConfirmationAlert(no = {}, yes = {
            loader.start(true)
            manager.ioScope.launch {
                val json = manager.resetPassword(user.userName!!)

                if (json.getString("ERROR") == "000"){
                    alert.displaySuccess()
                }
                else alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))

                withContext(Main){
                    loader.end()
                }
            }
        })
    }
}
