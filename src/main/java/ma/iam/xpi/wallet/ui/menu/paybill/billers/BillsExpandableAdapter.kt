/*
 * Renders bill categories as the groups of an ExpandableListView and their billers as the
 * children, reading a header list and a map from header to billers. Group rows show an icon looked
 * up by category value and an arrow for the expanded state. Child rows load the biller icon with
 * Glide and forward row clicks to BillerListener. onGroupExpanded keeps at most one group open.
 * setExpandableListViewHeight fixes the view's height to the measured total of group rows, open
 * children and dividers, and re-measures on every group click.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.billers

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
import ma.iam.xpi.wallet.ui.menu.paybill.model.Biller

class BillsExpandableAdapter(val context: Context, val expandableListView : ExpandableListView, val headerList: List<XOperationType>, val childList: HashMap<XOperationType, List<Biller>>, val mBillerListener: BillerListener) : BaseExpandableListAdapter() {

    /**
     * Index of the currently open group, where -1 means none has been expanded yet.
     */
    private var lastPosition = -1;

    interface BillerListener {
        fun onBillerClicked(biller: Biller)
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.headerList[groupPosition];
    }

    override fun getGroupCount(): Int {
        return this.headerList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong();
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val item = getGroup(groupPosition) as XOperationType;
        var mInflater =  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated on every call and convertView is never reused, which the
        // measuring code below also depends on when it passes null.
        val v = mInflater.inflate(R.layout.custom_bill_header, null);

        val textHeaderName = v.findViewById(R.id.textHeaderName) as TextView;
        val imageIndicatorHeader_ = v.findViewById(R.id.imageIndicatorHeader) as ImageView;
        // Falls back to ic_108 when resolving "ic_" plus the category value throws. For example,
        // value "3" is looked up as ic_3.
        var d = context.resources.getDrawable(R.drawable.ic_108)
        try{
            val id = context.drawableByString("ic_" + item.value)
            d = context.resources.getDrawable(id)
        }catch (ex: Exception){

        }

        val imageGroup = v.findViewById(R.id.imageGroup) as ImageView;
        imageGroup.setImageDrawable(d);

        textHeaderName.setText(item.label)
        imageIndicatorHeader_.setImageResource(if (isExpanded) R.drawable.icon_fleshe_top else R.drawable.icon_fleshe_bottom)
        return v;

    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The !! requires every header to have an entry in childList. loadCategory always adds a
        // header and its map entry together.
        return this.childList[this.headerList[groupPosition]]!!.size;
    }
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.childList[this.headerList[groupPosition]]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val item = getChild(groupPosition, childPosition) as Biller;
        val title = item.billerName;
        val imageUrl = item.billerIcon;
        lateinit var v : View
        var mInflater =  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        v = mInflater.inflate(R.layout.custom_bill_child, null);

        val textBill = v!!.findViewById(R.id.textBill) as TextView;
        textBill.text = title

        val imageBill = v!!.findViewById(R.id.imageBill) as ImageView;



        // The image URL is plain concatenation of the server address, the image path and the
        // biller's icon name.
        Glide.with(context).load(GlobalVariables.serverAddress + GlobalVariables.serverimagepath + imageUrl).into(imageBill);

        // The click is attached to the whole row, so tapping anywhere on it reports this Biller.
        v.setOnClickListener{
			    mBillerListener.onBillerClicked(item)

		};

        return v;
    }
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true;
    }
    override fun hasStableIds(): Boolean {
        return false;
    }

    /**
     * Collapses the previously open group so only one stays expanded. For example, expanding group
     * 2 and then group 4 collapses 2 and records 4.
     */
    override fun onGroupExpanded(groupPosition: Int) {
        if(lastPosition != -1 && groupPosition != lastPosition ){
            expandableListView?.collapseGroup(lastPosition)
        }
        lastPosition =  groupPosition
    }

    /**
     * Must run after this adapter is set on the view, because the helper reads
     * expandableListView.expandableListAdapter and its width. It first sizes the view as if group
     * 0 toggles open, then expands group 0. The click listener returns false so the default expand
     * or collapse still happens after each resize.
     */
    fun setExpandableListViewHeight() {
        setExpandableListViewHeight(0);
        expandableListView.expandGroup(0);
        expandableListView.setSelectedGroup(0);
        expandableListView.setOnGroupClickListener { parent, v, groupPosition, id ->
            run {
                setExpandableListViewHeight(groupPosition)
                false
            }

        }
    }

    // Resizes the list to fit all groups plus the children of the groups that will be expanded once expandedGroup toggles
    private fun setExpandableListViewHeight(expandedGroup :Int) {
        val listAdapter = expandableListView.expandableListAdapter as ExpandableListAdapter;
        val viewWidth = expandableListView.width;
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        var totalHeight = 0;
        for (i:Int in 0..listAdapter.groupCount - 1) {
            val groupItem = listAdapter.getGroupView(i, false, null, expandableListView);
            groupItem.measure(widthMeasureSpec, unspecifiedSpec);
            totalHeight += groupItem.measuredHeight;

            // This test counts a group's children when the group will be open after the click.
            // That is either already expanded and not the clicked group, or collapsed and being
            // clicked. For example, clicking an expanded group 1 leaves its children out.
            if (expandableListView.isGroupExpanded(i) && i != expandedGroup|| !expandableListView.isGroupExpanded(i) && i == expandedGroup) {
                for (j:Int in 0..listAdapter.getChildrenCount(i) - 1) {
                    val listItem = listAdapter.getChildView(i, j, false, null, expandableListView);
                    listItem.measure(widthMeasureSpec, unspecifiedSpec);
                    totalHeight += listItem.measuredHeight;
                }
            }
        }

        var params = expandableListView.layoutParams;

        // One divider is added between each pair of groups. With zero groups the total is
        // negative, so the height falls back to 200.
        var height = totalHeight + (expandableListView.dividerHeight * (listAdapter.groupCount - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        expandableListView.layoutParams = params;
        expandableListView.requestLayout();
    }
}
