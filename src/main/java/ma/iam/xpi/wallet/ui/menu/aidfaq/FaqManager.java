package ma.iam.xpi.wallet.ui.menu.aidfaq;

import android.arch.lifecycle.z;

/**
 * Holds no state; only the default constructor exists.
 */
public final class FaqManager extends z {


   public FaqManager() {
      super();
   }
}
