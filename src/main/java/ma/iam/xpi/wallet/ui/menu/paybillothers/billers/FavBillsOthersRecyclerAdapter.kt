/*
 * Binds a fixed list of favourite billers to rows of the custom_bill layout, one ViewHolder per
 * row. Each bind loads the biller icon from the server, shows the subtype as title, and passes row
 * taps and delete taps to the listener, which does the navigation or removal. The adapter never
 * changes favList, so refreshing the rows after a removal is left to the listener's side.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.billers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.FavBiller

/**
 * Shows favourite billers and reports taps and deletions to the listener.
 */
class FavBillsOthersRecyclerAdapter(
    private val favList: List<FavBiller>,
    private val listener: FavBillerListener
) : RecyclerView.Adapter<FavBillsOthersRecyclerAdapter.ViewHolder>() {

    interface FavBillerListener {
        fun onBillerFavClicked(biller: FavBiller)
        fun onBillerFavRemoved(biller: FavBiller)
    }

    inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        fun bind(biller: FavBiller) {
            // The URL is server address, image path and icon name joined by plain concatenation,
            // with no separator inserted.
            Glide.with(mView.context)
                .load(GlobalVariables.serverAddress + GlobalVariables.serverimagepath + biller.icon)
                .into(mView.findViewById<ImageView>(R.id.imageIcon))
            mView.findViewById<TextView>(R.id.textTitle).text = biller.contactSubType
            // Set on every bind, so a recycled row always shows the delete icon.
            mView.findViewById<ImageView>(R.id.imageDelete).visibility = View.VISIBLE
            // The ?. lets a layout without viewBiller skip the row tap, while the delete icon
            // lookup below has no such fallback.
            mView.findViewById<View>(R.id.viewBiller)?.setOnClickListener { listener.onBillerFavClicked(biller) }
            // Both listeners are replaced on each bind, so a recycled row reports the biller it
            // now shows, not an earlier one.
            mView.findViewById<ImageView>(R.id.imageDelete).setOnClickListener { listener.onBillerFavRemoved(biller) }
        }
    }

    override fun getItemCount(): Int = favList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(favList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.custom_bill, false))
}
