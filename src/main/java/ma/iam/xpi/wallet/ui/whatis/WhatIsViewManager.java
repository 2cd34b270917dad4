package ma.iam.xpi.wallet.ui.whatis;

import android.arch.lifecycle.ViewModel;

/**
 * OUR VIEW-MANAGER FOR THE <WhatIs> PAGE
 */
public final class WhatIsViewManager extends ViewModel {

}
