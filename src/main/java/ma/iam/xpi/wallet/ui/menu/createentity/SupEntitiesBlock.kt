/*
 * Fetches the superior entities for the profile typed in the form. It loads them into the manager
 * when the code is "000" and the list has items, and other codes show the returned error. The
 * button animation then stops on the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R

suspend fun supEntitiesBlock(viewcontroller: CreateEntityViewcontroller) {

    // getValue throws when the profile text has no entry in profileList.
    val jsonObject = viewcontroller.manager.getSupEntitiesByEntityProfile(viewcontroller.manager.profileList.getValue(viewcontroller.view!!.findViewById<EditText>(R.id.entity_profile).text.toString()))
    if (jsonObject.getString("ERROR") == "000") {
        if (jsonObject.getJSONArray("entityList").length() > 0) {
            viewcontroller.manager.loadProfileListSup(jsonObject.getJSONArray("entityList"))

        }

    } else {
        viewcontroller.alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
    }
    withContext(Dispatchers.Main) {

        supEntitiesStopAnimationBlock(viewcontroller)
    }
}
