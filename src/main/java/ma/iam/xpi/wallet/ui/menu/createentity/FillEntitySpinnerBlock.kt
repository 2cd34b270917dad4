/*
 * Loads sub-entity types and the type string array into the manager when the response code is
 * "000", and shows the returned error otherwise; in both cases it then stops the button animation.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R

suspend fun fillEntitySpinnerBlock(viewcontroller: CreateEntityViewcontroller) {
    val jsonObject = viewcontroller.manager.getSubEntityTypeList()

    if (jsonObject.getString("ERROR") == "000") {
        viewcontroller.manager.loadEntityType(jsonObject.getJSONArray("subEntityTypeList"))
        viewcontroller.manager.loadSubType(viewcontroller.resources.getStringArray(R.array.array_type).toList())
    } else {
        viewcontroller.alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))
    }

    // The animation stop touches a view, so it is switched onto the main thread.
    withContext(Dispatchers.Main) {

        fillEntitySpinnerStopAnimationBlock(viewcontroller)
    }
}
