/*
 * Runnable that removes the error shown on the given TextInputLayout by setting it to null.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.support.design.widget.TextInputLayout

/**
 * Clear error
 * @param layout : TextInputLayout
 */
private class EditPhysicEntityClearError5(private val layout: TextInputLayout) :
    Runnable {
    override fun run() {
        layout.error = null
    }
}
