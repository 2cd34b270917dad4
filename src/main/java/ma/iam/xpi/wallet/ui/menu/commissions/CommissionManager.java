/*
 * A ViewModel with no fields, methods or state of its own.
 */
package ma.iam.xpi.wallet.ui.menu.commissions;

import android.arch.lifecycle.ViewModel;

public final class CommissionManager extends ViewModel {
}
