/*
 * Sets a view's visibility in one call; gone also frees the view's layout space.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement

import android.view.View

/**
 * Visibility shorthands used by the beneficiary list.
 */
internal fun View.gone() {
    visibility = View.GONE
}

internal fun View.visible() {
    visibility = View.VISIBLE
}
