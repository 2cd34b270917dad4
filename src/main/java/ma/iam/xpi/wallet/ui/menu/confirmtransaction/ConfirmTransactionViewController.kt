/*
 * Shows one pending transaction request and lets the user accept or refuse it. Once the activity
 * exists, getTransactionRequest polls the manager on its ioScope until a response with ERROR "000"
 * carries a transactionRequest. showConfirmation then fills the views on the main thread and
 * stores transactionRequestId. The accept and cancel buttons send that id to the manager. Success
 * shows ERROR_DESC with a callback that opens the dashboard, and failure shows the code and
 * description.
 */
package ma.iam.xpi.wallet.ui.menu.confirmtransaction

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.requireView
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import org.json.JSONObject

class ConfirmTransactionViewController : Fragment() {

    /**
     * Set only in showConfirmation, so doAccept and doRefuse depend on a request having been
     * displayed first.
     */
    private lateinit var transactionID: String

    /**
     * ViewModelProviders.of(this) scopes the manager to this fragment.
     */
    internal val manager : ConfirmTransactionManager by lazy {
        ViewModelProviders.of(this).get(ConfirmTransactionManager::class.java)
    }

    internal val alert : XUIAlert by lazy {
        // Created lazily, so the activity cast happens at first use and needs the fragment to be
        // attached.
        XUIAlert(activity as Activity)
    }

    companion object {
        fun newInstance() = ConfirmTransactionViewController()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.confirm_transaction_view_controller_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getParent().setTitle(requireView().findViewById<XUIAutoResizeTextView>(R.id.titleText))
        requireView().findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener { getParent().backPress() }
        // The catch covers only launching; failures inside the coroutine are handled there.
        try {
            getTransactionRequest()
        } catch (e : Exception) {
            alert.displayError()
        }
        requireView().findViewById<XUIButton>(R.id.btnAccept).setOnClickListener {
            doAccept()
        }
        requireView().findViewById<XUIButton>(R.id.btnCancel).setOnClickListener {
            doRefuse()
        }

    }

    private fun doAccept() {
        // Started on the click's main thread; stopped in a Main context once the response arrives.
        requireView().findViewById<XUIButton>(R.id.btnAccept).startAnimation()
        manager.ioScope.launch {
            val response = manager.acceptTransactionRequest(transactionID)
            // "000" in ERROR is the success code; any other code goes to the error alert.
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(response.getString("ERROR_DESC")) {
                    val x = XMenuReflection()
                    x.showDashboard(activity as Activity)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                // view can be null if the fragment was destroyed during the request, and then the
                // stop is skipped.
                view?.findViewById<XUIButton>(R.id.btnAccept)?.stopAnimation()
            }
        }
    }

    private fun doRefuse() {
        manager.ioScope.launch {
            // The coroutine runs on ioScope, so the animation start is switched to Main.
            withContext(Dispatchers.Main) {
                requireView().findViewById<XUIButton>(R.id.btnCancel).startAnimation()
            }
            val response = manager.refuseTransactionRequest(transactionID)
            if (response.getString("ERROR") == "000") {
                alert.displaySuccess(response.getString("ERROR_DESC")) {
                    val x = XMenuReflection()
                    x.showDashboard(activity as Activity)
                }
            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.btnCancel)?.stopAnimation()
            }
        }
    }

    /**
     * A non-"000" ERROR ends polling without any message, while an exception shows the generic
     * error.
     */
    internal fun getTransactionRequest() {
        manager.ioScope.launch {
            try {
            withContext(Dispatchers.Main) {
                showProgress()
            }
            val tr = manager.getLastTransaction()
            if (tr.getString("ERROR") == "000") {
                // optString yields an empty string for a missing key, so both an absent and an
                // empty request mean keep polling.
                if (tr.optString("transactionRequest").isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        // Leaves without touching views if the fragment's view is gone.
                        if (view == null) return@withContext
                        val transaction = tr.getJSONObject("transactionRequest")
                        showConfirmation(transaction)
                        hideProgress()
                    }
                } else {
                    // No pending request yet: poll again after 10 seconds
                    Thread.sleep(10000)
                    // Each retry launches a new coroutine rather than looping inside this one.
                    getTransactionRequest()
                }
            }
            } catch (e : Exception) {
                withContext(Dispatchers.Main) {
                    alert.displayError()
                }
            }
        }
    }

    internal fun showProgress() {
        requireView().findViewById<ConstraintLayout>(R.id.viewLoader).visibility = View.VISIBLE
    }

    internal fun hideProgress() {
        // INVISIBLE keeps the loader's layout space.
        requireView().findViewById<ConstraintLayout>(R.id.viewLoader).visibility = View.INVISIBLE
    }

    @SuppressLint("SetTextI18n")
    internal fun showConfirmation(transaction : JSONObject) {
        // Missing operationType or wording leaves both labels as they were, without stopping the
        // remaining fields.
        try {
            val optTransaction = transaction.getString("operationType")
            requireView().findViewById<TextView>(R.id.textOperation).text = transaction.getString("wording")
            // A lowercase "cot" anywhere in operationType labels the party as agent, for example
            // "COT_PAY", and anything else labels it as merchant.
            requireView().findViewById<TextView>(R.id.textName).text = if (optTransaction.toLowerCase().contains("cot")) getString(R.string.text_agent) else getString(R.string.text_merchant)
        } catch (e: Exception) { }
        requireView().findViewById<TextView>(R.id.textMerchant).text = transaction.getString("merchName")
        requireView().findViewById<TextView>(R.id.textDate).text = transaction.getString("requestDate")
        // For example, amount "150" is shown as "150 " followed by the currency string.
        requireView().findViewById<TextView>(R.id.textAmount).text = transaction.getString("amount") + " " + getString(R.string.text_currency)
        transactionID = transaction.getString("transactionRequestId")
        // Made visible only after every field is set; a missing key earlier throws to
        // getTransactionRequest's catch and keeps it hidden.
        requireView().findViewById<ConstraintLayout>(R.id.viewRequest).visibility = View.VISIBLE
    }

}
