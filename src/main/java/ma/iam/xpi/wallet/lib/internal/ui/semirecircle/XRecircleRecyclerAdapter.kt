/*
 * Shows a nullable list of SemiCircleMenu entries as rows inflated from custom_home_menu, each
 * with the entry's image and title and its tag stored on the title view. A click on a row goes to
 * the optional OnClickMenuItem with the entry and its position. The context of the parent is kept
 * when the first row view is created.
 */
package ma.iam.xpi.wallet.lib.internal.ui.semirecircle

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ma.iam.mtcash.R

class XRecircleRecyclerAdapter(private val items: List<SemiCircleMenu>?, private val onClickMenuItem: OnClickMenuItem?) : RecyclerView.Adapter<XRecircleRecyclerAdapter.ViewHolder>() {

    // getting the context
    lateinit var context: Context

    /**
     * A null list gives zero rows, so the `items!!` in onBindViewHolder is only reached when the
     * list is present.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        holder.set(item)
        // The listener is set again on each bind, so it always reports the entry and position this
        // holder was last bound to.
        holder.itemView.setOnClickListener { onClickMenuItem?.onClick(item, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.custom_home_menu, parent, false)

        // Being lateinit, reading context before any row has been created throws.
        context = parent.context
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /** Defines the data for each item in the RecyclerView.  */
        fun set(item: SemiCircleMenu) {
            itemView.findViewById<ImageView>(R.id.image).setImageDrawable(item.image)
            itemView.findViewById<TextView>(R.id.text).text = item.title
            itemView.findViewById<TextView>(R.id.text).tag = item.tag
        }

    }

    /**
     * moduleId is not shown in the row; it only travels with the entry to the click handler.
     */
    data class SemiCircleMenu(val image: Drawable, val title: String, val tag: String, val moduleId: String)

    interface OnClickMenuItem {
        fun onClick(item: SemiCircleMenu, position: Int)
    }
}
