/*
 * Handles a choice in an account's action sheet by matching the tapped entry against the favorite
 * and delete labels, asking for confirmation in an alert, and then closing the sheet.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment.adapter

import android.view.View
import android.widget.AdapterView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet

internal class ShowActionSheetItemClickListener(val holder: AccountsRecyclerAdapter.ViewHolder, private val mList: List<*>, private val favoriteText: String, private val deleteText: String, private val actionSheet: XUIActionSheet) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Entries must be Strings; an entry that matches neither label only closes the sheet.
        val action = mList[position] as String
        when (action) {
            favoriteText -> {
                val alert = XUIAlert(holder.adapter.context)
                val msg = holder.mView.context.resources.getString(R.string.text_alert_account)
                alert.displayConfirmationAlert(msg) {
                    ShowActionSheetFavoriteCallback(this).invoke()
                }
            }
            deleteText -> {
                val alert = XUIAlert(holder.adapter.context)
                val msg = holder.mView.context.getString(R.string.text_msg_delete_account)
                alert.displayConfirmationAlert(msg) {
                    // The listener gets the account before it is removed, because removeAt shifts
                    // later accounts down and the position would then point at a different one.
                    holder.adapter.mWalletListener.onRemove(holder.adapter.accounts[holder.position])
                    holder.adapter.accounts.removeAt(holder.position)
                    holder.adapter.notifyDataSetChanged()
                }
            }
        }
        actionSheet.dismiss()
    }
}
