package ma.iam.xpi.wallet.ui.menu.editentity

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton

/**
 * Command class telling the view how to stop the animation button when action ends.
 */
internal class UserProfileStopAnimation(
    private val controller: EditEntityViewController
) {

    /**
     * Must be called on the main thread, since it touches a view.
     */
    suspend fun run() {
        controller.view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
    }
}
