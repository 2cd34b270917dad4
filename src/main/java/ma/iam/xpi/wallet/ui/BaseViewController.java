/*
 * Base activity that keeps the screen's locale in step with a shared delegate and reacts when the
 * server session ends. The delegate is called at every stage: when the context is attached, when
 * the configuration is overridden, and in onCreate, onPause and onResume. onCreate also registers
 * the activity as the XJson session listener. When the session ends, an error alert is shown, and
 * the logout screen opens once the alert is dismissed. showConfirmTransaction asks for a
 * fingerprint or a password before it runs the caller's action. Subclasses that override these
 * lifecycle methods must call super, or the delegate and the listener will not be kept up to date.
 */
package ma.iam.xpi.wallet.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl;
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.lib.internal.fingerprint.XFingerprintAuthDialog;
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert;
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection;

import org.json.JSONException;
import org.json.JSONObject;

/// A Base View Controller class
public class BaseViewController extends AppCompatActivity implements XJson.SessionListener {
    /**
     * Created together with the instance, so the delegate already exists when attachBaseContext
     * runs; that call comes before onCreate.
     */
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    /**
     * @param overrideConfiguration give locale(language) configuration
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The delegate receives the incoming configuration and returns the one that super actually
        // applies.
        super.applyOverrideConfiguration(localeDelegate.applyOverrideConfiguration(getBaseContext(), overrideConfiguration));
    }

    /**
     * @param base  Setup locale(language) configuration
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super stores it, so resources are resolved with the
        // delegate's locale.
        super.attachBaseContext(localeDelegate.attachBaseContext(base));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is kept on the XJson companion object, so each newly created screen
        // replaces the previous one as listener.
        XJson.Companion.setSessionListener(this);
        localeDelegate.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        localeDelegate.onPaused();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity back to the delegate, as the counterpart of the onPaused call made
        // when the screen was paused.
        localeDelegate.onResumed(this);
    }

    /**
     * @param mResponse send response to handle state of Json-Session
     */
    @Override
    public void onSessionFinished(@NonNull final JSONObject mResponse) {
        try {
            // getString throws JSONException when ERROR or ERROR_DESC is missing; that exception
            // is rethrown unchecked below. The lambda runs when the alert is dismissed.
            new XUIAlert(this, true)
                    .displayError(mResponse.getString("ERROR"), mResponse.getString("ERROR_DESC"), new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            new XMenuReflection().showLogoutSession(BaseViewController.this);
                         // The session flag is cleared only after the logout screen has been
                         // requested.
                         XUIAlert.Companion.setSession(false);
                            return Unit.INSTANCE;
                        }
                    });
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *
     * @param actionCallback : invoked once the user has been authenticated
     */
    public final void showConfirmTransaction(@NonNull final Function0<Unit> actionCallback) {
        // The stored global password is decrypted with the default key and given to the dialog as
        // its backup password.
        String backupPassword = XAESEncrypt.INSTANCE.decrypt(XAESEncrypt.INSTANCE.getDefaultKey(), GlobalVariables.INSTANCE.getPassword());
        final XFingerprintAuthDialog fragment = new XFingerprintAuthDialog();
        // An absent phone-number preference falls back to "", so remember is never null here.
        String remember = new XDataPreference(this).getString(XJsonTagKt.getXKPhoneNumber(), "");
        assert remember != null;
        XFingerprintAuthDialog.Stage stage = XFingerprintAuthDialog.Stage.PASSWORD;
        // Fingerprint is chosen only when a phone number is saved and a fingerprint is registered.
        // For example, remember "" gives the PASSWORD stage even if a fingerprint exists.
        if (!StringsKt.isBlank(remember) && fragment.fingerPrintRegistered()) {
            stage = XFingerprintAuthDialog.Stage.FINGERPRINT;
        }
        fragment.setStage(stage);
        fragment.setBackupPassword(backupPassword);
        // The dialog cannot be dismissed by the user, so it closes only through one of the
        // callbacks below.
        fragment.setCancelable(false);
        fragment.setCallback(new XFingerprintAuthDialog.Callback() {
            @Override
            public void onFingerPrinted(boolean result, @Nullable FingerprintManager.CryptoObject cryptoObject, int value) {
                // A failed fingerprint leaves the dialog open and does not run the action.
                if (result) {
                    actionCallback.invoke();
                    fragment.dismiss();
                }
            }

            @Override
            public void onAttemptFinished() {
                // Once the attempts are used up, the logout screen opens instead of the action.
                new XMenuReflection().showLogoutSession(BaseViewController.this);
                fragment.dismiss();
            }

            @Override
            public void onPinEntered(@NonNull String password, int value) {
                actionCallback.invoke();
                fragment.dismiss();
            }
        });
        // The dialog is shown with the platform fragment manager, under the tag "myFragment".
        fragment.show(getFragmentManager(), "myFragment");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T does nothing at run time, so the original throwable
        // propagates unchanged. The compiler accepts it because T can be inferred as an unchecked
        // type. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
