package ma.iam.xpi.wallet.ui.admin.registration;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.m;
import android.support.v4.app.t;
import android.support.v7.app.n;
import android.widget.LinearLayout;

import d.e.b.i;
import d.e.b.j;
import d.e.b.l;
import d.e.b.q;
import d.f_2;
import d.h.g_2;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView;
import ma.iam.xpi.wallet.ui.admin.phoneverification.PhoneVerificationViewController;

/**
 * RegistrationBaseViewController is the activity that hosts the registration fragments
 * under a common top bar.
 */


public final class RegistrationBaseViewController extends n {
    /**
     * Holds the property metadata for imageBack; index 0 is the only entry and getImageBack reads
     * it.
     */
    static final g_2[] delegatedProperties;
    private final f_2 imageBackDelegate;
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    static {
        l imageBackProperty = new l(q.a(RegistrationBaseViewController.class), "imageBack",
                "getImageBack()Landroid/widget/LinearLayout;");
        q.a(imageBackProperty);
        delegatedProperties = new g_2[]{imageBackProperty};
    }

    public RegistrationBaseViewController() {
        // Looks up the back button lazily, once the layout has been set.
        final class ImageBackLookup extends j<LinearLayout> implements d.e.a.a_2<LinearLayout> {
            ImageBackLookup() {
                super(0);
            }

            @Override
            public final LinearLayout invoke() {
                return (LinearLayout) RegistrationBaseViewController.this.findViewById(e.a.a.a.a_2.imageBackHome);
            }
        }
        // The lookup runs on first access to getImageBack, so that call must come after
        // setContentView in onCreate, or it yields null and caches it.
        this.imageBackDelegate = d.g_2.a(new ImageBackLookup());
    }

    public final LinearLayout getImageBack() {
        f_2 delegate = this.imageBackDelegate;
        g_2 property = delegatedProperties[0];
        // The property handle is fetched but not needed to read the value; the delegate alone
        // supplies it.
        return (LinearLayout) delegate.getValue();
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        LocaleHelperActivityDelegateImpl localeHelper = this.localeDelegate;
        Context baseContext = getBaseContext();
        i.a(baseContext, "baseContext");
        // The configuration is passed through the locale helper first, so the activity's chosen
        // language survives the override.
        super.applyOverrideConfiguration(localeHelper.applyOverrideConfiguration(baseContext, configuration));
    }

    @Override
    protected void attachBaseContext(Context context) {
        i.b(context, "newBase");
        // Wraps the base context with the locale helper before the activity uses its resources.
        super.attachBaseContext(this.localeDelegate.attachBaseContext(context));
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_registration_base_view_controller);
        XUIAutoResizeTextView titleText = (XUIAutoResizeTextView) findViewById(e.a.a.a.a_2.titleText);
        i.a(titleText, "titleText");
        titleText.setText(getString(R.string.title_inscription));
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and adding again would stack duplicates.
        if (bundle == null) {
            PhoneVerificationViewController newInstance = PhoneVerificationViewController.Companion.newInstance();
            showFragment(newInstance);
            RegistrationViewController.Companion companion = RegistrationViewController.Companion;
            // The registration screen is set up as the step that follows phone verification.
            PhoneVerificationViewController.Companion.setNextView(companion.newInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The locale helper must be told of pause and resume so it can notice a language change
        // made while the activity was away.
        this.localeDelegate.onPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.localeDelegate.onResumed(this);
    }

    public final void showFragment(m fragment) {
        i.b(fragment, "fragment");
        e.a.a.a.a.a_2 fragmentHelper = new e.a.a.a.a.a_2();
        t supportFragmentManager = getSupportFragmentManager();
        i.a(supportFragmentManager, "supportFragmentManager");
        // Puts the fragment in contentFrame; 24 is a flag mask for the defaulted arguments of the
        // helper.
        e.a.a.a.a.a_2.a(fragmentHelper, supportFragmentManager, fragment, R.id.contentFrame, false, false, this, 24,
                null);
    }
}
