/*
 * Shows a paged bill-payment history in a RecyclerView, where each row expands to reveal payment
 * references and a nested list of XFacture entries. The adapter edits the host's mutable list in
 * place: showLoadMore appends a placeholder footer row and sets isLoad, and hideLoadMore drops the
 * last row. Once recyclerView is assigned, loadMoreEnabled attaches a scroll listener that calls
 * HistoryBillerListener.onLoadMore near the end of the list, unless lock or isLoad is set.
 * currentExpanded tracks one expanded row, and a click collapses that row before toggling the
 * tapped one.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.billers

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.dayOfDateTime
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.monthNameOfDateTime
import ma.iam.xpi.wallet.lib.external.ExpandableLayout
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.model.XBillHistory
import ma.iam.xpi.wallet.model.XFacture

/**
 * The list is not copied. Changes the caller makes to it must be followed by the matching notify
 * call, just as showLoadMore and hideLoadMore do.
 */
class HistoryRecyclerAdapter(listBillHistory: MutableList<XBillHistory>, val mHistoryBillerListener:HistoryBillerListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }
    /**
     * Set by showLoadMore to stop repeated onLoadMore calls while a page is loading. Nothing in
     * this adapter sets it back to false, so the caller must do that.
     */
    var isLoad : Boolean = false
    var recyclerView: RecyclerView? = null
    /**
     * Adapter position of the last row expanded by a click, or -1 when no row has been expanded.
     */
    var currentExpanded = -1

    private val mlistBillHistory = listBillHistory
    /**
     * When true, the scroll listener never requests more data, whatever isLoad is.
     */
    var lock : Boolean = false
    /**
     * To load more when reaches to the end of the list.
     */
    private val visibleThreshold = 3

    override fun getItemCount(): Int {
        return mlistBillHistory.size
    }

    override fun getItemViewType(position: Int): Int {
        // A row whose accountactivityId is empty gets the footer layout and no data binding. Every
        // other row is a bill history item.
        return if (mlistBillHistory[position].accountactivityId.equals("")) TYPE_FOOTER else TYPE_ITEM
    }

    fun hideLoadMore() {
        // Removes whatever row is last, so it should only be called while the footer placeholder
        // is the last entry. With 11 rows, index 10 is removed and the size drops to 10, which is
        // the position passed to notifyItemRemoved.
        mlistBillHistory.removeAt(mlistBillHistory.size - 1)
        this@HistoryRecyclerAdapter.notifyItemRemoved(mlistBillHistory.size)
    }

/**
 * Does nothing unless recyclerView is set and already has a LinearLayoutManager. Each call adds
 * one more scroll listener.
 */
