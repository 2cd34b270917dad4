/*
 * Runnable that clears the error on the given TextInputLayout by setting it to null whenever it
 * runs.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.support.design.widget.TextInputLayout

/**
     * Clear error
     * @param layout : TextInputLayout
     */
    private class EditMoralEntityClearError5(private val layout: TextInputLayout) :
        Runnable {
        override fun run() {
            layout.error = null
        }
    }
