/*
 * Opens the holder's action sheet whenever the view it is set on is clicked.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment.adapter

import android.view.View

internal class ViewHolderClickListener(private val holder: AccountsRecyclerAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.showActionSheet()
    }
}
