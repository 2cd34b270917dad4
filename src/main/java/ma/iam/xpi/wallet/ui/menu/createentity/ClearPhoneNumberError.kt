/*
 * Runnable that removes the error message from a TextInputLayout when run.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.support.design.widget.TextInputLayout

internal class ClearPhoneNumberError(private val layout: TextInputLayout) : Runnable {
    override fun run() {
        layout.error = null
    }
}
