/*
 * Shows a supplier payment form. Tapping the action button starts the button's animation. A
 * coroutine in the manager's ioScope then reads the code and amount fields and passes both strings
 * to payFournisseur. If the returned ERROR value is anything other than "000", it shows ERROR and
 * ERROR_DESC in an alert, then stops the animation on the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.payfournisseurprestation

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayFournisseurViewController : Fragment() {

    private lateinit var alert: XUIAlert

    companion object {
        fun newInstance() = PayFournisseurViewController()
    }

    /**
     * Comes from ViewModelProviders scoped to this fragment, so the same manager is reused across
     * configuration changes.
     */
    private lateinit var manager: PayFournisseurManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false so the fragment, not the inflater, attaches the view to the container.
        return inflater.inflate(R.layout.pay_fournisseur_view_controller_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both lateinit fields are set here before the listener exists, so a click never reaches
        // them uninitialised.
        manager = ViewModelProviders.of(this).get(PayFournisseurManager::class.java)
        alert = XUIAlert(activity as Activity)
        // The button is skipped if the fragment's view is gone when the coroutine resumes.
        view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener { _ ->
            view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
            manager.ioScope.launch {
                val code = view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString()
                val amount = view!!.findViewById<EditText>(R.id.editAmount).text.toString()
                val ret = manager.payFournisseur(code, amount)
                // Only "000" counts as success.
                if(ret.getString("ERROR") != "000") {
                    alert.displayError(ret.getString("ERROR"), ret.getString("ERROR_DESC"))
                }
                // The button animation has to be stopped on the UI thread
                withContext(Dispatchers.Main) {
                    view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
                }
            }
        }
    }
}
