/*
 * Runs one payment request for several screens. Loading starts on the caller's thread, the request
 * runs inside scope, and the reply's ERROR code picks the path.
 */
package ma.iam.xpi.wallet.ui.menu

import android.app.Activity
import android.support.v4.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection
import org.json.JSONObject

/**
 * Sends a money request on scope while the button shows it is loading: success updates the
 * balance and returns to the dashboard once its message is closed, a refusal shows the server's
 * error.
 */
fun Fragment.sendMoneyRequest(scope: CoroutineScope, button: XUIButton, alert: XUIAlert, request: () -> JSONObject) {
    // The button is disabled before the coroutine starts, so a second tap cannot send the request
    // twice.
    button.startAnimation()
    scope.launch {
        val result = request()
        if (result.getString("ERROR") == "000") {
            // The shared profile's balance is updated from the reply; with no profile this step is
            // skipped.
            GlobalVariables.profile?.updateBalance(result)
            alert.displaySuccess(result.getString("ERROR_DESC")) { XMenuReflection().showDashboard(activity as Activity) }
        } else {
            alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
        }
        // Loading stops on both paths; only the move to the dashboard waits for the success
        // message to be closed.
        withContext(Dispatchers.Main) { button.stopAnimation() }
    }
}
