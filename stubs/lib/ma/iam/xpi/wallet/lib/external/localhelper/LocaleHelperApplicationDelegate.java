// Stand-in for locale-helper-android's LocaleHelperApplicationDelegate: gives the application's
// resources the saved app language at start and again after every configuration change.
package ma.iam.xpi.wallet.lib.external.localhelper;

import android.content.Context;

public class LocaleHelperApplicationDelegate {

    public Context attachBaseContext(Context base) {
        LocaleHelper.applyInPlace(base);
        return base;
    }

    public void onConfigurationChanged(Context context) {
        LocaleHelper.applyInPlace(context);
    }
}
