/*
 * Empty ViewModel; all lifecycle behaviour is inherited from its base class.
 */
package ma.iam.xpi.wallet.ui.authoption;

import android.arch.lifecycle.ViewModel;

public final class AuthOptionManager extends ViewModel {}
