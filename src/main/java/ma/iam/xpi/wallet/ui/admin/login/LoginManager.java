/*
 * Holds login state for the sign-in screen and builds the JSON requests for logging in and for
 * forcing a logout, each sent through XJson.Companion.post with its result returned as is.
 * authenticateUser records the phone number and password it sends. rememberMe later uses that
 * phone number, and the xResponse that callers store with setXResponse, to persist or clear the
 * phone number and full name in XDataPreference. Coroutine work runs in ioScope, an IO-dispatcher
 * scope tied to jobJson, which onCleared cancels when the view model is discarded.
 */
package ma.iam.xpi.wallet.ui.admin.login;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager extends AndroidViewModel {

    /**
     * Store for the remembered phone number and full name, created from the application passed to
     * the constructor.
     */
    private final XDataPreference xDataPreference;

    /**
     * Set by authenticateUser or its setter; null until then, and getMPassword throws in that
     * case.
     */
    public String mPassword;

    public String mPhoneNumber;

    /**
     * Last server response, stored by callers through setXResponse; getFullName reads its USER
     * object.
     */
    private JSONObject xResponse;

    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope;

    public LoginManager(Application application) {
        super(application);
        // The scope is built once with the initial jobJson as its job, so cancelling that job
        // cancels everything launched in ioScope.
        ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
        Intrinsics.checkParameterIsNotNull(application, "application");
        xDataPreference = new XDataPreference(application);
    }

    /**
     * Joins lastName, two spaces, then firstName from the USER object; a missing USER or name key
     * throws a JSONException, and any exception yields an empty string. Example: lastName "B" and
     * firstName "A" give "B  A".
     */
    private final String getFullName() {
        String fullName;
        try {
            StringBuilder builder = new StringBuilder();
            JSONObject response = xResponse;
            JSONObject user = response != null ? response.getJSONObject("USER") : null;
            builder.append(user != null ? user.getString("lastName") : null);
            builder.append("  ");
            builder.append(user != null ? user.getString("firstName") : null);
            fullName = builder.toString();
        } catch (Exception unused) {
            fullName = "";
        }
        return fullName;
    }

    /**
     * Builds a classical logInUser request for the publicPackage.PublicUserJSON module, with the
     * rememberMe flag put into the request as a boolean.
     */
    public final JSONObject authenticateUser(String phoneNumber, String password, boolean rememberMe) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(password, "password");
        JSONObject request = new JSONObject();
        request.put(XJsonTagKt.getXKFunctionName(), "logInUser");
        request.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        request.put(XJsonTagKt.getXKLoginMethod(), "classical");
        request.put(XJsonTagKt.getXKPhoneNumber(), phoneNumber);
        request.put(XJsonTagKt.getXKPassword(), password);
        request.put(XJsonTagKt.getXKRememberme(), rememberMe);
        // The credentials are stored before posting, so they are set even if the post throws;
        // rememberMe later needs mPhoneNumber.
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
        return XJson.Companion.post(request);
    }

    /**
     * Same module and login method as authenticateUser, but the phone number goes under the
     * username tag and nothing is stored on this instance.
     */
    public final JSONObject forceLogout(String phoneNumber, String password) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(password, "password");
        JSONObject request = new JSONObject();
        request.put(XJsonTagKt.getXKFunctionName(), "forceLogout");
        request.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        request.put(XJsonTagKt.getXKLoginMethod(), "classical");
        request.put(XJsonTagKt.getXUsername(), phoneNumber);
        request.put(XJsonTagKt.getXKPassword(), password);
        return XJson.Companion.post(request);
    }

    public final String getCachedFullName() {
        // Returns the saved full name, or an empty string when none was saved or rememberMe
        // cleared it.
        String string = xDataPreference.getString(XJsonTagKt.getFULLNAME(), "");
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "xDataPreference.getString(FULLNAME, \"\")");
        return string;
    }

    public final String getCachedPhoneNumber() {
        String string = xDataPreference.getString(XJsonTagKt.getXKPhoneNumber(), "");
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "xDataPreference.getString(xKPhoneNumber, \"\")");
        return string;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    /**
     * Throws UninitializedPropertyAccessException if neither authenticateUser nor setMPassword has
     * run.
     */
    public final String getMPassword() {
        String password = this.mPassword;
        if (password != null) {
            return password;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mPassword");
        throw null;
    }

    public final String getMPhoneNumber() {
        String phoneNumber = this.mPhoneNumber;
        if (phoneNumber != null) {
            return phoneNumber;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mPhoneNumber");
        throw null;
    }

    public final JSONObject getXResponse() {
        return xResponse;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the job stops coroutines still running in ioScope once the view model is
        // cleared.
        jobJson.cancel(null);
    }

    /**
     * Both stored values are cleared first, so passing false forgets an earlier remembered login.
     * With true it saves mPhoneNumber and the name from getFullName, which reads xResponse at that
     * moment, so the response is stored before this call.
     */
    public final void rememberMe(boolean remember) {
        xDataPreference.putString(XJsonTagKt.getXKPhoneNumber(), "");
        xDataPreference.putString(XJsonTagKt.getFULLNAME(), "");
        if (remember) {
            XDataPreference preference = xDataPreference;
            String xKPhoneNumber = XJsonTagKt.getXKPhoneNumber();
            String phoneNumber = this.mPhoneNumber;
            if (phoneNumber != null) {
                preference.putString(xKPhoneNumber, phoneNumber);
                xDataPreference.putString(XJsonTagKt.getFULLNAME(), getFullName());
                return;
            }
            // Reached only when remember is true and no phone number was ever set; by then both
            // stored values have already been cleared.
            Intrinsics.throwUninitializedPropertyAccessException("mPhoneNumber");
            throw null;
        }
    }

    /**
     * Replaces the field only; ioScope keeps the job it was built with in the constructor.
     */
    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setMPassword(String mPassword) {
        Intrinsics.checkParameterIsNotNull(mPassword, "<set-?>");
        this.mPassword = mPassword;
    }

    public final void setMPhoneNumber(String mPhoneNumber) {
        Intrinsics.checkParameterIsNotNull(mPhoneNumber, "<set-?>");
        this.mPhoneNumber = mPhoneNumber;
    }

    /**
     * Accepts null, unlike the other setters.
     */
    public final void setXResponse(JSONObject xResponse) {
        this.xResponse = xResponse;
    }
}
