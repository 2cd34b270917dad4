/*
 * Binds a list of SemiCircleMenu entries into custom_menu_semi_item views, showing each entry's
 * drawable and title. Each item view is cast to AlphaCenterView and given the parent's height when
 * it is created. On attach, the adapter turns off overscroll and clipping on the RecyclerView. It
 * also adds a scroll listener that invalidates every attached child on each scroll. Clicks pass
 * the item and its position to the OnClickMenuItem callback, and MyLinearLayoutManager only logs
 * after delegating to LinearLayoutManager.
 */
package ma.iam.xpi.wallet.lib.internal.ui.semicircle

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.custom_menu_semi_item.view.image
import kotlinx.android.synthetic.main.custom_menu_semi_item.view.text

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLog

class SemiCircleRecyclerAdapter(	private val items: List<SemiCircleMenu>?, private val onClickMenuItem: OnClickMenuItem) :
		RecyclerView.Adapter<SemiCircleRecyclerAdapter.ViewHolder>() {

	/**
	 * Set in onCreateViewHolder. Reading it before the first view holder is created throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var context: Context

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
		// With padding and child clipping off, items can draw outside their own bounds and into
		// the padding area.
		recyclerView.clipToPadding = false
		recyclerView.clipChildren = false
		// redraw the items on every scroll
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				println("call dx>>> $dx")
				println("call dx>>> $dy")
				// childCount covers only attached children, so only on-screen items redraw, and
				// nothing is rebound.
				for (i in 0 until recyclerView.childCount) {
					recyclerView.getChildAt(i).invalidate()
				}
			}
		})
	}

	/**
	 * A null list reports zero items, so normal binding never reaches the null branch below.
	 */
	override fun getItemCount() = items?.size ?: 0

	override fun onBindViewHolder(holder: ViewHolder, position: Int) = when (items) {
		null -> throw NullPointerException()
		else -> items[position].let { item ->
			holder.set(item)
			// onClick receives the position captured at bind time, not the holder's current
			// adapter position.
			holder.itemView.setOnClickListener {
				onClickMenuItem.onClick(item, position)
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val itemView = LayoutInflater.from(parent.context).inflate(R.layout.custom_menu_semi_item, parent, false)
		(itemView as AlphaCenterView).setParentHeight(parent.height)
		context = parent.context
		return ViewHolder(itemView)
	}


	inner class ViewHolder(iv: View) : RecyclerView.ViewHolder(iv) {
		fun set(item: SemiCircleMenu) {
			// The drawable is set as the view's background, not as image content.
			itemView.image.setBackgroundDrawable(item.image)
			itemView.text.text = item.title
		}
	}

	interface OnClickMenuItem {
		open fun onClick(item: SemiCircleMenu, position: Int)
	}

	/**
	 * Each override calls super first, so layout behaves like a plain LinearLayoutManager with
	 * logging added.
	 */
	class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
		override fun onItemsChanged(recyclerView: RecyclerView) {
			super.onItemsChanged(recyclerView)
			XLog.info("onItemsChanged >>>>")
		}

		override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
			super.onLayoutChildren(recycler, state)
			XLog.info("onLayoutChildren >>>>")
		}

		override fun onLayoutCompleted(state: RecyclerView.State?) {
			super.onLayoutCompleted(state)
			XLog.info("onLayoutCompleted >>>>")
		}

		override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
			super.onMeasure(recycler, state, widthSpec, heightSpec)
			XLog.info("onMeasure >>>>")
			XLog.info("widthSpec >>>> $widthSpec")
			XLog.info("heightSpec >>>> $heightSpec")
		}

		override fun onScrollStateChanged(state: Int) {
			super.onScrollStateChanged(state)
			XLog.info("onScrollStateChanged >>>>")
		}

	}

	/**
	 * Binding reads only image and title, and tag is not used in this adapter.
	 */
	data class SemiCircleMenu(public val image: Drawable, public val title: String, public val tag: String)
}
