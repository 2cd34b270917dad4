/*
 * Fetches entity info for the phone number typed in the view. When the result's ERROR is "000", it
 * stores the parsed profile and its wording on the manager and then shows the form on the main
 * thread. Any other code is handed to the alert along with its description.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.model.XUserLogin

/**
 * Command class telling the view how to respond to the action user requests.
 */
internal class FillFormPhoneLookup(
    private val controller: EditEntityViewController
) {

    suspend fun run() {

        val result = controller.manager.getEntityInfo(controller.view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString())

        if (result.getString("ERROR") == "000") {
            controller.manager.xProfile = XUserLogin.setProfile(result)
            controller.manager.entityProfileWording = result.getString("entityProfileWording")
            withContext(Dispatchers.Main) {
                FillFormShowForm(controller).run()
            }
        } else {
            controller.alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
        }

        // Reached from both branches, so the button stops animating after either success or
        // failure.
        withContext(Dispatchers.Main) {
            FillFormStopAnimation(controller).run()
        }
    }
}
