/*
 * A PIN-change screen that checks that the current, new and confirmation PIN fields are filled in,
 * then sends all three to PinChangeManager.pinChange on the manager's IO scope. The button
 * animation starts on the main thread before the request and stops after it returns. A result
 * whose "ERROR" value is "000" updates the user profile and shows a success alert. That alert's
 * callback stores the encrypted new PIN in GlobalVariables.password and returns to the parent's
 * space. Any other result shows an error alert.
 */
package ma.iam.xpi.wallet.ui.menu.pinchange

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText
import ma.iam.xpi.wallet.model.XUserLogin
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

class PinChangeViewController : Fragment() {

  /**
   * The ViewModel is scoped to this fragment, so repeated clicks share one manager and its
   * ioScope.
   */
  private val manager: PinChangeManager by lazy { ViewModelProviders.of(this).get(PinChangeManager::class.java) }
  /**
   * Lazy, because the activity is only available once the fragment is attached; the alert is first
   * used after a request completes.
   */
  private val alert by lazy { XUIAlert(activity as Activity) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_pin_change_view_controller, container, false)
  }

  /**
   * The wiring is done here because by now both the inflated view and the hosting activity exist.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    (getParent(this)).setTitle((view!!.findViewById<XUIAutoResizeTextView>(R.id.titleText)))
    view!!.findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        (XMenuReflection()).showMySpace(activity as Activity, true, false)
      }
    })
    view!!.findViewById<XUIButton>(R.id.actionsButton).setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {

        // The three fields are checked in order and only the first blank one is flagged, with its
        // error cleared after ERROR_TIMEOUT_MILLIS. For example, if the current PIN is filled in
        // but the new PIN is blank, only the new-PIN field shows the error, the confirmation field
        // is not checked, and no request is sent.
        if (view!!.findViewById<XUIPasswordOptionsText>(R.id.editCurrentPin).text.isBlank()) {
          view!!.findViewById<XUIPasswordOptionsText>(R.id.editCurrentPin).apply {
            setError(getString(R.string.msg_required))
            postDelayed({
              setError(null)
            }, ERROR_TIMEOUT_MILLIS)
          }
          view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
          return
        }

        if (view!!.findViewById<XUIPasswordOptionsText>(R.id.editNewPin).text.isBlank()) {
          view!!.findViewById<XUIPasswordOptionsText>(R.id.editNewPin).apply {
            setError(getString(R.string.msg_required))
            postDelayed({
              setError(null)
            }, ERROR_TIMEOUT_MILLIS)
          }
          view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
          return
        }

        if (view!!.findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin).text.isBlank()) {
          view!!.findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin).apply {
            setError(getString(R.string.msg_required))
            postDelayed({
              setError(null)
            }, ERROR_TIMEOUT_MILLIS)
          }
          view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
          return
        }

        manager.ioScope.launch {

          // View calls are switched to Dispatchers.Main because this coroutine runs on the
          // manager's IO scope.
          withContext(Dispatchers.Main) {
            view!!.findViewById<XUIButton>(R.id.actionsButton).startAnimation()
          }
          // The confirmation text is passed through unchanged, and this method never compares it
          // with the new PIN.
          val result = manager.pinChange(view!!.findViewById<XUIPasswordOptionsText>(R.id.editCurrentPin).text,
                                         view!!.findViewById<XUIPasswordOptionsText>(R.id.editNewPin).text,
                                         view!!.findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin).text)
          // Only an "ERROR" value of exactly "000" takes the success branch; every other value
          // goes to displayError with the code and description.
          if (result.getString("ERROR") == "000") {
            (XUserLogin.setProfile(result))
            alert.displaySuccess(result.getString("ERROR_DESC")) {
              // Store the new PIN encrypted as the session password
              GlobalVariables.password = XAESEncrypt.encrypt(XAESEncrypt.defaultKey, view!!.findViewById<XUIPasswordOptionsText>(R.id.editNewPin).text)
              ((getParent(this@PinChangeViewController)).showMySpace())
            }
          } else {
            alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
          }
          withContext(Dispatchers.Main) {
            // The safe calls mean a fragment with no view simply skips stopping the animation.
            view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
          }
        }
      }
    })
  }

  companion object {
    /**
     * Takes no arguments, so no Bundle is attached to the new fragment.
     */
    fun newInstance(): PinChangeViewController {
      return PinChangeViewController()
    }
  }
}
