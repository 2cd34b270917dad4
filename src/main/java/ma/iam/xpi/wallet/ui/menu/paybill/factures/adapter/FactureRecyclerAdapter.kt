/*
 * Shows a list of bills in a RecyclerView and tracks which ones the user has picked, with a cap of
 * five on most paths. The adapter owns one selection list that every view holder shares. Bills
 * whose typeArticle is 2 are added to it automatically when holders are created, and their cards
 * get a tinted background. Each bind fills the row, then applies the rule chosen by the constraint
 * code: the first five, one optional bill, bills in list order, or free toggling. Clicks and
 * selectAll report changes to the OnFactureClick listener, then call notifyDataSetChanged so
 * checkbox visibility is redrawn from the list.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.factures.adapter

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.ui.menu.paybill.factures.listener.OnFactureClick

class FactureRecyclerAdapter(private val items: List<XFacture>?, private val constraint: String, private val onFactureClick: OnFactureClick) :
        RecyclerView.Adapter<FactureRecyclerAdapter.ViewHolder>() {

    /**
     * Shared by every holder and by selectAll. Membership decides checkbox visibility in set.
     */
    private val selectedFactures = mutableListOf<XFacture>()

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position) ?: throw NullPointerException()
        holder.set(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_facture, parent, false)
        // Runs on each holder creation, so required bills are selected before the first bind. The
        // contains check stops repeated runs from adding or reporting a bill twice. Once five
        // bills are selected, later required bills are skipped.
        items?.forEach {
            if (it.typeArticle == 2 && !selectedFactures.contains(it) && selectedFactures.size < 5) {
                selectedFactures.add(it)
                onFactureClick.onSelected(it)
            }
        }
        return ViewHolder(view)
    }


    fun selectAll(selectAll: Boolean = true) {
        if (selectAll) {
            // Replaces the selection with the first five items in list order, required or not.
            // With seven bills, indices 0 to 4 are kept and 5 and 6 are not. Only onSelectAll is
            // reported, not onSelected for each bill.
            selectedFactures.clear()
            items?.forEachIndexed { index, it ->
                if (index < 5) {
                    selectedFactures.add(it)
                }
            }
            onFactureClick.onSelectAll(true)
        } else {
            // Deselecting drops only optional bills and reports each one through unSelected before
            // removing it. Required bills stay selected.
            selectedFactures.forEach { facture ->
                if (facture.typeArticle != 2) {
                    onFactureClick.unSelected(facture)
                }
            }
            selectedFactures.removeAll { facture -> facture.typeArticle != 2 }

        }
        notifyDataSetChanged()
    }


    companion object {
        /**
         * Values for constraint, matched by string equality in setConstraint. Nothing and any
         * unknown value fall to the free-toggle branch.
         */
        val Nothing = "1"
        val All = "2"
        val OnlyOne = "3"
        val ByOrder = "4"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once from the inflated layout, so set can put the default hint back after a
         * recycled row showed a description in this TextView.
         */
        private val hintDateText: CharSequence? = itemView.findViewById<TextView>(R.id.textHintDate).text

        private fun checkRequired(facture: XFacture) {

            // Runs after set has applied selection visibility, so a required bill always shows its
            // checkbox. Other rows keep what set chose and only get their background reset.
            if (facture.typeArticle == 2) {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.VISIBLE
                itemView.findViewById<CardView>(R.id.layoutRow).setBackgroundColor(itemView.context.resources.getColor(R.color.color_custom))
            } else {
                itemView.findViewById<CardView>(R.id.layoutRow).setBackgroundColor(itemView.context.resources.getColor(R.color.white))
            }

        }

        private fun setConstraint(facture: XFacture) {
            when (constraint) {
                All -> {
                    if (itemView != null && itemView.findViewById<ImageView>(R.id.imageCheckable) != null)
                        itemView.findViewById<ImageView>(R.id.imageCheckable).visibility = View.VISIBLE
                    // Only the holder bound at position 0 fills the selection, adding any of the
                    // first five items still missing. onSelectAll fires only when something was
                    // added, so rebinding row 0 does not repeat it. This mode sets no click
                    // listener.
                    if (adapterPosition == 0) {
                        var added = false
                        items?.forEachIndexed { index, it ->
                            if (index < 5 && !selectedFactures.contains(it)) {
                                selectedFactures.add(it)
                                added = true
                            }
                        }
                        if (added) onFactureClick.onSelectAll(true)
                    }
                }

                OnlyOne -> {
                    itemView.setOnClickListener {
                        if (facture.typeArticle != 2) {
                            if (!selectedFactures.contains(facture)) {
                                if (selectedFactures.size < 5) {
                                    // Clearing optional picks first keeps at most one optional
                                    // bill selected next to the required ones. selectAll(false)
                                    // also reports each dropped bill and refreshes the list.
                                    // Required rows ignore clicks.
                                    selectAll(false)
                                    selectedFactures.add(facture)
                                    onFactureClick.onSelected(facture)
                                }

                            } else {
                                selectedFactures.remove(facture)
                                onFactureClick.unSelected(facture)
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
                ByOrder -> {
                    // A bill can only be selected after the previous one; unselecting drops it and every later one
                    itemView.setOnClickListener {
                        if (!selectedFactures.contains(facture)) {
                            if (selectedFactures.size < 5) {
                                // adapterPosition is read at click time, and row 0 needs no
                                // predecessor. With only bill 0 selected, clicking bill 2 does
                                // nothing, while clicking bill 1 selects it.
                                if (adapterPosition > 0) {
                                    if (selectedFactures.contains(items?.get(adapterPosition - 1)!!)) {
                                        selectedFactures.add(facture)
                                        onFactureClick.onSelected(facture)

                                    }

                                } else {
                                    selectedFactures.add(facture)
                                    onFactureClick.onSelected(facture)
                                }
                            }

                        } else {
                            // With bills 0, 1 and 2 selected, clicking bill 1 removes 1 and 2 and
                            // keeps 0. Required bills are not exempt in this mode.
                            items?.forEachIndexed { index, it ->
                                if (selectedFactures.contains(it) && index >= adapterPosition) {
                                    selectedFactures.remove(it)
                                    onFactureClick.unSelected(it)
                                }
                            }

                        }
                        notifyDataSetChanged()

                    }
                }
                else -> {
                    // Optional bills are added while fewer than five are selected and removed on a
                    // second click. Required bills ignore clicks.
                    itemView.setOnClickListener {
                        if (facture.typeArticle != 2) {
                            if (!selectedFactures.contains(facture)) {
                                if (selectedFactures.size < 5) {
                                    selectedFactures.add(facture)
                                    onFactureClick.onSelected(facture)
                                }
                            } else {
                                selectedFactures.remove(facture)
                                onFactureClick.unSelected(facture)
                            }
                            notifyDataSetChanged()
                        }

                    }
                }
            }
        }

        fun set(item: XFacture) {
            item.apply {
                // A description takes the place of the date hint and hides the reference and date
                // fields. The else branch shows them again, which recycled rows need.
                if (description != null) {
                    itemView.findViewById<TextView>(R.id.textHintDate).text = description
                    itemView.findViewById<TextView>(R.id.textHintRef).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textRef).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textDate).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.textHintDate).text = hintDateText
                    itemView.findViewById<TextView>(R.id.textRef).text = idArticle
                    itemView.findViewById<TextView>(R.id.textDate).text = dateFacture
                    itemView.findViewById<TextView>(R.id.textHintRef).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textRef).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textDate).visibility = View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.textAmount).text = prixTTC
                if (selectedFactures.contains(this)) {
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.GONE
                }

                checkRequired(this)
                // Called on every bind, so click listeners are rebound to the bill this recycled
                // holder now shows.
                setConstraint(this)
            }

        }
    }
}
