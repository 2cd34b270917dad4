/*
 * When run, clears the error message shown on the held TextInputLayout.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.support.design.widget.TextInputLayout

internal class MoralEntityClearErrorRunnable11(private val layout: TextInputLayout) : Runnable {
    override fun run() {
        layout.error = null
    }
}
