/*
 * Swaps the phone step for the entity form. The phone card is hidden, and then the phone card and
 * the chosen form are passed to the parent's enableBackViews along with the actions button. Only
 * after that is the matching form shown.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.view.View
import android.support.constraint.ConstraintLayout
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.getParent

/**
 * Command class telling the view how to respond the display form action.
 */
internal class FillFormShowForm(
    private val controller: EditEntityViewController
) {

    suspend fun run() {
        controller.hidePhone()
        // When isMoral is true, formMoralView and showMoralForm are used; otherwise formPhysicView
        // and showPhysicForm.
        if (controller.manager.isMoral()) {
            getParent(controller).enableBackViews(listOf(
                controller.view!!.findViewById<ConstraintLayout>(R.id.cardViewPhone) as View,
                controller.view!!.findViewById<ConstraintLayout>(R.id.formMoralView) as View
            ), controller.view!!.findViewById<XUIButton>(R.id.actionsButton))
            controller.showMoralForm()
        } else {
            getParent(controller).enableBackViews(listOf(
                controller.view!!.findViewById<ConstraintLayout>(R.id.cardViewPhone) as View,
                controller.view!!.findViewById<ConstraintLayout>(R.id.formPhysicView) as View
            ), controller.view!!.findViewById<XUIButton>(R.id.actionsButton))
            controller.showPhysicForm()
        }
    }
}