fun loadMoreEnabled(){
    if(recyclerView?.layoutManager is LinearLayoutManager)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
                val totalItemCount = linearLayoutManager.getItemCount()
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

                // Fires when the last visible position is within visibleThreshold of the end. With
                // 20 items, a last visible position of 17 gives 20 <= 20, so it triggers; 16 gives
                // 20 <= 19, so it does not.
                if (!lock && !isLoad && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    mHistoryBillerListener?.onLoadMore()
                }
            }
        })
}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = mlistBillHistory[position]
        // Footer holders carry no data, so only item rows are bound.
        if (holder is ItemViewHolder) {
            holder.set(current)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ITEM -> {
                val vi = parent.inflate(R.layout.custom_bill_history, false)
                return ItemViewHolder(vi)
            }
            TYPE_FOOTER -> {
                val vi = parent.inflate(R.layout.custom_footer_detail, false)
                return FooterViewHolder(vi)
            }
            else -> throw RuntimeException("No match for " + viewType)
        }
    }

    fun showLoadMore() {
        // Appends only when the list has more than two rows and the second-to-last row has a
        // non-empty accountactivityId.
        if((mlistBillHistory.size > 2) && mlistBillHistory[mlistBillHistory.size - 2].accountactivityId != "") {
            mlistBillHistory.add(XBillHistory())
            this@HistoryRecyclerAdapter.notifyItemInserted(mlistBillHistory.size - 1)
            isLoad = true
        }
    }
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var trx: XBillHistory

        internal fun collapseCurrent() {
            if (currentExpanded!=-1){
                // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
                // an off-screen expanded row is simply left alone.
                if(currentExpanded.let { it < recyclerView?.adapter?.itemCount!! })
                    (recyclerView?.findViewHolderForAdapterPosition(currentExpanded) as ItemViewHolder?)
                            ?.let {
                                it.showUnExpandedView()
                            }
            }
        }

        internal fun setDetail() {
            // Toggles on the layout's current visibility rather than on currentExpanded.
            // Collapsing a row does not reset currentExpanded.
            if(itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).visibility == View.VISIBLE)
                showUnExpandedView()
            else{
                showExpandedView()
                currentExpanded = adapterPosition
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showExpandedView() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).let {
                it.expand()
            }
        }

        private fun showUnExpandedView() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).let {
                it.collapse()
            }
        }

        @SuppressLint("SetTextI18n")
        fun set(item: XBillHistory) {
            trx = item
            //Text Facturier
            itemView.findViewById<XUIAutoResizeTextView>(R.id.textFacturier).let {
                it.text = item.billerName
            }

            itemView.findViewById<TextView>(R.id.textDay).let {
                it.text = item.dateTime?.dayOfDateTime()
            }
            itemView.findViewById<TextView>(R.id.textMonth).let {
                it.text = item.dateTime?.monthNameOfDateTime()
            }

            itemView.findViewById<TextView>(R.id.textAmountBill).let {
                it.text = item.amount + " " +
                        itemView.context.getString(R.string.text_currency)
            }
            //Text Compte Emeteur
            itemView.findViewById<TextView>(R.id.textCompteEmetteur).let {
                it.text = item.accountSrc
            }

            //Text Ref MtCash
            itemView.findViewById<TextView>(R.id.textRefMtCash).let {
                it.text = itemView.context.getString(R.string.text_ref_mtcash, item.reference)
            }

            //Text Reference Réglement
            itemView.findViewById<XUIAutoResizeTextView>(R.id.textRefRegl).let {
                it.text = itemView.context.getString(R.string.text_ref_reglement, item.refReglement)
            }

            //Text ID
            itemView.findViewById<TextView>(R.id.textId).let {
                it.text = itemView.context.getString(R.string.text_ref, item.referenceFatourati)
            }

            itemView.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerFactures).let {
                val layoutManager: LinearLayoutManager = android.support.v7.widget.LinearLayoutManager(itemView.context)
                it.layoutManager = layoutManager
                // A new layout manager and nested adapter are built on every bind, so a recycled
                // view always shows the current item's XFacture list.
                it.adapter = FacturesRecyclerAdapter(item.billers)
            }

            // Rebinding always starts collapsed, so a recycled view does not keep the expansion of
            // the row it showed before.
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).collapse()
            showUnExpandedView()
            itemView.setOnClickListener {
                // The previous expanded row is collapsed first. If the tapped row was that row,
                // setDetail then sees it collapsed and expands it again.
                collapseCurrent()
                setDetail()
            }
        }

    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Declared inner, so its views can reach the outer adapter's state. It has a single view type,
     * one row per XFacture.
     */
    inner class FacturesRecyclerAdapter(listFactures: List<XFacture>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mlistFactures = listFactures

        override fun getItemCount(): Int {
            return mlistFactures.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val current = mlistFactures[position]
            if (holder is ItemViewHolder) {
                holder.set(current)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val vi = parent.inflate(R.layout.custom_history_facture, false)
            return ItemViewHolder(vi)
        }

        inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @SuppressLint("SetTextI18n")
            fun set(item: XFacture) {
                itemView.findViewById<TextView>(R.id.textRef).let {
                    it.text = item.idArticle
                }
                itemView.findViewById<TextView>(R.id.textAmount).let {
                    it.text = item.prixTTC
                }
                itemView.findViewById<TextView>(R.id.textDate).let {
                    it.text = item.dateFacture
                }
            }
        }
    }

    interface HistoryBillerListener{
        /**
         * Called from the scroll listener. The implementer is expected to fetch the next page and
         * then update the list, isLoad and the footer.
         */
        fun onLoadMore()
    }

}
