/*
 * A function object that refuses one transfer of the dashboard list when invoked. On
 * manager.ioScope it shows the controller's loader on the main thread and posts refuseTransfer for
 * the activity's accountactivityId. It then shows a success or error alert and stops the loader.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.model.XActivity

/**
 * Refuses a pending transfer of the dashboard list, like ArchiveActivityAction does for archiving.
 */
internal class RefuseTask(
        private val controller: MyDashboardViewController, private val activity: XActivity) : () -> Unit {

    override fun invoke() {
        controller.manager.ioScope.launch {
            withContext(Dispatchers.Main) { controller.xLoader.start(true) }
            val refuseData = controller.manager.refuseTransfer(activity.accountactivityId)
            // Only ERROR "000" counts as success. Any other code is shown through displayError
            // with its description.
            if (refuseData.getString("ERROR") == "000") {
                // The list is reloaded once the user dismisses the success message.
                controller.alert.displaySuccess(refuseData.getString("ERROR_DESC")) {
                    controller.loadActivities()
                }
            } else {
                controller.alert.displayError(refuseData.getString("ERROR"), refuseData.getString("ERROR_DESC"))
            }
            // The loader is stopped after either alert has been started, back on the main thread.
            withContext(Dispatchers.Main) { controller.xLoader.end() }
        }
    }
}
