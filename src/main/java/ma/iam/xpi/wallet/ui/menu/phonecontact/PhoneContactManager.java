/*
 * ViewModel for the phone-contact screen; it declares no state or behaviour.
 */
package ma.iam.xpi.wallet.ui.menu.phonecontact;

import android.arch.lifecycle.ViewModel;

public final class PhoneContactManager extends ViewModel {}
