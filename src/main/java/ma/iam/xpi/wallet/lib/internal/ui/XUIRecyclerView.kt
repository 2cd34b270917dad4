/*
 * A RecyclerView that shows either itself or an empty-state view, depending on how many items its
 * adapter has. setEmptyView inflates the empty layout, sets its description and then runs the
 * visibility check. setAdapter moves a single observer from the old adapter to the new one. After
 * that, insertions, removals and full changes re-run the check.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ma.iam.mtcash.R

class XUIRecyclerView : RecyclerView {

    /**
     * Null until setEmptyView is called. While it is null, initEmptyView does nothing and the list
     * keeps its own visibility.
     */
    private var mEmptyView: View? = null
    /**
     * Inflated only on the first setEmptyView call. Later calls reuse it and only update the text,
     * even when a different parent is passed.
     */
    private var inflatedView: View? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * One shared instance, so the exact object registered earlier can be unregistered from the old
     * adapter.
     */
    private val observer = AdapterObserver();

    // Shows the empty view instead of the list while there is no adapter or no item
    internal fun initEmptyView() {
        mEmptyView?.apply {
            // A null adapter counts as zero items, so the empty view shows before setAdapter is
            // called.
            val isEmpty = (adapter?.itemCount ?: 0) == 0
            visibility = if (isEmpty) View.VISIBLE else View.GONE
            this@XUIRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

    }


    override fun setAdapter(newAdapter: Adapter<*>?) {
        val oldAdapter = adapter;
        super.setAdapter(newAdapter)
        // Without this, changes in a replaced adapter would still toggle this view's visibility.
        oldAdapter?.unregisterAdapterDataObserver(observer)
        newAdapter?.registerAdapterDataObserver(observer)
        initEmptyView()
    }


    fun setEmptyView(view: ViewGroup, desc: String = "") {
        if (inflatedView == null) {
            // With a non-null root, View.inflate attaches the layout to view and returns view
            // itself. So the parent group is what gets stored and shown or hidden.
            inflatedView = inflate(context, R.layout.view_empty, view);
        }
        inflatedView?.run {
            // If textDescription is not found, the text is simply left unchanged.
            findViewById<TextView>(R.id.textDescription)?.apply {
                text = desc
            }
        }

        mEmptyView = inflatedView;
        initEmptyView()
    }


    private inner class AdapterObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            initEmptyView()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            initEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            initEmptyView()
        }

    }
}
