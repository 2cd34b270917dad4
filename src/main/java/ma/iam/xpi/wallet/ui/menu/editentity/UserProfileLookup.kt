/*
 * Requests the profiles eligible for upgrade for the typed phone number and logs the full
 * response. On ERROR "000", the ENTITY_PROFILE array is loaded into the manager and the controller
 * fills the form; otherwise the alert gets the code and description.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.util.Log
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R

/**
 * Command class telling the view how to respond to load eligible user profiles action.
 */
internal class UserProfileLookup(
    private val controller: EditEntityViewController
) {

    suspend fun run() {

        val result = controller.manager.getEligibleProfileListForUpGrade(controller.view!!.findViewById<EditText>(R.id.editPhoneNumber).text.toString())
        Log.e("sam", result.toString())
        if (result.getString("ERROR") == "000") {
            controller.manager.loadProfiles(result.getJSONArray("ENTITY_PROFILE"))
            controller.fillForm()
        } else {
            controller.alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
        }

        // Runs after both branches, so the button's animation ends whatever the outcome.
        withContext(Dispatchers.Main) {
            UserProfileStopAnimation(controller).run()
        }
    }
}
