// Part of the stand-in for the locale-helper library (zeugma locale-helper-android): the app
// language kept in SharedPreferences ("locale_helper" / "language"; the device language is stored
// on first launch) and applied to contexts and configurations.
package ma.iam.xpi.wallet.lib.external.localhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    static String language(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("locale_helper", Context.MODE_PRIVATE);
        String language = prefs.getString("language", null);
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            prefs.edit().putString("language", language).apply();
        }
        return language;
    }

    /** Saves the app language (used by every context wrapped from now on) and applies it to the context's resources. */
    public static void setLocale(Context context, Locale newLocale) {
        context.getSharedPreferences("locale_helper", Context.MODE_PRIVATE).edit().putString("language", newLocale.getLanguage()).apply();
        applyInPlace(context.getApplicationContext());
    }

    /** The configuration with the saved language as its locale, or null when it already has it. */
    static Configuration localized(Context context, Configuration current) {
        String language = language(context);
        if (current != null && current.getLocales().size() > 0
                && language.equals(current.getLocales().get(0).getLanguage())) return null;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = current != null ? new Configuration(current) : new Configuration();
        config.setLocale(locale);
        return config;
    }

    /** Updates the context's own resources in place (used for the application). */
    @SuppressWarnings("deprecation")
    static void applyInPlace(Context context) {
        Configuration config = localized(context, context.getResources().getConfiguration());
        if (config != null) context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
