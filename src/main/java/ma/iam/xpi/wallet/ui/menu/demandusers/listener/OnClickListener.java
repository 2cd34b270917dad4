/*
 * Receives a row's two actions, refusing or accepting the given user profile.
 */
package ma.iam.xpi.wallet.ui.menu.demandusers.listener;

import ma.iam.xpi.wallet.ui.menu.demandusers.adapter.UserRecyclerAdapter;

public interface OnClickListener {
    void onRefuse(UserRecyclerAdapter.XProfile user);

    void onAccept(UserRecyclerAdapter.XProfile user);
}
