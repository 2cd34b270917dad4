/*
 * A screen that collects a phone number and an amount, checks them, asks for confirmation and then
 * sends a merchant pull payment through PayMerchantPullManager. A QR code scan can fill both
 * fields: onActivityResult copies the returned values into the fields and stores a tlv string on
 * the manager. The click handlers set up in onActivityCreated lead to doMerchantPull, which runs
 * the request on the manager's ioScope and reports the outcome with XUIAlert.
 */
package ma.iam.xpi.wallet.ui.menu.paymerchantpull

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.pay_merchant_pull_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.isValidPhoneNumber
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeScannerViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class PayMerchantPullViewController : Fragment() {
  /**
   * SCANNER is the request code sent with the scanner intent. BENEFICIARY and PHONE_CONTACT are
   * only exposed through the getters below.
   */
  private val SCANNER = 1
  private val BENEFICIARY = 2
  private val PHONE_CONTACT = 3

  /**
   * Fetched through ViewModelProviders with this fragment as owner, so each fragment instance gets
   * its own manager.
   */
  internal val manager by lazy {
    ViewModelProviders.of(this).get(PayMerchantPullManager::class.java)
  }

  internal val alert by lazy {
    XUIAlert(activity as Activity)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.pay_merchant_pull_view_controller_fragment, container, false)
  }

  internal fun doMerchantPull() {
    actionsButton.startAnimation()

    manager.ioScope.launch {
      // The fields are read when the coroutine runs, which is after the user has confirmed.
      val phone = editPhoneNumber.text.toString()
      val amount = editAmount.text.toString()

      val result = manager.pullPaymentMerchant(phone, amount)

      // An ERROR code of "000" means success: the shared profile balance is updated and the
      // dashboard opens when the alert is dismissed. Any other code is shown together with its
      // description.
      if (result.getString("ERROR")=="000") {
        GlobalVariables.profile?.updateBalance(result)

        alert.displaySuccess(result.getString("ERROR_DESC")) { XMenuReflection().showDashboard(activity as Activity) }
      } else {
        alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
      }

      // The animation is stopped on the main dispatcher because it is a view update. This runs
      // after either outcome.
      withContext(Dispatchers.Main) {
        actionsButton.stopAnimation()
      }
    }
  }

  private fun showQRCodeScanner() {
    startActivityForResult(Intent(activity, QRCodeScannerViewController::class.java), SCANNER)
  }

  fun getBENEFICIARY(): Int {
    return BENEFICIARY
  }

  fun getPHONE_CONTACT(): Int {
    return PHONE_CONTACT
  }

  fun getSCANNER(): Int {
    return SCANNER
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    getParent().setTitle(titleText)

    // Back
    imageBackHome.setOnClickListener {
      getParent().backPress()
    }

    imageQRCode.setOnClickListener {
      showQRCodeScanner()
    }

    actionsButton.setOnClickListener {
      // The checks run in order: phone blank, phone format, amount blank, then amount value. Only
      // the first failure is shown. Its card error clears after ERROR_TIMEOUT_MILLIS, and the
      // button animation stops.
      if (editPhoneNumber.text == null || editPhoneNumber.text!!.isBlank()) {
        cardViewPhone.apply {
          error = getString(R.string.invalid_phone)
          postDelayed({run {
            error = null
          }}, ERROR_TIMEOUT_MILLIS)
        }
        actionsButton.stopAnimation()
        return@setOnClickListener
      }

      if (!editPhoneNumber.isValidPhoneNumber()) {
        cardViewPhone.apply {
          error = getString(R.string.invalid_phone)
          postDelayed({run {
            error = null
          }}, ERROR_TIMEOUT_MILLIS)
        }
        actionsButton.stopAnimation()
        return@setOnClickListener
      }

      if (editAmount.text == null || editAmount.text!!.isBlank()) {
        cardView911.apply {
          error = getString(R.string.required_field, getString(R.string.prompt_amount))
          postDelayed({run {
            error = null
          }}, ERROR_TIMEOUT_MILLIS)
        }
        actionsButton.stopAnimation()
        return@setOnClickListener
      }

      // Non-numeric text such as "1,5" is refused like zero; zero and negative
      // amounts are refused, so "0.0" fails and "0.01" passes.
      if ((editAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
        cardView911.apply {
          error = getString(R.string.invalid_amount)
          postDelayed({run {
            error = null
          }}, ERROR_TIMEOUT_MILLIS)
        }
        actionsButton.stopAnimation()
        return@setOnClickListener

      }

      // The payment starts only after two confirmations: the parent's confirm step, then the info
      // alert's callback.
      getParent().showConfirmTransaction {
        alert.displayInfo(null, getString(R.string.desc_confirm_trx)) {
          doMerchantPull()
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    // requestCode is not checked, so any RESULT_OK result fills the fields from the phoneNumber,
    // amount and tlv extras.
    if (Activity.RESULT_OK == resultCode) {
      editPhoneNumber.setText(intent!!.getStringExtra("phoneNumber"))
      editAmount.setText(intent.getStringExtra("amount"))
      manager.mTlv = intent.getStringExtra("tlv")
    }
  }

  companion object {
    /**
     * Takes no arguments. All state comes from the manager and from the views.
     */
    fun newInstance(): PayMerchantPullViewController{
      return PayMerchantPullViewController()
    }
  }
}
