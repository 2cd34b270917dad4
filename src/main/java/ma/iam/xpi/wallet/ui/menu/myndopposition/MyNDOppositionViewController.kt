/*
 * Shows a screen with one action button; after the user confirms, it calls the manager's
 * sendOpposition and reports the outcome in an alert. The layout is inflated in onCreateView, then
 * onActivityCreated gets the manager and alert and wires the button, and the button animates from
 * confirmation until the request finishes.
 */
package ma.iam.xpi.wallet.ui.menu.myndopposition

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton

class MyNDOppositionViewController : Fragment() {

    companion object {
        fun newInstance() =
            MyNDOppositionViewController()
    }

    internal lateinit var alert: XUIAlert
    lateinit var manager : MyNDOppositionManager

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same manager instance is kept across configuration
        // changes.
        manager = ViewModelProviders.of(this).get(MyNDOppositionManager::class.java)
        alert = XUIAlert(activity as Activity)
        // view!! relies on onCreateView having returned the inflated layout before this runs.
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            val msg = getString(R.string.msg_confirmation)
            alert.displayConfirmationAlert(msg, {}) {
                view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
                manager.ioScope.launch {
                    val result = manager.sendOpposition()
                    // Only the code "000" counts as success; any other value shows the code and
                    // description as an error.
                    if (result.getString("ERROR") == "000") {
                        alert.displaySuccess(result.getString("ERROR_DESC")) {
                            activity?.finish()
                        }
                    } else {
                        alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
                    }
                    // Switches to the main thread for the UI update, and the safe calls skip it if
                    // the view is gone by then.
                    withContext(Dispatchers.Main) {
                        view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.my_ndopposition_view_controller_fragment, container, false)
    }

}
