/*
 * Asks the home manager whether the session has expired and, when the reply's ERROR_ACTION is
 * "relogin" and it includes ERROR_DESC, shows an error alert whose callback opens the logout
 * session screen and clears XUIAlert.isSession.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

suspend fun runCheckIsSessionExpired(controller: MyDashboardViewController){
    val resultData = controller.getParent().homeManager.checkIsSessionExpired()
    if (resultData.has("ERROR_ACTION") && resultData.getString("ERROR_ACTION") == "relogin"){

        // The alert is UI work, so it runs on the main thread, while the manager call above runs
        // in the caller's context.
        withContext(Dispatchers.Main) {
            if (resultData.has("ERROR_DESC")) {
                controller.alert.displayError(resultData.getString("ERROR"), resultData.getString("ERROR_DESC"),
                    {
                        val intent = XMenuReflection()
                        intent.showLogoutSession((controller.activity as Activity))
                        XUIAlert.isSession = false
                    })
            }
        }
    }
}
