/*
 * Callbacks for one profile row of a user list: suspend, reactivate, or reset its password.
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement.listener;

import ma.iam.xpi.wallet.ui.menu.usermanagement.adapter.UserRecyclerAdapter;

public interface OnClickListener {
    void onSuspension(UserRecyclerAdapter.XProfile profile);

    void onReactive(UserRecyclerAdapter.XProfile profile);

    void onResetPassword(UserRecyclerAdapter.XProfile profile);
}
