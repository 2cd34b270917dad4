/*
 * Startup screen that shows the app version and then waits one second. After the wait it opens the
 * auth options screen when no phone number is saved, or the login screen otherwise, and finishes
 * itself. A locale delegate wraps the base context and follows onCreate, onPause and onResume so
 * the screen uses the chosen language.
 */
package ma.iam.xpi.wallet.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController;
import ma.iam.xpi.wallet.ui.authoption.AuthOptionViewController;

/**
 * Splash screen
 */
public final class SplashViewController extends AppCompatActivity {

    /**
     * Variables
     */
    private final long splashDelay = 1000L;
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    /**
     * Functions
     */

    /**
     * After the splash delay, opens the auth options when no phone number is saved, otherwise the login
     */
    private final void loading() {
        // Handler() binds to the calling thread's looper, which is the main thread when called
        // from onCreate, so the runnable can start activities there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                String phoneNumber = new XDataPreference(SplashViewController.this)
                        .getString(XJsonTagKt.getXKPhoneNumber(), "");
                Intrinsics.checkExpressionValueIsNotNull(phoneNumber, "XDataPreference(this).getString(xKPhoneNumber, \"\")");
                // A missing key returns the default "", and whitespace-only values are also blank,
                // so both send the user to the auth options screen.
                if (StringsKt.isBlank((CharSequence) phoneNumber)) {
                    startActivity(new Intent((Context) SplashViewController.this,
                            AuthOptionViewController.class));
                } else {
                    startActivity(new Intent((Context) SplashViewController.this,
                            LoginViewController.class));
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                SplashViewController.this.finish();
            }
        }, splashDelay);
    }

    /**
     * Shows the app version
     */
    private final void setVersion() {
        TextView textVersion = (TextView) findViewById(R.id.textVersion);
        Intrinsics.checkExpressionValueIsNotNull(textVersion, "textVersion");
        // The version text is formatted into the placeholder of the app_version string resource.
        String version = getString(R.string.app_version, "3.3.0");
        textVersion.setText((CharSequence) version);
    }

    // Localisations  Managements
    @Override
    public void applyOverrideConfiguration(Configuration config) {
        LocaleHelperActivityDelegateImpl delegate = this.localeDelegate;
        Context context = this.getBaseContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "baseContext");
        super.applyOverrideConfiguration(delegate.applyOverrideConfiguration(context, config));
    }

    @Override
    protected void attachBaseContext(Context base) {
        Intrinsics.checkParameterIsNotNull(base, "newBase");
        // The base context is swapped for the locale delegate's wrapped context before super
        // stores it, so resources resolve in the chosen locale.
        base = this.localeDelegate.attachBaseContext(base);
        super.attachBaseContext(base);
    }

    // LIFECYCLE
    /**
     * On Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // setContentView must come first, because setVersion looks up textVersion in the inflated
        // layout.
        setVersion();

        loading();
        localeDelegate.onCreate(this);
    }

    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.localeDelegate.onPaused();
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.localeDelegate.onResumed(this);
    }
}
