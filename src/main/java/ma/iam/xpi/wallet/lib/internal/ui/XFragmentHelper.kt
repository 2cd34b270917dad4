/*
 * Commits one fragment transaction per call. It reads, then clears, an end-page flag that is
 * shared process-wide by every instance.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * Shows a fragment in a container: replaces what is there (or adds over it), optionally on the
 * back stack. After setEndPageByActivity(true) the next fragment shown becomes the end page: the
 * back stack is emptied first and the fragment is not put on it, so Back from it leaves the
 * activity.
 */
class XFragmentHelper {

    companion object {
        private var endPage = false

        @JvmStatic
        fun setEndPageByActivity(isEndPage: Boolean) {
            endPage = isEndPage
        }
    }

    fun setFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int,
                    replace: Boolean = true, addToBackStack: Boolean = true, mActivity: Activity? = null) {
        // Nothing is shown for an activity that is going away.
        if (mActivity != null && mActivity.isFinishing) return

        // This is computed before endPage is cleared below, which keeps the end page itself off
        // the back stack.
        val toBackStack = addToBackStack && !endPage
        if (endPage) {
            // Popping after the state is saved would throw IllegalStateException. In that case the
            // stack is kept, but the flag is still consumed.
            if (!fragmentManager.isStateSaved) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            endPage = false
        }

        val transaction = fragmentManager.beginTransaction()
        if (replace) {
            transaction.replace(containerId, fragment)
        } else {
            transaction.add(containerId, fragment)
        }
        if (toBackStack) {
            transaction.addToBackStack(fragment.javaClass.name)
        }
        // Allowing state loss lets the commit proceed after onSaveInstanceState instead of
        // throwing, but the change may be lost on restore.
        transaction.commitAllowingStateLoss()
    }
}
