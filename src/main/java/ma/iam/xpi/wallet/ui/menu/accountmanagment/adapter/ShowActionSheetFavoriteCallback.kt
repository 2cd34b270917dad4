/*
 * Resolves the account only when invoked, from the holder's current position, so the report
 * reflects the list at confirmation rather than at the tap.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment.adapter

/**
 * Runs once the user confirms the favourite choice: reports the account at the holder's position.
 */
internal class ShowActionSheetFavoriteCallback(private val listener: ShowActionSheetItemClickListener) {
    operator fun invoke() {
        val holder = listener.holder
        holder.adapter.mWalletListener.onFavorite(holder.adapter.accounts[holder.position])
    }
}
