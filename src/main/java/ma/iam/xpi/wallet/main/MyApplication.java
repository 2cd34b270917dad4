/*
 * Holds process-wide state for the app: a static application Context and a current language code,
 * both filled in by onCreate and read through the static getters or the Companion forwarders. The
 * base context and later configuration changes pass through a locale helper delegate, so the
 * locale it applies is in place before resources are used. Logging is set up once at startup,
 * before any other startup work runs.
 */
package ma.iam.xpi.wallet.main;

import android.support.multidex.MultiDexApplication;

import android.content.Context;
import android.content.res.Configuration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperApplicationDelegate;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.PrettyFormatStrategy;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XLog;

public final class MyApplication extends MultiDexApplication {

    /**
     * Kotlin-style companion holder; its methods simply forward to the static members below.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Alias to the same Companion object, so MyApplication.context and MyApplication.Companion
     * behave identically.
     */
    public static final Companion context = Companion;
    /**
     * Stays null until onCreate runs, so any read before application creation gets null.
     */
    private static Context appContext;

    /**
     * Starts as "fr" but is overwritten in onCreate with the device's default language, so "fr" is
     * only seen before onCreate.
     */
    private static String Language = "fr";

    public static final Context getAppContext() {
        return appContext;
    }

    public static final void setLanguage(String language) {
        Language = language;
    }

    public static final String getLanguage() {
        return Language;
    }

    private final LocaleHelperApplicationDelegate localeHelperDelegate = new LocaleHelperApplicationDelegate();

    private final void init() {
        // Log lines carry no thread info and no method stack (count 0), with a method offset of 7
        // and the tag "WALLET".
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(0).methodOffset(7).tag("WALLET").build();
        XLog.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkParameterIsNotNull(base, "base");
        // The delegate wraps the base context before super attaches it, so the application context
        // starts with the delegate's locale.
        super.attachBaseContext(this.localeHelperDelegate.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkParameterIsNotNull(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Runs after super so the delegate reapplies its locale on top of the new configuration.
        this.localeHelperDelegate.onConfigurationChanged((Context) this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any other setup so later startup code can already call getAppContext.
        appContext = (Context) this;
        this.init();
        GlobalVariables.INSTANCE.setInternalRelease(true);
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
        // For a default locale such as en_US this yields "en", which replaces the initial "fr".
        String language = locale.getLanguage();
        Intrinsics.checkExpressionValueIsNotNull(language, "Locale.getDefault().language");
        this.setLanguage(language);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Context getAppContext() {
            return MyApplication.getAppContext();
        }

        public final void setLanguage(String language) {
            // Unlike the static setter, this path throws on a null language.
            Intrinsics.checkParameterIsNotNull(language, "<set-?>");
            MyApplication.setLanguage(language);
        }

        public final String getLanguage() {
            return MyApplication.getLanguage();
        }

        /**
         * Returns the same value as getAppContext.
         */
        public final Context getContext() {
            return MyApplication.getAppContext();
        }

        /**
         * Returns the same value as getLanguage.
         */
        public final String getLang() {
            return MyApplication.getLanguage();
        }
    }
}
