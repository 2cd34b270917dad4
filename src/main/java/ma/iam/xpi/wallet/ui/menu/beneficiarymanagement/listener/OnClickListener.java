package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.listener;

import ma.iam.xpi.wallet.model.XBeneficiary;

/**
 * Interface for listening page items with the page recycler view.
 */
public interface OnClickListener {

    /**
     * Called when an item becomes selected. onItemUnSelected is its counterpart.
     */
    void onItemSelected(XBeneficiary xBeneficiary);

    void onItemUnSelected(XBeneficiary xBeneficiary);

}
