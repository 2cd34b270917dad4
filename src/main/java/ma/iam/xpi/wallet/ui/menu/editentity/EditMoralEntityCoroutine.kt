/*
 * Sends the edited moral entity. invoke reads the two text fields from the controller's view,
 * which must not be null, and passes them to the controller's manager. It reports the response
 * through the controller's alert. After either branch, it stops the actions button animation on
 * the main dispatcher, and does nothing there if the view is gone.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.widget.EditText
import ma.iam.mtcash.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.getParent

/**
 * Coroutine that edits the moral entity
 * @param controller : EditEntityViewController
 */
internal class EditMoralEntityCoroutine(private val controller: EditEntityViewController) {

    /**
     * Invoke
     */
    suspend operator fun invoke() {
        // Edit the entity
        val response =
            controller.manager.editEntity(
                controller.view!!.findViewById<EditText>(R.id.profileMoralEdit).text.toString(),
                controller.view!!.findViewById<EditText>(R.id.profileSupMoralEdit).text.toString()
            )
        // An ERROR code of "000" counts as success, and any other code is treated as a failure.
        if (response.getString("ERROR") == "000") {
            // The callback opens the dashboard on the parent once the success message is handled.
            controller.alert.displaySuccess(response.getString("ERROR_DESC")) {
                controller.getParent().showDashboard()
            }
        } else {
            // Shows the error code together with its description.
            controller.alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
        }
        // Update ui
        // Stop animation
        withContext(Dispatchers.Main) { controller.view?.findViewById<XUIButton>(R.id.actionsButton)?.stopAnimation() }
    }
}
