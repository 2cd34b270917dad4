/*
 * Gives fragments an optional step-back behaviour over a list of stacked views, where one view is
 * visible at a time and the action button's tag holds the current index. Once enableBackViews sets
 * both the list and the button, the home item walks back one view per press instead of reaching
 * the superclass.
 */
package ma.iam.xpi.wallet.ui.menu

import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View

open class BaseFragment : Fragment() {

    /**
     * These are the values for the mType argument; with the default -1 neither matches, so going
     * back from the first view finishes the activity.
     */
    val DASHBOARD = 0
    val PROFILE = 1

    private var mListView: List<View>? = null
    private var mActionButton: View? = null

    private var mType = -1

    // Steps back to the previous view; from the first view the activity is closed unless on dashboard or profile.
    private fun backPress() {
        mListView?.forEachIndexed { index, view ->
            when {
                view.visibility == View.VISIBLE && ((index <= 0)) -> when (mType) {
                    DASHBOARD -> {
                        // Do Nothing !
                    }
                    PROFILE -> {
                        // Do Nothing !
                    }
                    else -> {
                        activity?.finish()
                    }
                }
                // The tag must hold an Int index. For example, tag 2 hides view 2, shows view 1
                // and sets the tag to 1; later indices are larger and no longer match, so each
                // press moves only one step.
                mActionButton?.tag == index -> {
                    view.visibility = View.INVISIBLE
                    mListView?.get(index - 1)?.visibility = View.VISIBLE
                    mActionButton?.tag = index - 1
                }
            }
        }
    }

    fun enableBackViews(mListView: List<View>?, mActionButton: View?, mType: Int = -1) {
        this.mType = mType
        this.mListView = mListView
        this.mActionButton = mActionButton
    }

    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
        if (mListView != null && mActionButton != null) {
            setHasOptionsMenu(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (mListView != null && mActionButton != null) {
            when (item?.itemId) {
                android.R.id.home -> {
                    backPress()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
