/*
 * Stops the actions button's animation, and throws if the controller's view is null.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton

fun fillEntitySpinnerStopAnimationBlock(viewcontroller: CreateEntityViewcontroller) {
    viewcontroller.view!!.findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
}
