/*
 * Holds the phone number and authentication code for the forgotten-password flow and builds each
 * of its requests in module publicPackage.PublicUserJSON, handing them to XJson.Companion.post.
 * getAuthCode_2 asks for a code with function sendAuthCode. sendAuthCode checks the stored code
 * with function verifyAuthCode. sendForgetPin sends that code with the new password pair through
 * function forgetPassword. Each request reads the fields when it is called, so setPhoneNumber, and
 * for the last two also setAuthCode, must come first. ioScope runs on Dispatchers.IO under
 * jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.admin.forgetpassword;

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

public final class ForgetPasswordManager extends ViewModel {
    /**
     * Sent by every request; changed only through setPhoneNumber, which rejects null.
     */
    private String phoneNumber = "";
    /**
     * Sent by sendAuthCode and sendForgetPin, but not by getAuthCode_2.
     */
    private String authCode = "";
    private Job jobJson;
    private final CoroutineScope ioScope;

    public final String getAuthCode() {
        return this.authCode;
    }

    /**
     * A new JSONObject is built on each call, so nothing from an earlier request carries over.
     */
    public final JSONObject getAuthCode_2() throws InterruptedException, JSONException {
        JSONObject xJsonReq = new JSONObject();
        xJsonReq.put(XJsonTagKt.getXKFunctionName(), "sendAuthCode");
        xJsonReq.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        xJsonReq.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        xJsonReq.put(XJsonTagKt.getXKType(), "forgetPassword");
        return XJson.Companion.post(xJsonReq);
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

    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    public final JSONObject sendAuthCode() throws InterruptedException, JSONException {
        JSONObject xJsonReq = new JSONObject();
        xJsonReq.put(XJsonTagKt.getXKFunctionName(), "verifyAuthCode");
        xJsonReq.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        xJsonReq.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        xJsonReq.put(XJsonTagKt.getAUTH_CODE(), this.authCode);
        xJsonReq.put(XJsonTagKt.getXKType(), "forgetPassword");
        return XJson.Companion.post(xJsonReq);
    }

    /**
     * Both passwords are sent exactly as passed; no comparison is made here, so a mismatch is left
     * to whatever handles the posted request.
     */
    public final JSONObject sendForgetPin(String newPin, String confirmNewPin) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(newPin, "newPin");
        Intrinsics.checkParameterIsNotNull(confirmNewPin, "confirmNewPin");
        JSONObject xJsonReq = new JSONObject();
        xJsonReq.put(XJsonTagKt.getXKFunctionName(), "forgetPassword");
        xJsonReq.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        xJsonReq.put(XJsonTagKt.getAUTH_CODE(), this.authCode);
        xJsonReq.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        xJsonReq.put(XJsonTagKt.getNEW_PASSWORD(), newPin);
        xJsonReq.put(XJsonTagKt.getCONFIRM_NEW_PASSWORD(), confirmNewPin);
        return XJson.Companion.post(xJsonReq);
    }

    public final void setAuthCode(String authCode) {
        Intrinsics.checkParameterIsNotNull(authCode, "<set-?>");
        this.authCode = authCode;
    }

    /**
     * Replaces only this field; ioScope stays bound to the job created in the constructor.
     */
    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setPhoneNumber(String phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public ForgetPasswordManager() {
        // Created first, because ioScope takes it as its parent job.
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
