/*
 * Bill selection and totals logic of FactureManager reused as is, overriding only payFunction with
 * payBillsForOthers.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.factures

import ma.iam.xpi.wallet.ui.menu.paybill.factures.FactureManager

/**
 * Bills of one contract paid for someone else: the same selection and totals as FactureManager.
 */
class FactureOthersManager : FactureManager() {
    override val payFunction = "payBillsForOthers"
}
