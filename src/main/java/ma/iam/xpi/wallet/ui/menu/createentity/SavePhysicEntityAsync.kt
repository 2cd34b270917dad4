/*
 * Saves a physical entity through the manager, then reports the reply. If the ERROR code matches,
 * it shows ERROR_DESC as a success, with a callback that opens the dashboard. Otherwise it shows
 * the code and its description as an error.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import ma.iam.mtcash.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.getParent

suspend fun CreateEntityViewcontroller.savePhysicEntityAsync(userEntity: CreateEntityManager.Entity) {
    val result = manager.savePhysicEntity(userEntity)
    // "000" is the success code returned by the backend
    if (result.getString("ERROR") == "000")
        alert.displaySuccess(result.getString("ERROR_DESC")) {
            getParent(this).showDashboard(true)
        }
    else
        alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
    // Runs after both outcomes and switches to the main thread because it touches a view. If the
    // view is gone, the safe calls skip it.
    withContext(Dispatchers.Main) {
        view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation()
    }
}
