package ma.iam.xpi.wallet.ui.menu.activities.listener;

import ma.iam.xpi.wallet.model.XActivity;

/**
 * Interface for listening page items with the page recycler view.
 */
public interface OnActivityListener {
    /**
     * Called with the activity whose item was acted on.
     */
    void onArchive(XActivity activity);
    void onRefuse(XActivity activity);
    void addBeneficiary(String activiyId);
    void onLoadMore();
}
