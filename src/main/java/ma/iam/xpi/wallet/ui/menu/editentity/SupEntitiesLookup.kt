package ma.iam.xpi.wallet.ui.menu.editentity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Command class telling the view how to respond to load sup entities action.
 */
internal class SupEntitiesLookup(
    private val controller: EditEntityViewController,
    private val entityProfile: String
) {

    suspend fun run() {

        // The profile's id in profileList is sent; entityProfile is one of profileList's keys, as
        // picked in the profile sheet.
        val result = controller.manager.getSupEntitiesByEntityProfile(controller.manager.profileList.getValue(entityProfile))
        if (result.getString("ERROR") == "000") {
            // An empty entityList leaves the current sup list untouched.
            if (result.getJSONArray("entityList").length() > 0)
                controller.manager.loadProfileListSup(result.getJSONArray("entityList"))
        } else {
            controller.alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
        }

        // Runs after both outcomes so the action button stops animating.
        withContext(Dispatchers.Main) {
            SupEntitiesStopAnimation(controller).run()
        }
    }
}
