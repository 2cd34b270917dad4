/*
 * Shows account activities in a RecyclerView. An entry whose accountactivityId is empty is drawn
 * as a loading footer, and every other entry is an expandable transaction row. A scroll listener
 * asks the OnActivityListener for more data near the end of the list, and showLoadMore and
 * hideLoadMore add and remove the footer entry around that load. Rows share the adapter's
 * currentExpanded position, so a click on one row first collapses the row expanded before it.
 * loadMoreEnabled does nothing until the recyclerView field is set, and row clicks also read that
 * field.
 */
package ma.iam.xpi.wallet.ui.menu.activities.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.dayOfDateTime
import ma.iam.xpi.wallet.lib.drawableByString
import ma.iam.xpi.wallet.lib.external.ExpandableLayout
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.monthNameOfDateTime
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.ui.menu.activities.listener.OnActivityListener

class ActivitiesRecyclerAdapter(listActivity: MutableList<XActivity>,
                                val mOnActivityListener: OnActivityListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter position of the row last expanded by a click, or -1 if none has been. A second click
     * that collapses the row does not reset it.
     */
    var currentExpanded: Int = -1
    private val mListActivity: MutableList<XActivity> = listActivity
    /**
     * Load-more fires once the last visible position is within this many items of the end. With 20
     * items it fires when position 18 or later is visible, since 20 <= 18 + 2.
     */
    private val visibleThreshold = 2
    /**
     * Set to true by showLoadMore when a footer is added. The adapter never clears it, so the
     * caller must reset it before another load can be requested.
     */
    var isLoad = false
    /**
     * When true, load-more requests are suppressed. It is only read here.
     */
    var lock = false
    var recyclerView: RecyclerView? = null


    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }


    override fun getItemViewType(position: Int): Int {
        // The footer is recognised only by an empty accountactivityId, and showLoadMore appends an
        // XActivity() for it. Real entries therefore need a non-empty id to show as rows.
        return if (mListActivity[position].accountactivityId == "") TYPE_FOOTER else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return mListActivity.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val view = parent.inflate(R.layout.custom_activities, false)
                ItemViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = parent.inflate(R.layout.custom_footer_detail, false)
                FooterViewHolder(view)
            }
            else -> throw RuntimeException("No match for $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mListActivity[position]
        // Footer holders need no binding.
        if (holder is ItemViewHolder) {
            holder.set(item)
        }
    }

    fun loadMoreEnabled() {
        // Only a LinearLayoutManager (or a subclass) gives the last visible position. With another
        // manager, or no recyclerView, no listener is added. Each call registers one more
        // listener.
        if (recyclerView?.layoutManager is LinearLayoutManager) {
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val linearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
                    val totalItem = linearLayoutManager.itemCount
                    val lastVisible = linearLayoutManager.findLastVisibleItemPosition()
                    // onScrolled runs on every scroll event. The isLoad and lock checks are what
                    // stop repeated requests while a load is pending.
                    if (!lock && !isLoad && totalItem <= lastVisible + visibleThreshold) {
                        mOnActivityListener?.onLoadMore()
                    }
                }
            })
        }
    }

    fun showLoadMore() {
        // An empty list gets no footer. A footer already at the end is not added twice.
        if (mListActivity.size >= 1) {
            if (mListActivity[mListActivity.size - 1].accountactivityId != "") {
                mListActivity.add(XActivity())
                notifyItemInserted(mListActivity.size)
                isLoad = true
            }
        }
    }

    /**
     * Removes the last entry whether or not it is the footer, and leaves isLoad unchanged. Call it
     * only after showLoadMore has added a footer. On an empty list, removeAt throws
     * IndexOutOfBoundsException.
     */
    fun hideLoadMore() {
        mListActivity.removeAt(mListActivity.size - 1)
        notifyItemRemoved(mListActivity.size)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var trx: XActivity

        /**
         * Resets the row at currentExpanded to its collapsed state if that position is still in
         * range and its holder is attached. A detached row has no holder and is skipped; it is
         * collapsed by init when it is bound again.
         */
        fun collapseCurrent() {
            if (currentExpanded != -1)
                if (currentExpanded < recyclerView?.adapter?.itemCount!!) {
                    val viewHolder = recyclerView?.findViewHolderForAdapterPosition(currentExpanded)
                    viewHolder?.let {
                        it as ItemViewHolder
                        it.showUnExpandedView()
                    }
                }
        }

        /**
         * Records adapterPosition only when expanding. This is what lets the next click on any row
         * find and collapse this one.
         */
        fun setDetail() {
            if (itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).visibility==View.VISIBLE)
                showUnExpandedView()
            else{
                showExpandedView()
                currentExpanded = adapterPosition
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showExpandedView() {
            itemView.findViewById<Button>(R.id.btnRefuse).visibility = View.VISIBLE
            itemView.findViewById<Button>(R.id.btnArchive).visibility = View.VISIBLE
            // The expanded view hides the destination number and reuses textPhoneNumberSrc to show
            // the operation type.
            itemView.findViewById<TextView>(R.id.textPhoneNumberDes).visibility = View.INVISIBLE

            itemView.findViewById<TextView>(R.id.textPhoneNumberSrc).text = trx.accountingOperationType
            itemView.findViewById<TextView>(R.id.textFullDate).text = "${trx.dateTime} - ${trx.transactionId}"
            itemView.findViewById<TextView>(R.id.textTrxSrc).text = "${itemView.context.getString(R.string.text_src)} ${trx.customerNumberSrc}"
            itemView.findViewById<TextView>(R.id.textTrxDest).text = "${itemView.context.getString(R.string.text_des)} ${trx.customerNumberDest}"

            // The add-beneficiary icon is hidden for numbers containing "|" and for the logged-in
            // user's own number. init makes both icons VISIBLE again.
            if (trx.customerNumberSrc.contains("|") || trx.customerNumberSrc == GlobalVariables.loggedPhoneNumber) {
                itemView.findViewById<ImageView>(R.id.imageSrcAddBeneficiary).visibility = View.INVISIBLE
            }

            if (trx.customerNumberDest.contains("|") || trx.customerNumberDest == GlobalVariables.loggedPhoneNumber) {
                itemView.findViewById<ImageView>(R.id.imageDestAddBeneficiary).visibility = View.INVISIBLE
            }
            itemView.findViewById<Button>(R.id.btnRefuse).visibility = if (trx.cancelable) View.VISIBLE else View.INVISIBLE

            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).expand()
        }

        private fun showUnExpandedView() {
            init()
        }


        fun init() {

            itemView.findViewById<Button>(R.id.btnRefuse).visibility = View.GONE
            itemView.findViewById<Button>(R.id.btnArchive).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textAmount).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textPhoneNumberDes).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageSrcAddBeneficiary).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageDestAddBeneficiary).visibility = View.VISIBLE

            // For values containing "|", only the part before the first "|" is shown, with its
            // spaces removed. For example, "0612 345|Name" shows as "0612345".
            itemView.findViewById<TextView>(R.id.textPhoneNumberSrc).text = if (trx.customerNumberSrc.contains("|")) trx.customerNumberSrc.split("|")[0].replace(" ", "") else trx.customerNumberSrc
            itemView.findViewById<TextView>(R.id.textPhoneNumberDes).text = if (trx.customerNumberDest.contains("|")) trx.customerNumberDest.split("|")[0].replace(" ", "") else trx.customerNumberDest
            // Arabic-Indic digits of the day are shown as Latin digits
            itemView.findViewById<TextView>(R.id.textDate).text = "${trx.dateTime.dayOfDateTime().replace("١", "1").replace("٠", "0").replace("٢", "2").replace("٣", "3").replace("٤", "4").replace("٥", "5").replace("٦", "6").replace("٧", "7").replace("٨", "8").replace("٩", "9")} ${trx.dateTime.monthNameOfDateTime()}"

            itemView.findViewById<TextView>(R.id.textTrxType).text = trx.accountingOperationType
            val customerName = trx.customerName
            // Falls back to the unknown-user text when the name is null, blank or starts with "-".
            itemView.findViewById<TextView>(R.id.textUser).text = if (customerName != null && customerName.isNotBlank() && !customerName.startsWith("-")) customerName else itemView.context.getString(R.string.text_unkown_user)


            // The icon resource is found by the name "ic_" plus the lower-cased transactionType.
            // If getDrawable fails, the error is swallowed and the image left from an earlier
            // binding of this recycled view stays in place.
            val drawableImage = itemView.context.drawableByString("ic_${trx.transactionType.toLowerCase()}")
            try {
                itemView.findViewById<ImageView>(R.id.imageTrx).setImageDrawable(itemView.context.resources.getDrawable(drawableImage))
            } catch (ex: Exception) {
                // no icon for this transaction type
            }

            checkAmount()

            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout).collapse()
        }

        @SuppressLint("SetTextI18n")
        private fun checkAmount() {
            // Only "c" and "d" (in any case) are handled: credit shows "+" in green and debit
            // shows "-" in red. Any other sign keeps the amount text and colour from the holder's
            // previous binding.
            if (trx.sign.toLowerCase() == "c") {
                itemView.findViewById<TextView>(R.id.textAmount).text = "+ ${trx.amount} ${itemView.context.getString(R.string.text_currency)}"
                itemView.findViewById<TextView>(R.id.textAmount).setTextColor(Color.rgb(29, 188, 96))
            } else if (trx.sign.toLowerCase() == "d") {
                itemView.findViewById<TextView>(R.id.textAmount).text = "- ${trx.amount} ${itemView.context.getString(R.string.text_currency)}"
                itemView.findViewById<TextView>(R.id.textAmount).setTextColor(Color.rgb(231, 76, 60))
            }
        }

        @SuppressLint("SetTextI18n")
        fun set(item: XActivity) {
            // The item is stored before init, because init and the expand methods read trx. init
            // then clears the state a recycled holder carries over from its previous item.
            this.trx = item
            init()

            // The previously expanded row is collapsed before this one toggles, so clicking a new
            // row leaves only that row open among attached holders.
            itemView.setOnClickListener {
                collapseCurrent()
                setDetail()
            }

            itemView.findViewById<ImageView>(R.id.imageSrcAddBeneficiary).setOnClickListener {
                // The listeners capture item, so each click reports the entry bound at that time.
                mOnActivityListener?.addBeneficiary(item.customerNumberSrc)
            }
            itemView.findViewById<ImageView>(R.id.imageDestAddBeneficiary).setOnClickListener {
                mOnActivityListener?.addBeneficiary(item.customerNumberDest)
            }
            itemView.findViewById<Button>(R.id.btnRefuse).setOnClickListener {
                mOnActivityListener?.onRefuse(item)
            }
            itemView.findViewById<Button>(R.id.btnArchive).setOnClickListener {
                mOnActivityListener?.onArchive(item)
            }
        }

    }

    /**
     * The footer layout is static and has no bindings.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
