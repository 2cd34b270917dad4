package ma.iam.xpi.wallet.ui

import android.support.v4.app.Fragment

/**
 * Throws ClassCastException if the hosting activity is not a HomeViewController, or if it is null
 * because the fragment is detached.
 */
inline fun Fragment.getParent(): HomeViewController = activity as HomeViewController

/**
 * The same, for callers that pass the fragment as an argument.
 */
@JvmName("getParentOf")
fun getParent(fragment: Fragment): HomeViewController = fragment.activity as HomeViewController

/**
 * The same, as a property.
 */
val Fragment.parent: HomeViewController
    @JvmName("parentOf") get() = activity as HomeViewController
