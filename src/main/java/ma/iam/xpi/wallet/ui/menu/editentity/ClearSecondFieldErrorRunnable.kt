/*
 * Runnable that removes any error text from its TextInputLayout once it runs.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.support.design.widget.TextInputLayout

internal class ClearSecondFieldErrorRunnable(private val layout: TextInputLayout) : Runnable {
    override fun run() {
        layout.error = null
    }
}
