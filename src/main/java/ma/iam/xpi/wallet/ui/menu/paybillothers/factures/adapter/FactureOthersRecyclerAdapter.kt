/*
 * Adapter that shows a list of XFacture rows and tracks which of them are picked in
 * selectedFactures, a list shared by every view holder and readable by callers. Each bind shows
 * the row's checkbox only when its item is in that list, auto-selects type 2 items, then installs
 * click behaviour chosen by the constraint code. Selection changes are reported through
 * onFactureClick and followed by notifyDataSetChanged, so every row is rebound and re-evaluates
 * its visibility and listener.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.factures.adapter

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.model.XFacture
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.listener.OnFactureClick

/**
 * items may be null and is then shown as an empty list; constraint is matched against the
 * companion codes, and any unmatched value gets the default toggle behaviour.
 */
class FactureOthersRecyclerAdapter(private val items: List<XFacture>?, private val constraint: String,
                                   private val onFactureClick: OnFactureClick) : RecyclerView.Adapter<FactureOthersRecyclerAdapter.ViewHolder>() {
    companion object {
        // Selection constraint codes
        val Nothing = "1"
        val All = "2"
        val OnlyOne = "3"
        val ByOrder = "4"
    }

    /**
     * The add paths that check size or index keep this at five; checkRequired adds type 2 items
     * without that check.
     */
    val selectedFactures = mutableListOf<XFacture>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this bind only runs when items is non-null.
        holder.set(items!![position])
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_facture_others, parent, false)
        return ViewHolder(view)
    }

    /**
     * With select true, e.g. seven items, the selection becomes indices 0 to 4 and the listener
     * gets one onSelectAll call rather than per-item onSelected calls.
     */
    fun selectAll(select: Boolean = true) {
        if (select) {
            selectedFactures.clear()
            // At most 5 factures can be selected
            items?.forEachIndexed { index, element ->
                if (index < 5)
                    selectedFactures.add(element)
            }

            onFactureClick.onSelectAll(select)
        } else {
            // Factures of type 2 are mandatory and stay selected
            selectedFactures.forEach {
                if (it.typeArticle != 2)
                    onFactureClick.unSelected(it)
            }
            // For example, [type 1, type 2, type 1] becomes [type 2].
            selectedFactures.removeAll { it.typeArticle != 2 }
        }

        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {




        /**
         * Selection is shown through checkbox visibility, not through its checked state.
         */
        fun set(item: XFacture) {

            itemView.findViewById<TextView>(R.id.textRef).text = item.idArticle
            itemView.findViewById<TextView>(R.id.textDate).text = item.dateFacture
            itemView.findViewById<TextView>(R.id.textAmount).text = item.prixTTC

            if (selectedFactures.contains(item))
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.VISIBLE
            else
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.GONE


            // checkRequired runs after the visibility step so a newly added mandatory item still
            // ends with a visible checkbox.
            checkRequired(item)
            setConstraint(item)
        }

        // A facture of type 2 is mandatory: it is selected automatically
        private fun checkRequired(item: XFacture) {
            if (item.typeArticle == 2 && !selectedFactures.contains(item)) {
                selectedFactures.add(item)
                onFactureClick.onSelected(item)
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.VISIBLE
            }
        }

        /**
         * Runs on every bind, so each rebind replaces the row's click listener; the All branch
         * sets no listener.
         */
        private fun setConstraint(item: XFacture) {
            when {
                constraint == All -> {
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.VISIBLE
                    // Only the bind of position 0 fills the selection, and onSelectAll fires only
                    // if something new was added, so later rebinds after the selection is full
                    // stay silent.
                    if (adapterPosition == 0) {
                        var added = false
                        items?.forEachIndexed { index, xFacture ->
                            if (index< 5 && !selectedFactures.contains(xFacture)) {
                                selectedFactures.add(xFacture)
                                added = true
                            }
                        }
                        if (added)
                            onFactureClick.onSelectAll(true)
                    }
                }
                constraint == OnlyOne -> itemView.setOnClickListener {
                    // Mandatory factures cannot be toggled here; they stay selected.
                    if (item.typeArticle != 2) {
                        if (!selectedFactures.contains(item)) {
                            if (selectedFactures.size < 5) {
                                // The limit is checked before clearing; selectAll(false) then
                                // drops every non-mandatory pick, so the tap replaces the previous
                                // choice.
                                selectAll(false)
                                selectedFactures.add(item)
                                onFactureClick.onSelected(item)
                            }
                        } else {
                            selectedFactures.remove(item)
                            onFactureClick.unSelected(item)
                        }

                        notifyDataSetChanged()
                    }
                }
                // Factures must be selected in order: one can only be picked if the previous one is,
                // and unselecting one also unselects all the following ones
                constraint == ByOrder -> itemView.setOnClickListener {
                    if (!selectedFactures.contains(item)) {
                        if (selectedFactures.size < 5) {
                            if (adapterPosition > 0) {
                                // With A, B, C and only A selected, tapping C does nothing while
                                // tapping B selects it.
                                if (selectedFactures.contains(items!![adapterPosition - 1])) {
                                    selectedFactures.add(item)
                                    onFactureClick.onSelected(item)
                                }
                            } else {
                                selectedFactures.add(item)
                                onFactureClick.onSelected(item)
                            }
                        }
                    } else {
                        // Tapping the selected item at position 2 removes it and every selected
                        // item at positions 2 and later, leaving earlier picks intact.
                        items?.forEachIndexed { index, xFacture ->
                            if (selectedFactures.contains(xFacture) && index >= adapterPosition) {
                                selectedFactures.remove(xFacture)
                                onFactureClick.unSelected(xFacture)
                            }
                        }
                    }

                    notifyDataSetChanged()
                }
                else -> itemView.setOnClickListener {
                    if (item.typeArticle != 2) {
                        if (!selectedFactures.contains(item)) {
                            if (selectedFactures.size < 5) {
                                selectedFactures.add(item)
                                onFactureClick.onSelected(item)
                            }
                        } else {
                            selectedFactures.remove(item)
                            onFactureClick.unSelected(item)

                        }

                        notifyDataSetChanged()
                    }
                }
            }


        }

    }
}
