/*
 * Builds registration requests to the public user module, posts them through XJson and returns
 * each reply. getAuthCode asks for a code for the stored phone number with the forgetPassword
 * type. subscription sends the user's details, the password pair, the code, the default-wallet
 * flag and the profile level. confirmDefaultAccountByOTP sends a code back for the stored number.
 * subscription also stores the user's phone number, so a later confirmDefaultAccountByOTP uses it
 * without setPhoneNumber. The response field is only read and written through its getter and
 * setter; no request here fills it.
 */
package ma.iam.xpi.wallet.ui.admin.registration;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.internal.common.XDate;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegistrationManager is a manager class that help to communicate with the server related to the registration,
 * the constructor expect the application; its job is cancelled when the manager is cleared.
 */

public final class RegistrationManager extends AndroidViewModel {

    /**
     * Declared before ioScope because the scope's initializer reads it; onCleared cancels whatever
     * jobJson holds then, and setJobJson does not rebuild the scope.
     */
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Profile level sent with subscription; it stays N1 unless setEntityProfileType changes it
     * before the call.
     */
    private String entityProfileType = "N1";
    private String phoneNumber = "";
    private JSONObject response = new JSONObject();

    public RegistrationManager(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public final JSONObject confirmDefaultAccountByOTP(String authCode) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(authCode, "authCode");
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "verifyAuthCode");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        // Uses the same function and module as a plain code check but sends
        // confirmDefaultAccountByOTP as the type; the code comes from the argument and the number
        // from the stored field.
        json.put(XJsonTagKt.getXKType(), "confirmDefaultAccountByOTP");
        json.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        json.put(XJsonTagKt.getAUTH_CODE(), authCode);
        return XJson.Companion.post(json);
    }

    public final JSONObject getAuthCode() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "sendAuthCode");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        json.put(XJsonTagKt.getXKPhoneNumber(), this.phoneNumber);
        // The type forgetPassword marks this code request, unlike the subscribe type that
        // PhoneVerificationManager uses for the same function.
        json.put(XJsonTagKt.getXKType(), "forgetPassword");
        return XJson.Companion.post(json);
    }

    public final String getEntityProfileType() {
        return this.entityProfileType;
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

    public final JSONObject getResponse() {
        return this.response;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    public final void setEntityProfileType(String entityProfileType) {
        Intrinsics.checkParameterIsNotNull(entityProfileType, "<set-?>");
        this.entityProfileType = entityProfileType;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setPhoneNumber(String phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public final void setResponse(JSONObject response) {
        Intrinsics.checkParameterIsNotNull(response, "<set-?>");
        this.response = response;
    }

    public final JSONObject subscription(XUser xUser, String confirmPassword, String authCode, boolean defaultWallet)
            throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(xUser, "xUser");
        Intrinsics.checkParameterIsNotNull(confirmPassword, "confirmPassword");
        Intrinsics.checkParameterIsNotNull(authCode, "authCode");
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "subscribe");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        json.put(XJsonTagKt.getXKLoginMethod(), "classical");
        json.put(XJsonTagKt.getAUTH_CODE(), authCode);
        // The boolean is turned into text by ExtensionsKt.toS before it is sent.
        json.put(XJsonTagKt.getDEFAULT_WALLET(), ExtensionsKt.toS(defaultWallet));
        json.put("entityProfileType", this.entityProfileType);
        // User details go in a nested object under the customer-info key, while the function,
        // module, login method, code, wallet flag and level stay at the top level.
        JSONObject customerInfo = new JSONObject();
        customerInfo.put(XJsonTagKt.getXKPhoneNumber(), xUser.getPhoneNumber());
        customerInfo.put(XJsonTagKt.getXKPassword1(), xUser.getPassword());
        // Password and confirmation are both sent as given; no comparison is made here.
        customerInfo.put(XJsonTagKt.getXKPassword2(), confirmPassword);
        customerInfo.put(XJsonTagKt.getLASTNAME(), xUser.getName());
        customerInfo.put(XJsonTagKt.getFIRSTNAME(), xUser.getFirstName());
        customerInfo.put(XJsonTagKt.getADRESS(), xUser.getAddress());
        customerInfo.put(XJsonTagKt.getGENDER(), xUser.getGender());
        customerInfo.put(XJsonTagKt.getID_NUMBER(), xUser.getIdNumber());
        customerInfo.put(XJsonTagKt.getEMAIL(), xUser.getEmail());
        // The birthday is reformatted through XDate before it is placed in the request.
        customerInfo.put(XJsonTagKt.getBIRTHDATE(), new XDate(xUser.getDateBirthday()).getFormattedDate());
        json.put(XJsonTagKt.getCUSTOMERINFO(), customerInfo);
        // Stored before posting, so the number is kept even when the post throws, and
        // confirmDefaultAccountByOTP later sends it.
        this.phoneNumber = xUser.getPhoneNumber();
        return XJson.Companion.post(json);
    }
}
