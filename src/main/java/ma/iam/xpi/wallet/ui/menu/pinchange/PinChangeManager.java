/*
 * Sends a PIN change request for the logged-in user to the server as a JSON call and returns the
 * server's reply. It also holds an IO coroutine scope whose job is cancelled when the ViewModel is
 * cleared, so work launched through getIoScope stops with it. pinChange itself blocks on the post,
 * so it belongs off the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.pinchange;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class PinChangeManager extends AndroidViewModel {

    /**
     * Parent job of ioScope; cancelling it in onCleared cancels every coroutine launched in
     * ioScope.
     */
    private final Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public PinChangeManager(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public final JSONObject pinChange(String currentPin, String newPin, String confirmNewPin) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(currentPin, "currentPin");
        Intrinsics.checkParameterIsNotNull(newPin, "newPin");
        Intrinsics.checkParameterIsNotNull(confirmNewPin, "confirmNewPin");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "changePassword");
        jsonObject.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        // The phone number comes from global logged-in state, not a parameter; the three PIN
        // values are sent as given, with no local check that newPin matches confirmNewPin.
        jsonObject.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        jsonObject.put("oldPassword", currentPin);
        jsonObject.put("newPassword", newPin);
        jsonObject.put("confirmNewPassword", confirmNewPin);

        return XJson.Companion.post(jsonObject);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
