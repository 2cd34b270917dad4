/*
 * Asks the manager for an auth code for the typed phone number and, when the result's ERROR is
 * "000", moves the form on to the code-entry step; any other code is shown through the alert. As a
 * suspend extension it uses the controller's manager, alert and view, and moves all view changes
 * onto the main dispatcher.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.requireView

internal suspend fun CreateEntityViewcontroller.verifyPhoneNumberRequest() {

    val authCodeResult = manager.getAuthCode(requireView().findViewById<EditText>(R.id.editPhoneNumber).text.toString())
    if (authCodeResult.getString("ERROR") == "000") {

        withContext(Dispatchers.Main) {
            // The request can finish after the view is gone, so the screen switch is skipped then.
            if (view == null) return@withContext
            hideForm()
            showAuthCode()
            requireView().findViewById<ConstraintLayout>(R.id.EntityView).visibility = View.VISIBLE
            requireView().findViewById<XUIButton>(R.id.actionsButton).text = getString(R.string.action_next)
            // The tag records which step the action button is now in.
            requireView().findViewById<XUIButton>(R.id.actionsButton).tag = OTP_AUTH
        }
    } else {
        alert.displayError(authCodeResult.getString("ERROR"), authCodeResult.getString("ERROR_DESC"))
    }
    // Runs after both outcomes, so the button's loading animation stops either way.
    withContext(Dispatchers.Main) {
        view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
    }
}
