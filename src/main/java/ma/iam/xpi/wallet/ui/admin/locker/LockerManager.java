/*
 * Empty view model for the locker screen; it holds no state.
 */
package ma.iam.xpi.wallet.ui.admin.locker;

import android.arch.lifecycle.ViewModel;

public final class LockerManager extends ViewModel {
}
