/*
 * Runnable that clears any error shown on the wrapped text input layout.
 */
package ma.iam.xpi.wallet.ui.menu.createentity

import android.support.design.widget.TextInputLayout

class OnActivityCreatedClearError1(private val layout: TextInputLayout) : Runnable {
    override fun run() {
        layout.error = null
    }
}
