/*
 * Builds a biller's search form from a list of XForm fields, one row per field. XForm.type picks
 * the layout, and an unknown type maps to 0, which onCreateViewHolder rejects. Each bind stores
 * its view as the component of the field at the same position in DynamicFormManager.subList.form,
 * so that list must line up with items index by index. Drop-down rows show the labels in an
 * XUIActionSheet, keep the picked value in the view's tag and keep the label as the visible text.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.dynamic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView

import kotlinx.android.synthetic.main.custom_input.view.*
import kotlinx.android.synthetic.main.custom_matricule.view.*
import kotlinx.android.synthetic.main.custom_spinner.view.*

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormManager
import ma.iam.xpi.wallet.ui.menu.paybill.model.DropList
import ma.iam.xpi.wallet.ui.menu.paybill.model.XForm

/**
 * Builds the search form of a biller service: one row per field ("input", "dropDownList" or
 * "dropDownImmatriculation"); each row registers its view as the field's component in
 * DynamicFormManager.subList, which the search request reads.
 */
class DynamicFormRecyclerAdapter(private val items: List<XForm>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, which always runs before a holder is bound, so the sheets built
     * at bind time have a context.
     */
    private lateinit var mContext: Context

    override fun getItemViewType(position: Int): Int {
        // A null list gives a count of 0, so this is never called with a null list.
        return when (items!![position].type) {
            "input" -> TYPE_INPUT
            "dropDownList" -> TYPE_DROPDOWN
            "dropDownImmatriculation" -> TYPE_MATRICULE
            else -> 0
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SpinnerHolder -> holder.set(items!![position], position)
            is InputHolder -> holder.set(items!![position], position)
            is MatriculeHolder -> holder.set(items!![position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        // Type 0, from an unknown field type, throws here.
        return when (viewType) {
            TYPE_INPUT -> InputHolder(parent.inflate(R.layout.custom_input, false))
            TYPE_DROPDOWN -> SpinnerHolder(parent.inflate(R.layout.custom_spinner, false))
            TYPE_MATRICULE -> MatriculeHolder(parent.inflate(R.layout.custom_matricule, false))
            else -> throw RuntimeException("No match for $viewType")
        }
    }

    /** Turns the field's values (plain strings or value/label pairs) into DropLists. */
    private fun dropListOf(item: XForm): ArrayList<DropList> {
        // Values already of type DropList are kept as they are; any other value uses its string as
        // both value and label. ["A", DropList(...)] gives DropList("A", "A") followed by the
        // original.
        val dropList = ArrayList<DropList>()
        for (element in item.listVals) {
            if (element is DropList) dropList.add(element)
            else dropList.add(DropList(element.toString(), element.toString()))
        }
        return dropList
    }

    inner class InputHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun set(item: XForm, position: Int) {
            itemView.inputLayout.hint = item.label
            // Runs on every bind. It throws NullPointerException when subList or its form is null.
            DynamicFormManager.subList?.form!![position].component = itemView.inputText
        }
    }

    inner class SpinnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun set(item: XForm, position: Int) {
            DynamicFormManager.subList?.form!![position].component = itemView.spinnerItem
            val dropList = dropListOf(item)
            // A new sheet is built on every bind, and its listener uses this bind's dropList, so
            // the indices match the labels shown.
            val sheet = XUIActionSheet(mContext, dropList.map { it.label })
            itemView.spinnerLayoutItem.hint = item.label
            itemView.spinnerItem.setOnClickListener { sheet.show() }
            sheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
                // The value goes into the tag, the label into the visible text.
                itemView.spinnerItem.tag = dropList[index].value
                itemView.spinnerItem.setText(dropList[index].label)
                sheet.dismiss()
            }
        }
    }

    inner class MatriculeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun set(item: XForm, position: Int) {
            // The whole plate view is registered as the component, and the picked code goes into
            // the tag of its alphabetCode field.
            DynamicFormManager.subList?.form!![position].component = itemView.xuiIMatriculationText
            val dropList = dropListOf(item)
            val sheet = XUIActionSheet(mContext, dropList.map { it.label })
            itemView.xuiIMatriculationText.findViewById<TextView>(R.id.titleMatricule).hint = item.label
            // Both the alphabetCode field and the whole row open the sheet.
            itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).setOnClickListener { sheet.show() }
            itemView.setOnClickListener { sheet.show() }
            sheet.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
                itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).tag = dropList[index].value
                itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).setText(dropList[index].label)
                sheet.dismiss()
            }
        }
    }

    companion object {
        /**
         * The constants start at 1, so 0 stays free for an unknown type.
         */
        const val TYPE_INPUT = 1
        const val TYPE_DROPDOWN = 2
        const val TYPE_MATRICULE = 3
    }
}
