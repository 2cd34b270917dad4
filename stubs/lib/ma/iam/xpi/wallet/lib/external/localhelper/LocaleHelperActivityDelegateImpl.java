// Stand-in for locale-helper-android's LocaleHelperActivityDelegateImpl: wraps an activity's base
// context (and its override configuration) with the saved app language, and recreates the
// activity on resume when that language changed while it was away.
package ma.iam.xpi.wallet.lib.external.localhelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class LocaleHelperActivityDelegateImpl {
    private String createdWith;

    public Context attachBaseContext(Context newBase) {
        Configuration config = LocaleHelper.localized(newBase, newBase.getResources().getConfiguration());
        return config == null ? newBase : newBase.createConfigurationContext(config);
    }

    public Configuration applyOverrideConfiguration(Context baseContext, Configuration overrideConfiguration) {
        if (overrideConfiguration == null) return null;
        Configuration config = LocaleHelper.localized(baseContext, overrideConfiguration);
        return config == null ? overrideConfiguration : config;
    }

    public void onCreate(Activity activity) {
        createdWith = LocaleHelper.language(activity);
    }

    public void onPaused() {
        // Nothing to release: the language is compared again in onResumed.
    }

    public void onResumed(Activity activity) {
        String language = LocaleHelper.language(activity);
        if (createdWith == null) createdWith = language;
        else if (!createdWith.equals(language)) {
            createdWith = language;
            activity.recreate();
        }
    }
}
