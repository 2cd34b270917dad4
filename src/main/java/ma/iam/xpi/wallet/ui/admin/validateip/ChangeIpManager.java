package ma.iam.xpi.wallet.ui.admin.validateip;

import android.arch.lifecycle.z;

/**
 * Holds no state or behaviour of its own, so lifecycle handling comes entirely from z.
 */
public final class ChangeIpManager extends z {
}
