/*
 * Shows bill history entries in a RecyclerView, plus a footer row while another page loads. Any
 * entry whose accountactivityId is empty is rendered as the footer: showLoadMore appends one and
 * hideLoadMore removes it. loadMoreEnabled installs a scroll listener that asks
 * HistoryBillerListener for more near the end of the list. Each row can expand to show a nested
 * list of its invoices. All row holders share currentExpanded, so expanding one row collapses the
 * one expanded before it.
 */
package ma.iam.xpi.wallet.ui.menu.billhistory.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.dayOfDateTime
import ma.iam.xpi.wallet.lib.external.ExpandableLayout
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.monthNameOfDateTime
import ma.iam.xpi.wallet.model.XBillHistory
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.ui.menu.paybill.billers.HistoryRecyclerAdapter

class BillHistoryRecyclerAdapter(listBillHistory: MutableList<XBillHistory>, val mHistoryBillerListener: HistoryBillerListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list itself, not a copy, so showLoadMore and hideLoadMore also change the
     * caller's list.
     */
    private val mlistBillHistory = listBillHistory
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private val visibleThreshold = 3
    /**
     * Set by showLoadMore and checked by the scroll listener. It must be reset from outside before
     * another page can be requested.
     */
    var isLoad = false
    /**
     * While true, scrolling never triggers onLoadMore. Only code outside this adapter sets it.
     */
    var lock = false
    /**
     * Must be assigned before loadMoreEnabled is called, because nothing is attached while it is
     * null. collapseCurrent also dereferences its adapter with !!.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Adapter position of the row last expanded, or -1 when no row is expanded.
     */
    var currentExpanded = -1


    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }

    override fun getItemCount(): Int {
        return mlistBillHistory.size
    }

    /**
     * Removes the last entry whatever it is, so it expects the list to end with the footer.
     * Example: with 11 entries, index 10 is removed and notifyItemRemoved(10) is sent, because the
     * new size equals the old footer position.
     */
    fun hideLoadMore() {
        mlistBillHistory.removeAt(mlistBillHistory.size - 1)
        notifyItemRemoved(mlistBillHistory!!.size)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            mlistBillHistory[position].accountactivityId == "" -> TYPE_FOOTER
            else -> TYPE_ITEM
        }

    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Does nothing unless the layout manager is a LinearLayoutManager. Each call adds another
     * listener, so call it once per RecyclerView.
     */
    fun loadMoreEnabled() {
        if (recyclerView?.layoutManager is LinearLayoutManager) {

            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val linearLayoutManager = recyclerView?.
                            layoutManager as LinearLayoutManager
                    val totalItemCount = linearLayoutManager.itemCount
                    val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

                    // Example: with 20 rows and last visible position 17, 20 <= 17 + 3 holds, so
                    // onLoadMore fires.
                    if (!lock && !isLoad && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        mHistoryBillerListener?.onLoadMore()
                    }
                }
            })

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = mlistBillHistory[position]

        // Footer holders need no binding.
        if (holder is ItemViewHolder) {
            holder.set(item)
        }

    }

    /**
     * The footer uses HistoryRecyclerAdapter.FooterViewHolder from the paybill package. Any other
     * viewType throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ITEM -> {
                val v = parent.inflate(R.layout.custom_bill_history, false)
                return ItemViewHolder(v)
            }
            TYPE_FOOTER -> {
                val v = parent.inflate(R.layout.custom_footer_detail, false)
                return HistoryRecyclerAdapter.FooterViewHolder(v)
            }
            else -> throw RuntimeException("No match for $viewType")
        }
    }

    /**
     * Inner class, so it can reach the adapter's recyclerView and currentExpanded.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var trx: XBillHistory


        @SuppressLint("SetTextI18n")
        fun set(item: XBillHistory) {
            trx = item

            itemView.findViewById<XUIAutoResizeTextView>(R.id.textFacturier).text = item.billerName
            itemView.findViewById<TextView>(R.id.textDay).text = item.dateTime?.dayOfDateTime()
            itemView.findViewById<TextView>(R.id.textMonth).text = item.dateTime?.monthNameOfDateTime()
            itemView.findViewById<TextView>(R.id.textAmountBill).text = "${item.amount} ${itemView.context.getString(R.string.text_currency)}"
            itemView.findViewById<TextView>(R.id.textCompteEmetteur).text = item.accountSrc

            itemView.findViewById<TextView>(R.id.textRefMtCash).text =
                    itemView.context.getString(R.string.text_ref_mtcash, item.reference)
            itemView.findViewById<XUIAutoResizeTextView>(R.id.textRefRegl).text =
                    itemView.context.getString(R.string.text_ref_reglement, item.refReglement)
            itemView.findViewById<TextView>(R.id.textId).text =
                    itemView.context.getString(R.string.text_ref, item.referenceFatourati)

            //bills
            val recyclerFactures = itemView.findViewById<RecyclerView>(R.id.recyclerFactures)
            recyclerFactures.layoutManager = LinearLayoutManager(itemView.context)
            // A new nested adapter is built on every bind, from this entry's billers.
            recyclerFactures.adapter = FacturesRecyclerAdapter(item.billers)

            // Holders are recycled, so a holder that was expanded for an earlier entry is
            // collapsed again here.
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).collapse()

            showUnExpandedView()

            // First collapses the previously expanded row, then toggles this one.
            itemView.setOnClickListener {
                collapseCurrent()
                setDetail()
            }

        }

        /**
         * Collapses the row at currentExpanded only when that position is in range and its holder
         * is currently attached. An off-screen row is collapsed instead when it is next bound.
         * currentExpanded itself is not reset here.
         */
        internal fun collapseCurrent() {
            if (-1 != currentExpanded) {
                if (currentExpanded < recyclerView?.adapter!!.itemCount
                )
                    recyclerView?.findViewHolderForAdapterPosition(currentExpanded)?.let {
                        (it as ItemViewHolder).showUnExpandedView()
                    }
            }
        }

        /**
         * Decides by the expandable layout's visibility. It records this row's position only when
         * the row expands.
         */
        internal fun setDetail() {

            if (itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).visibility != View.VISIBLE) {
                showExpandedView()
                currentExpanded = adapterPosition

            } else {
                showUnExpandedView()
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showExpandedView() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).expand()
        }

        private fun showUnExpandedView() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).collapse()
        }

    }


    /**
     * Adds an empty footer unless the last entry already is one, so hideLoadMore always removes a
     * footer. isLoad then blocks further onLoadMore calls until cleared.
     */
    fun showLoadMore() {
        // On an empty list lastOrNull() is null, which differs from "", so a footer is still
        // added.
        if (mlistBillHistory.lastOrNull()?.accountactivityId != "") {
            mlistBillHistory.add(XBillHistory())
            notifyItemInserted(mlistBillHistory.size - 1)
            isLoad = true
        }
    }


    interface HistoryBillerListener {
        fun onLoadMore()
    }

    /**
     * One instance per bill history row. It has a single view type, one per XFacture.
     */
    inner class FacturesRecyclerAdapter(listFactures: List<XFacture>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return mlistFactures.size
        }

        private val mlistFactures = listFactures

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mlistFactures[position]

            if (holder is FacturesRecyclerAdapter.ItemViewHolder) {
                holder.set(item)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = parent.inflate(R.layout.custom_history_facture, false)
            return ItemViewHolder(v)
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


            @SuppressLint("SetTextI18n")
            fun set(item: XFacture) {

                itemView.findViewById<TextView>(R.id.textRef).text = item.idArticle
                itemView.findViewById<TextView>(R.id.textAmount).text = item.prixTTC
                itemView.findViewById<TextView>(R.id.textDate).text = item.dateFacture
            }

        }
    }

}
