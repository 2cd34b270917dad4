/*
 * Fetches the profiles for the entity type typed in the form. On code "000" it clears the
 * manager's profile list and refills it; on any other code it shows the error. After that the
 * button animation stops on the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R

suspend fun profileByEntityTypeBlock(viewcontroller: CreateEntityViewcontroller) {
    // getValue throws if the typed text is not a key of entityTypeList.
    val jsonObject = viewcontroller.manager.getEntitiesProfileByEntityType(viewcontroller.manager.entityTypeList.getValue(viewcontroller.view!!.findViewById<EditText>(R.id.entityType).text.toString()))
    if (jsonObject.getString("ERROR") == "000") {
        if(viewcontroller.manager.profileList.isNotEmpty()){
            viewcontroller.manager.profileList.clear()
        }
        // optString gives an empty string when the key is absent, so the profile list then stays
        // cleared.
        if (jsonObject.optString("entityProfileList").isNotEmpty()) {
            viewcontroller.manager.loadProfile(jsonObject.getJSONArray("entityProfileList"))
        }

    } else {
        viewcontroller.alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
    }
    withContext(Dispatchers.Main) {

        profileByEntityTypeStopAnimationBlock(viewcontroller)
    }
}
