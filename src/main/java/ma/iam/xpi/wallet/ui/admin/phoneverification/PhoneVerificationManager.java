/*
 * Builds and posts the two requests of phone-number verification under the subscribe type.
 * getAuthCode_2 asks for a code for the stored phoneNumber. sendAuthCode sends the stored authCode
 * back with that same number. Both requests read only these fields, so callers set them through
 * the setters first; both start empty, and a request sent earlier carries an empty number or code.
 * ioScope and its job are exposed so callers can launch these calls on Dispatchers.IO, and
 * onCleared cancels the job held at that time.
 */
package ma.iam.xpi.wallet.ui.admin.phoneverification;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhoneVerificationManager asks the server for an authentication code for a phone number
 * and submits the code back for verification.
 */

public final class PhoneVerificationManager extends ViewModel {

    /**
     * Declared before ioScope because the scope's initializer reads it; placed after, ioScope
     * would be built from a still-null field.
     */
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    private String authCode = "";
    private String phoneNumber = "";

    public final String getAuthCode() {
        return this.authCode;
    }

    // Asks the server to send an authentication code to phoneNumber.
    public final JSONObject getAuthCode_2() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        // Same module and type as sendAuthCode; only the function name differs, and no code field
        // is added.
        json.put(XJsonTagKt.getXKFunctionName(), "sendAuthCode");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        json.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        json.put(XJsonTagKt.getXKType(), "subscribe");
        return XJson.Companion.post(json);
    }

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling ends coroutines still running in ioScope as long as jobJson is still the job
        // the scope was built from.
        this.jobJson.cancel(null);
    }

    // Submits authCode to the server for verification.
    public final JSONObject sendAuthCode() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "verifyAuthCode");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        json.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        json.put(XJsonTagKt.getXKType(), "subscribe");
        json.put(XJsonTagKt.getAUTH_CODE(), this.authCode);
        return XJson.Companion.post(json);
    }

    public final void setAuthCode(String authCode) {
        Intrinsics.checkParameterIsNotNull(authCode, "<set-?>");
        this.authCode = authCode;
    }

    /**
     * Replacing the job does not rebuild ioScope, which keeps the job it was created with.
     */
    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setPhoneNumber(String phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }
}
