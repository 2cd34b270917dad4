/*
 * Empty ViewModel whose constructor only calls the base class.
 */
package ma.iam.xpi.wallet.ui.menu.aidfaq;

import android.arch.lifecycle.ViewModel;

public final class FaqManager extends ViewModel {


   public FaqManager() {
      super();
   }
}
