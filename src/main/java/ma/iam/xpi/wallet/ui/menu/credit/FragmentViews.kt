package ma.iam.xpi.wallet.ui.menu.credit

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support-library Fragment has no requireView(): the fragment's view, which must exist.
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment " + this + " did not return a View from onCreateView()")
