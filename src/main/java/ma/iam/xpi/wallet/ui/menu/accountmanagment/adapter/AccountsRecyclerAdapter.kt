/*
 * Binds each account of the first card to a row. The account whose host number matches the card's
 * default account gets a filled star. A row tap is handled by a ViewHolderClickListener holding
 * the holder, and showActionSheet offers the favourite and delete choices.
 * ShowActionSheetItemClickListener receives the pick and, through the holder, reaches
 * mWalletListener.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.inflate
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.model.XAccount
import ma.iam.xpi.wallet.model.XCard

/**
 * Lists the accounts of the first card; a tap on a row opens an action sheet to make the account
 * the default one or to delete it, reported to mWalletListener.
 */
class AccountsRecyclerAdapter(val mWalletListener: AccountListener, cards: List<XCard>) :
    RecyclerView.Adapter<AccountsRecyclerAdapter.ViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder and read by showActionSheet, so it is initialised
     * only once a row exists.
     */
    lateinit var context: Context

    /**
     * An empty card list gives an empty mutable list, so the count is zero rather than an error.
     */
    val accounts: MutableList<XAccount> = if (cards.isEmpty()) mutableListOf() else cards[0].accountsArray

    /**
     * Captured once at construction, so changing the default later moves no star until a new
     * adapter is built.
     */
    private val defaultAccount: XAccount? = cards.firstOrNull()?.defaultAccount

    interface AccountListener {
        fun onRemove(xAccount: XAccount)
        fun onFavorite(xAccount: XAccount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(parent.inflate(R.layout.custom_account), this)
    }

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(accounts[position])
    }

    class ViewHolder(val mView: View, val adapter: AccountsRecyclerAdapter) : RecyclerView.ViewHolder(mView) {

        fun bind(account: XAccount) {
            mView.findViewById<TextView>(R.id.textAccountName).text = account.hostAccountNumber
            mView.findViewById<TextView>(R.id.textAccountDesc).text = account.accountDesc
            mView.findViewById<TextView>(R.id.textAmountWallet).text = account.balance
            // Accounts are compared by host account number rather than by identity.
            val favorite = account.hostAccountNumber == adapter.defaultAccount?.hostAccountNumber
            mView.findViewById<ImageView>(R.id.imageFavorite).setImageResource(
                if (favorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            mView.setOnClickListener(ViewHolderClickListener(this))
        }

        fun showActionSheet() {
            val favoriteText = adapter.context.getString(R.string.text_favorite_account)
            val deleteText = adapter.context.getString(R.string.text_delete_account)
            // This order fixes the sheet's rows: favourite first, delete second.
            val items = listOf(favoriteText, deleteText)
            val actionSheet = XUIActionSheet(adapter.context, items)
                .setTitle(adapter.context.getString(R.string.title_select))
            actionSheet.listView.onItemClickListener =
                ShowActionSheetItemClickListener(this, items, favoriteText, deleteText, actionSheet)
            actionSheet.show()
        }
    }
}
