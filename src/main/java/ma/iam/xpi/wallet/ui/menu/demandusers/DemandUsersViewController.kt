/*
 * Shows pending user approval requests in a list and lets the user accept or refuse each one.
 * Loading and both actions run on the DemandUsersManager view model's IO scope and switch to the
 * main thread to update views. Row taps come back through OnClickListener. Accept and refuse ask
 * for confirmation first and reload the list once the backend reports success. The add-user
 * button's animation marks each request in flight.
 */
package ma.iam.xpi.wallet.ui.menu.demandusers

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.menu.demandusers.adapter.UserRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.demandusers.listener.OnClickListener

class DemandUsersViewController : Fragment(), OnClickListener {
    /**
     * Obtained through ViewModelProviders, so it outlives configuration changes; it keeps the
     * loaded userList and the IO scope.
     */
    private val manager by lazy { ViewModelProviders.of(this).get(DemandUsersManager::class.java) }
    private val alert by lazy { XUIAlert(activity as Activity) }

    internal fun getDemands() {
        manager.ioScope.launch {
            // Runs on Main because the coroutine runs on the IO scope. The !! relies on the view
            // existing, which holds when the call comes from onActivityCreated.
            withContext(Dispatchers.Main) { view!!.findViewById<XUIButton>(R.id.addUserButton).startAnimation() }
            val response = manager.getEntityUserForApprouval()
            // "000" is the success code of the backend
            if (response.getString("ERROR") == "000") {
                manager.userList = UserRecyclerAdapter.XProfile.getListUser(response)
                withContext(Dispatchers.Main) {
                    view?.findViewById<RecyclerView>(R.id.userRecycler)?.apply {
                        layoutManager = GridLayoutManager(activity, 1)
                        // Passing this fragment as the listener routes row taps to onAccept and
                        // onRefuse.
                        adapter = UserRecyclerAdapter(manager.userList, activity as Activity, this@DemandUsersViewController)
                    }
                }
            } else
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            // Runs after either branch, so the animation stops on success and on error. It uses
            // view? because the fragment may have lost its view during the request.
            withContext(Dispatchers.Main) { view?.findViewById<XUIButton>(R.id.addUserButton)?.stopAnimation() }
        }
    }

    override fun onAccept(user: UserRecyclerAdapter.XProfile) {
        alert.displayConfirmationAlert(no = {}, yes = {
            view!!.findViewById<XUIButton>(R.id.addUserButton).startAnimation()
            manager.ioScope.launch {
                // Requires the row's publicUserId to be non-null; a null id throws here.
                val response = manager.acceptUserRequest(user.publicUserId!!)
                if (response.getString("ERROR") == "000")
                    // On success, the alert's callback reloads the whole list with getDemands, so
                    // the accepted row disappears only if the backend no longer returns it.
                    alert.displaySuccess { getDemands() }
                else
                    alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                withContext(Dispatchers.Main) { view?.findViewById<XUIButton>(R.id.addUserButton)?.stopAnimation() }
            }
        })
    }

    /**
     * Same flow as onAccept, but it sends rejectUserRequest.
     */
    override fun onRefuse(user: UserRecyclerAdapter.XProfile) {
        alert.displayConfirmationAlert(no = {}, yes = {
            view!!.findViewById<XUIButton>(R.id.addUserButton).startAnimation()
            manager.ioScope.launch {
                val response = manager.rejectUserRequest(user.publicUserId!!)
                if (response.getString("ERROR") == "000")
                    alert.displaySuccess { getDemands() }
                else
                    alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
                withContext(Dispatchers.Main) { view?.findViewById<XUIButton>(R.id.addUserButton)?.stopAnimation() }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Triggers the first load; onCreateView has already inflated the view by this point.
        getDemands()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.demand_users_view_controller_fragment, container, false)
    }

    companion object {
        fun newInstance() = DemandUsersViewController()
    }
}
