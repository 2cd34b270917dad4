/*
 * Hosts the registration screens in one activity. onCreate sets the shared layout and title. On a
 * fresh start it shows the phone-verification fragment and registers a new registration fragment
 * as that fragment's next view. Locale handling goes through LocaleHelperActivityDelegateImpl,
 * which supplies the base context, adjusts override configurations and is told of pause and
 * resume. The back-button view is looked up lazily and cached, and showFragment places fragments
 * in the content frame.
 */
package ma.iam.xpi.wallet.ui.admin.registration;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.reflect.KProperty;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl;
import ma.iam.xpi.wallet.lib.internal.ui.XFragmentHelper;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView;
import ma.iam.xpi.wallet.ui.admin.phoneverification.PhoneVerificationViewController;

/**
 * RegistrationBaseViewController is the activity that hosts the registration fragments
 * under a common top bar.
 */


public final class RegistrationBaseViewController extends AppCompatActivity {
    /**
     * Holds the property reference for imageBack, built once in the static block; getImageBack
     * reads index 0.
     */
    static final KProperty[] delegatedProperties;
    private final Lazy imageBackDelegate;
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    static {
        PropertyReference1Impl imageBackProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RegistrationBaseViewController.class), "imageBack",
                "getImageBack()Landroid/widget/LinearLayout;");
        Reflection.property1(imageBackProperty);
        delegatedProperties = new KProperty[]{imageBackProperty};
    }

    public RegistrationBaseViewController() {
        // Looks up the back button lazily, once the layout has been set.
        final class ImageBackLookup extends Lambda<LinearLayout> implements kotlin.jvm.functions.Function0<LinearLayout> {
            ImageBackLookup() {
                super(0);
            }

            @Override
            public final LinearLayout invoke() {
                return (LinearLayout) RegistrationBaseViewController.this.findViewById(R.id.imageBackHome);
            }
        }
        // kotlin lazy runs ImageBackLookup on the first getImageBack call and returns the cached
        // view afterwards. That first call must come after setContentView in onCreate, since the
        // lookup searches the current layout and whatever it finds is kept.
        this.imageBackDelegate = kotlin.LazyKt.lazy(new ImageBackLookup());
    }

    public final LinearLayout getImageBack() {
        Lazy delegate = this.imageBackDelegate;
        KProperty property = delegatedProperties[0];
        return (LinearLayout) delegate.getValue();
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        LocaleHelperActivityDelegateImpl localeHelper = this.localeDelegate;
        Context baseContext = getBaseContext();
        Intrinsics.checkExpressionValueIsNotNull(baseContext, "baseContext");
        // The delegate receives the base context and the requested configuration, and its returned
        // configuration is what reaches the superclass, so locale overrides apply to this
        // activity.
        super.applyOverrideConfiguration(localeHelper.applyOverrideConfiguration(baseContext, configuration));
    }

    @Override
    protected void attachBaseContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "newBase");
        // The superclass receives the delegate's result, not the context passed in.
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
        XUIAutoResizeTextView titleText = (XUIAutoResizeTextView) findViewById(R.id.titleText);
        Intrinsics.checkExpressionValueIsNotNull(titleText, "titleText");
        titleText.setText(getString(R.string.title_inscription));
        // A non-null bundle means the activity is being restored and the fragment manager
        // recreates the shown fragment itself; adding it again here would stack a duplicate.
        if (bundle == null) {
            PhoneVerificationViewController newInstance = PhoneVerificationViewController.Companion.newInstance();
            showFragment(newInstance);
            RegistrationViewController.Companion companion = RegistrationViewController.Companion;
            // The registration fragment is created now and stored through setNextView on the
            // verification fragment's companion.
            PhoneVerificationViewController.Companion.setNextView(companion.newInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded to the locale delegate after the superclass call; resume also passes the
        // activity itself.
        this.localeDelegate.onPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.localeDelegate.onResumed(this);
    }

    public final void showFragment(Fragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        // A new helper is made on each call and receives this activity's support fragment manager,
        // so fragments land in this activity's contentFrame.
        XFragmentHelper fragmentHelper = new XFragmentHelper();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        // Puts the fragment in contentFrame; replace and addToBackStack keep the helper's
        // defaults.
        fragmentHelper.setFragment(supportFragmentManager, fragment, R.id.contentFrame, true, true,
                this);
    }
}
