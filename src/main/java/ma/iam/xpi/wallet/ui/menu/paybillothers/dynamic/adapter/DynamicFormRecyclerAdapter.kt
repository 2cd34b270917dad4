/*
 * Renders a list of XForm entries as form fields: a text input, an action-sheet dropdown or a
 * plate field, chosen by each entry's type string. getItemViewType maps that string to a TYPE_
 * constant, onCreateViewHolder inflates the matching layout and stores the parent context, and
 * onBindViewHolder passes the entry to its holder's set. Each set stores the bound view as the
 * component of the entry at the same position in DynamicFormOthersManager.subList.form, so that
 * list must be non-null and indexed like items. Holders build their sheets from mContext, which is
 * always set before binding because RecyclerView creates a holder before binding it.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import kotlinx.android.synthetic.main.custom_input.view.*;
import kotlinx.android.synthetic.main.custom_matricule.view.*;
import kotlinx.android.synthetic.main.custom_spinner.view.*;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.inflate;
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormManager;
import ma.iam.xpi.wallet.ui.menu.paybill.model.DropList;
import ma.iam.xpi.wallet.ui.menu.paybill.model.XForm;
import ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.DynamicFormOthersManager;

class DynamicFormRecyclerAdapter(private val items: List<XForm>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // An unrecognised type yields 0, which matches no constant, so onCreateViewHolder throws
        // for it.
        return when (items!![position].type) {
            "input" -> TYPE_INPUT
            "dropDownList" -> TYPE_DROPDOWN
            "dropDownImmatriculation" -> TYPE_MATRICULE
            else -> {
                0
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the items!! calls elsewhere are never reached while
        // items is null.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SpinnerHolder -> holder.set(items!![position], position)
            is InputHolder -> holder.set(items!![position], position)
            is DropDownImmatriculation-> holder.set(items!![position], position)
        }
    }

    /**
     * Overwritten on every holder creation. Holders read it later in set to build their action
     * sheets.
     */
    private lateinit var mContext: Context
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        mContext = parent.context
        return when (viewType) {
            TYPE_INPUT -> InputHolder(parent.inflate(R.layout.custom_input, false));
            TYPE_DROPDOWN -> SpinnerHolder(parent.inflate(R.layout.custom_spinner, false))
            TYPE_MATRICULE -> DropDownImmatriculation(parent.inflate(R.layout.custom_matricule, false))
            else -> {
                // Reached for viewType 0, which means the entry had an unknown type string.
                throw RuntimeException("No match for $viewType")
            }
        }
    }



    inner class InputHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun set(
            item: XForm,
            position: Int
        ) {

            itemView.inputLayout.hint = item.label;
            (DynamicFormOthersManager.subList?.form!![position]).apply {
                // The view goes on the manager's entry at this position, not on item. A null
                // subList or form throws here.
                component = itemView.inputText;
            }



        }
    }
    inner class SpinnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun set(
            item: XForm,
            position: Int
        ) {

            (DynamicFormOthersManager.subList?.form!![position]).apply {
                component = itemView.spinnerItem;
            }
            // Values that are not DropList are wrapped with the same text as label and value, so
            // "A" becomes DropList("A", "A").
            val dropList = ArrayList<DropList>();
            for (element in item.listVals) {
                if(element !is DropList){
                    dropList.add(
                        DropList(
                            element.toString(),
                            element.toString()
                        )
                    );
                }else{
                    dropList.add(element);
                }
            }



            // The sheet lists labels in dropList order, so a sheet row index is also an index into
            // dropList.
            val sheet = XUIActionSheet(
                mContext, dropList.map {it.label}
            )


            itemView.spinnerLayoutItem.hint = item.label;
            itemView.spinnerItem.setOnClickListener {


                sheet.show();

            };

            // This position is the clicked sheet row and shadows set's position parameter. The tag
            // keeps the value while the text shows the label.
            sheet.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->


                itemView.spinnerItem.tag =   dropList[position].value;
                itemView.spinnerItem.setText(dropList[position].label);

                sheet.dismiss()

            };

        }
    }
    inner class  DropDownImmatriculation(itemView: View) : RecyclerView.ViewHolder(itemView){



        fun set(
            item: XForm,
            position: Int
        ) {


            // The plate field is registered with both form managers
            (DynamicFormOthersManager.subList?.form!![position]).apply {
                component = itemView.xuiIMatriculationText;
            }
            (DynamicFormManager.subList?.form!![position]).apply {
                // Assigned to DynamicFormManager as well, so its subList.form must also be
                // non-null and hold at least position + 1 entries.
                component = itemView.xuiIMatriculationText;
            }

            // Built the same way as in SpinnerHolder: non-DropList values become DropList with
            // identical label and value.
            val dropList = ArrayList<DropList>();
            for (element in item.listVals) {
                if(element !is DropList){
                    dropList.add(
                        DropList(
                            element.toString(),
                            element.toString()
                        )
                    );
                }else{
                    dropList.add(element);
                }
            }



            val sheet = XUIActionSheet(
                mContext, dropList.map {it.label}
            )


            itemView.xuiIMatriculationText.findViewById<TextView>(R.id.titleMatricule).hint = item.label;
            // The sheet opens from both the letter field and a tap anywhere on the row.
            itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).setOnClickListener {


                sheet.show();

            };
            itemView.setOnClickListener{
                sheet.show();
            }

            // Only the alphabetCode field gets the chosen value as its tag and the chosen label as
            // its text. The rest of the plate view is left unchanged.
            sheet.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->


                itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).tag =   dropList[position].value;
                itemView.xuiIMatriculationText.findViewById<EditText>(R.id.alphabetCode).setText(dropList[position].label);

                sheet.dismiss()

            };

        }

    }
    companion object {


        /**
         * All three constants are non-zero, so the fallback 0 from getItemViewType never matches
         * them.
         */
        const val TYPE_INPUT = 1;
        const val TYPE_DROPDOWN = 2;
        const val TYPE_MATRICULE = 3;
    }
}
