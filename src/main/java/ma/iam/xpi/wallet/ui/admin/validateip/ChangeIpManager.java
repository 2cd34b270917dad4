package ma.iam.xpi.wallet.ui.admin.validateip;

import android.arch.lifecycle.ViewModel;

/**
 * Holds no state or behaviour of its own, so lifecycle handling comes entirely from ViewModel.
 */
public final class ChangeIpManager extends ViewModel {
}
