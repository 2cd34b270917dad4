package ma.iam.xpi.wallet.lib.internal.ui.listactivity

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

import ma.iam.xpi.wallet.lib.internal.common.XLog

// Scroll listener that calls onLoadMore() when the list gets close to its end.
abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener {

    private var previousTotalItemCount = 0
    private val startingPageIndex = 0
    /**
     * Counted in items; the grid constructors multiply it by the span count, so two rows stay
     * ahead, e.g. 3 spans give 6.
     */
    private var visibleThreshold = 2
    private var currentPage = 0

    lateinit var mLayoutManager: RecyclerView.LayoutManager

    companion object {
        /**
         * Kept in the companion, so the flag is shared by every listener instance; lock and unlock
         * act on all of them.
         */
        var loading = false
        fun lock() {
            loading = true
        }

        fun unlock() {
            loading = false
        }
    }

    //here the user will tell us what type of layout he will be using..
    constructor(layoutManager: LinearLayoutManager) {
        mLayoutManager = layoutManager
    }

    constructor(layoutManager: GridLayoutManager) {
        mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: StaggeredGridLayoutManager) {
        mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    /**
     * Returns the largest of the per-span last positions, e.g. [7, 9, 8] gives 9; an empty array
     * gives 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            when {
                i == 0 -> maxSize = lastVisibleItemPositions[i]
                lastVisibleItemPositions[i] > maxSize -> maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }


    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {

        XLog.debug("onScrolled > " + dy)

        val totalItemsCount = mLayoutManager.itemCount

        // StaggeredGridLayoutManager is checked first, and GridLayoutManager before
        // LinearLayoutManager, because a grid manager is also a linear one and would take the
        // wrong branch.
        val lastVisibleItemPosition: Int = when (mLayoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = (mLayoutManager as
                        StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                (mLayoutManager as GridLayoutManager)
                        .findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                (mLayoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
            }
            else -> 0
        }

        // we check if the user removed elements to avoid reloading events
        if (totalItemsCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex
            this.previousTotalItemCount = totalItemsCount
            if (totalItemsCount == 0) {
                loading = true
            }
        }
        if (totalItemsCount > previousTotalItemCount) {
            previousTotalItemCount = totalItemsCount
        }
        // near the end of the list, ask for the next page
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemsCount) {
            currentPage++
            onLoadMore(currentPage, totalItemsCount, view)
            loading = true
        }


    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)


    /**
     * Leaves the listener locked; paging resumes only after unlock.
     */
    fun resetState() {
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        loading = true
    }

    // state of scrolling view
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {

            //The RecyclerView is not currently scrolling.
            RecyclerView.SCROLL_STATE_IDLE -> println("The RecyclerView is not scrolling")

            //The RecyclerView is currently being dragged by outside input such as user touch input.
            RecyclerView.SCROLL_STATE_DRAGGING -> println("Scrolling now")

            //The RecyclerView is currently animating to a final position while not under outside control.
            RecyclerView.SCROLL_STATE_SETTLING -> println("Scroll Settling")
        }
    }
}
