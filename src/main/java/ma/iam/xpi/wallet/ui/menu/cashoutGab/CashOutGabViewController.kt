/*
 * Runs a cash-out screen: the user enters a phone number and an amount, and the request is sent
 * through a fragment-scoped manager. The QR icon opens a scanner activity. A successful scan fills
 * both fields and stores a tlv string on the manager. Pressing the action button checks that a
 * phone number is present, then asks for confirmation twice, first through the parent and then
 * through an info alert, before doCashOut sends the request. The reply is read from the returned
 * JSON's ERROR and ERROR_DESC fields.
 */
package ma.iam.xpi.wallet.ui.menu.cashoutGab

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.cash_out_gab_view_controller.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.cashout.CashOutGabManager
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class CashOutGabViewController : Fragment() {
    /**
     * Created on first access; ViewModelProviders ties the manager to this fragment, so it
     * survives configuration changes.
     */
    internal val manager: CashOutGabManager by lazy {
        ViewModelProviders.of(this).get(CashOutGabManager::class.java)
    }
    // Request code used when launching the QR code scanner
    val SCANNER = 1
    internal val alert: XUIAlert by lazy { XUIAlert(activity as Activity) }

    /**
     * Runs cashOutAccount on the manager's ioScope. An ERROR value of "000" counts as success, and
     * dismissing the success alert opens the dashboard; any other code shows ERROR and ERROR_DESC
     * as an error.
     */
    internal fun doCashOut() {
        actionsButton.startAnimation()
        manager.ioScope.launch {
            val json = manager.cashOutAccount(editPhoneNumber.text.toString(), editAmount.text.toString())
            if(json.getString("ERROR") == "000"){
                alert.displaySuccess(json.getString("ERROR_DESC")){
                    val reflection = XMenuReflection()
                    reflection.showDashboard(activity as Activity)
                }
            }else{
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            // The animation is stopped on the main dispatcher because views must be touched from
            // the main thread.
            val tmpScope = Dispatchers.Main
            withContext(tmpScope){
                actionsButton.stopAnimation()
            }
        }
    }

    private fun showQRCodeScanner(){
        val intent = Intent(activity, QRCodeScannerViewController::class.java)
        startActivityForResult(intent, SCANNER)
    }

    companion object {
        fun newInstance(): CashOutGabViewController {
            return CashOutGabViewController()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val parent = getParent(this)
        parent.setTitle(titleText)

        imageBackHome.setOnClickListener {
            getParent(this).backPress()
        }

        imageQRCode.setOnClickListener{
            showQRCodeScanner()
        }

        actionsButton.setOnClickListener { view ->
            if(editPhoneNumber.text.isNullOrBlank()){
                // A blank phone number sets a required-field error on the card and clears it after
                // ERROR_TIMEOUT_MILLIS; the amount field is not checked here.
                cardViewPhone.apply {
                    error = getString(R.string.required_field, getString(R.string.prompt_phone_number))
                    postDelayed({
                        error = null
                    }, ERROR_TIMEOUT_MILLIS)
                }
                actionsButton.stopAnimation()
            }else{
                getParent(this).showConfirmTransaction {
                    alert.displayInfo(message = getString(R.string.desc_confirm_trx)) {
                        doCashOut()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only RESULT_OK is handled, and requestCode is not compared with SCANNER.
        when(resultCode){
            Activity.RESULT_OK -> {
                editPhoneNumber.setText(intent!!.getStringExtra("phoneNumber"))
                editAmount.setText(intent.getStringExtra("amount"))
                manager.mTlv = intent.getStringExtra("tlv")
            }
        }
    }


    /**
     * The layout is inflated without being attached; the synthetic view references used in
     * onActivityCreated need this view to exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cash_out_gab_view_controller, container, false)
    }
}
