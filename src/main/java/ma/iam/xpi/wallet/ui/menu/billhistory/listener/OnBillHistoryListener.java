package ma.iam.xpi.wallet.ui.menu.billhistory.listener;

import ma.iam.xpi.wallet.model.XActivity;

/**
 * Interface for listening page items with the page recycler view.
 */
public interface OnBillHistoryListener {


    /**
     * Each callback receives the activity of the item acted on. onLoadMore asks for the next page.
     */
    void onArchive(XActivity activitie);


    void onRefuse(XActivity activitie);

    void onLoadMore();

    void addBeneficiary(String activiityId);

}
