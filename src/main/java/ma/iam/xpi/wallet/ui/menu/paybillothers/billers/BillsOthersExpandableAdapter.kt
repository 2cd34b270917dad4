/*
 * Shows billers grouped by category in an ExpandableListView, with headerList giving the groups
 * and childList the billers under each header. Every row view is inflated fresh, and a tap on a
 * biller row goes to the BillerListener. The list's layout height is set by hand to its measured
 * content, so setExpandableListViewHeight should run once the list has a width. Its click listener
 * then measures the list again before each group toggles.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.billers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.drawableByString
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.model.XOperationType
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.Biller

class BillsOthersExpandableAdapter(val context: Context,
                                   val expandableListView: ExpandableListView,
                                   val headerList: MutableList<XOperationType>,
                                   val childList: HashMap<XOperationType, List<Biller>>,
                                   val mBillerListener : BillerListener) : BaseExpandableListAdapter() {
    interface BillerListener{
        fun onBillerClicked(biller: Biller)
    }
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Each header must have an entry in childList; a missing key makes !! throw
        // NullPointerException.
        return childList[headerList[groupPosition]]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val any = getChild(groupPosition, childPosition) as Biller
        val biller = any.billerName
        val icon = any.billerIcon
        val itemBlock = (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // convertView is ignored, so each child row is a new inflation with a new Glide request.
        val convertViewCustom = itemBlock.inflate(R.layout.custom_bill_child, null)

        val billerLabel = convertViewCustom.findViewById(R.id.textBill) as TextView
        billerLabel.text = biller
        val imageView = convertViewCustom.findViewById(R.id.imageBill) as ImageView
        // The icon URL is serverAddress, then serverimagepath, then billerIcon, joined with no
        // separator added.
        Glide.with(context).load(GlobalVariables.serverAddress + GlobalVariables.serverimagepath + icon).into(imageView)
        convertViewCustom?.setOnClickListener {
            mBillerListener.onBillerClicked(any)
        }
        return convertViewCustom
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childList[headerList[groupPosition]]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headerList.size
    }
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    private var lastPosition = -1
    private fun setExpandableListViewHeight(group: Int) {
        val expandableListAdapter = expandableListView.expandableListAdapter as ExpandableListAdapter
        // Rows are measured at the list's current width, which is 0 before the list has been laid
        // out.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(expandableListView.width, View.MeasureSpec.EXACTLY)
        var totalHeight = 0
        for (i in 0 until expandableListAdapter.groupCount) {
            val groupItem = expandableListAdapter.getGroupView(i, false, null, expandableListView)
            // A height spec of 0 means UNSPECIFIED, so each row reports its natural height.
            groupItem.measure(widthMeasureSpec, 0)
            totalHeight += groupItem.measuredHeight

            //Add the children of every group that will be expanded once the clicked group is toggled
            if (expandableListView.isGroupExpanded(i) && i != group || !expandableListView.isGroupExpanded(i) && i == group) {
                // Reached only for a group that is open and not clicked, or one clicked while
                // closed; a group clicked while open adds just its header.
                for (j in 0 until expandableListAdapter.getChildrenCount(i)) {
                    val listItem = expandableListAdapter.getChildView(i, j, false, null, expandableListView)
                    listItem.measure(widthMeasureSpec, 0)
                    totalHeight += listItem.measuredHeight
                }
            }
        }
        val params = expandableListView.layoutParams
        // Dividers count only between groups: 3 headers of 60 with a divider of 2 give 180 + 2 * 2
        // = 184.
        val height = totalHeight + expandableListView.dividerHeight * (expandableListAdapter.groupCount - 1)
        // With no groups the sum is 0 minus one divider, so the height falls back to 200.
        if (height < 10) {
            params.height = 200
        } else {
            params.height = height
        }
        expandableListView.layoutParams = params
        expandableListView.requestLayout()

    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val header = getGroup(groupPosition) as XOperationType
        val itemBlock = (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertViewCustom = itemBlock.inflate(R.layout.custom_bill_header, null)
        val headerName = convertViewCustom.findViewById(R.id.textHeaderName) as TextView
        val indicator = convertViewCustom.findViewById(R.id.imageIndicatorHeader) as ImageView
        // ic_108 is the fallback; if looking up "ic_" plus the header value throws, the fallback
        // stays.
        var drawable = context.resources.getDrawable(R.drawable.ic_108)
        try{
            val id = context.drawableByString("ic_${header.value}")
            drawable = context.resources.getDrawable(id)
        }catch (e : Exception){
        }
        (convertViewCustom.findViewById(R.id.imageGroup) as ImageView).setImageDrawable(drawable)
        headerName.text = header.label
        // The arrow shows the state passed in by the list, so it flips on the rebind after a
        // toggle.
        indicator.setImageResource(if (isExpanded) R.drawable.icon_fleshe_top else R.drawable.icon_fleshe_bottom)
        return convertViewCustom
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    //Keeps only one group expanded at a time
    override fun onGroupExpanded(groupPosition: Int) {
        // lastPosition starts at -1, so the first expansion collapses nothing, and expanding the
        // same group again collapses nothing.
        if (lastPosition != -1 && groupPosition != lastPosition) {
            expandableListView.collapseGroup(lastPosition)
        }
        lastPosition = groupPosition
    }

    //Expands the first group and resizes the list whenever a group is clicked
    fun setExpandableListViewHeight() {
        // If group 0 is closed at this point, it is counted as opening, and expandGroup then opens
        // it.
        setExpandableListViewHeight(0)
        expandableListView.expandGroup(0)
        expandableListView.setSelectedGroup(0)
        expandableListView.setOnGroupClickListener { _,_,groupPosition,_ ->
            setExpandableListViewHeight(groupPosition)
            // Returning false lets the list carry out its normal expand or collapse after the new
            // height is set.
            false
        }
    }
}
