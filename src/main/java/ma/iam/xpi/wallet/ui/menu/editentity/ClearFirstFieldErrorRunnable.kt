/*
 * Runnable that clears the error message shown on a TextInputLayout when run.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.support.design.widget.TextInputLayout

internal class ClearFirstFieldErrorRunnable(private val layout: TextInputLayout) : Runnable {
    override fun run() {
        layout.error = null
    }
}
