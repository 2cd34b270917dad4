/*
 * Shows a list of beneficiaries in a RecyclerView and tracks which ones the user has toggled as
 * selected. Each row shows the phone number, the name and a round badge with the name's first
 * letter, plus a check mark when the row is in the selection. Tapping a row adds it to or removes
 * it from the shared selection list, tells the listener, and redraws every row. selectAll replaces
 * the whole selection at once. Matching uses contains and remove, so it depends on how
 * XBeneficiary defines equality.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.textdrawable.TextDrawable
import ma.iam.xpi.wallet.model.XBeneficiary

/**
 * A null items list is allowed and reported as zero rows.
 */
class BeneficiaryRecyclerAdapter(private val items: List<XBeneficiary>?, private val onClickListener: OnClickListener?) :
    RecyclerView.Adapter<BeneficiaryRecyclerAdapter.ViewHolder>() {

    /**
     * Shared by all view holders because ViewHolder is an inner class; binding and click handling
     * both read it.
     */
    private val selectedBeneficiary: MutableList<XBeneficiary> = mutableListOf()

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! is safe only because getItemCount returns 0 for a null list, so no position is
        // ever bound.
        val item = items!![position]
        holder.set(item)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.custom_benif_item, parent, false)
        return ViewHolder(inflatedView)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private fun imageDrawable(beneficiary: XBeneficiary) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintBene).setBackgroundColor(itemView.context.resources.getColor(R.color.white))
            // Takes the first character of contactName, so a null or empty name throws here.
            itemView.findViewById<ImageView>(R.id.imageContact).setImageDrawable(
                TextDrawable.builder()
                    .buildRound(beneficiary.contactName!![0].toString(), itemView.context.resources.getColor(R.color.greyish))
            )

        }

        fun set(item: XBeneficiary) {
            with(itemView) {
                findViewById<TextView>(R.id.textPhoneNumber).text = item.contactPhoneNumber
                findViewById<TextView>(R.id.textNameContact).text = item.contactName

                imageDrawable(item)


                // Set on every bind so a recycled view does not keep the previous row's check
                // mark.
                if (selectedBeneficiary.contains(item)) {
                    findViewById<ImageView>(R.id.imageCheckable).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.imageCheckable).visibility = View.GONE
                }
                // Replaced on each bind so the handler captures the item currently shown.
                itemView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (!selectedBeneficiary.contains(item)) {
                                selectedBeneficiary.add(item)
                                onClickListener?.onItemSelected(item)
                            } else {
                                selectedBeneficiary.remove(item)
                                onClickListener?.onItemUnSelected(item)
                            }
                            // Redraws all rows, not just the tapped one, so every check mark
                            // matches the selection.
                            notifyDataSetChanged()
                        }
                    }
                )
            }
        }
    }

    /**
     * Only onSelectAll, onItemSelected and onItemUnSelected are called by this adapter.
     */
    interface OnClickListener {
        fun getSelected(): Boolean
        fun setSelected(selected: Boolean)
        fun onSelectAll(selectAll: Boolean)
        fun onItemSelected(item: XBeneficiary)
        fun onItemUnSelected(item: XBeneficiary)
    }

    fun selectAll(select: Boolean = true) {
        if (select) {
            // Avoid duplicate entries for items that were already selected
            selectedBeneficiary.clear()
            // With 3 items and 1 already selected, clearing first leaves 3 entries, not 4; items!!
            // throws if the adapter was built with null.
            selectedBeneficiary.addAll(items!!.toList())
        } else {
            selectedBeneficiary.clear()
        }
        onClickListener?.onSelectAll(select)
        notifyDataSetChanged()
    }

}
