/*
 * Adapts a fixed list of offers, given at construction, to rows inflated from custom_offer. Each
 * row binds four text views. No method changes the list, so new data needs a new adapter.
 */
package ma.iam.xpi.wallet.ui.menu.offers.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.model.XOffer

/**
 * One row per offer: name, description, price and validity dates.
 */
class OffersRecyclerAdapter(private val items: List<XOffer>) : RecyclerView.Adapter<OffersRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_offer, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is taken by position, so the list must not change while it is shown.
        holder.set(items[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun set(item: XOffer) {
            // The views are looked up on every bind. The description and price always use the
            // English fields, whatever the locale.
            itemView.findViewById<TextView>(R.id.textOfferName).text = item.productName
            itemView.findViewById<TextView>(R.id.textOfferDescription).text = item.englishDescription
            itemView.findViewById<TextView>(R.id.textOfferPrice).text = item.englishPriceDescription
            // Both dates are passed as arguments to the text_offer_dates format string.
            itemView.findViewById<TextView>(R.id.textOfferDates).text =
                    itemView.context.getString(R.string.text_offer_dates, item.fromDate, item.toDate)
        }
    }
}
