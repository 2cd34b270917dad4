/*
 * Handles a tap on a list row in an action sheet: it reads the item at the tapped position as a
 * String, then closes the sheet.
 */
package ma.iam.xpi.wallet.ui.menu.editentity

import android.view.View
import android.widget.AdapterView

import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet

class SupProfileListClickListener(private val list: List<*>, private val actionSheet: XUIActionSheet) : AdapterView.OnItemClickListener {


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val o = this.list.get(position)
        val s = o as String
        this.actionSheet.dismiss()

    }

}
