/*
 * Callback a bills-for-others list uses for selecting, deselecting and toggling all bills.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.factures.listener

import ma.iam.xpi.wallet.model.XFacture

/**
 * Selection events of the bills list.
 */
interface OnFactureClick {
    fun onSelected(item: XFacture)
    fun unSelected(item: XFacture)
    fun onSelectAll(isChecked: Boolean)
}
