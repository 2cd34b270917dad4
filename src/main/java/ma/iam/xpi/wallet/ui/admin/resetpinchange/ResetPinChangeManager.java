/*
 * View model for the PIN change screen: changePassword builds a JSON request from the old, new and
 * confirmed PIN and posts it through XJson, while rememberMe stores or blanks the logged phone
 * number and a display name in XDataPreference. The name comes from the xResponse field, which
 * callers must set through setXResponse before calling rememberMe. ioScope runs on the IO
 * dispatcher under jobJson, and onCleared cancels that job.
 */
package ma.iam.xpi.wallet.ui.admin.resetpinchange;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDataPreference;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResetPinChangeManager extends AndroidViewModel {
    private Job jobJson = JobKt.Job(null);
    /**
     * The scope is bound to the Job created on the line above, so a later setJobJson does not move
     * the scope to the new Job, while onCleared cancels whatever Job the field holds at that time.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    private final XDataPreference xDataPreference;
    private JSONObject xResponse;

    public ResetPinChangeManager(Application application) {
        super(application);
        xDataPreference = new XDataPreference(application);
    }

    /**
     * Runs on the caller's thread and returns XJson's response unchanged; the phone number comes
     * from the global login state, not from an argument.
     */
    public final JSONObject changePassword(String oldPin, String newPin, String confirmNewPin)
            throws InterruptedException, JSONException {
        JSONObject object = new JSONObject();
        object.put(XJsonTagKt.getXKFunctionName(), "changePassword");
        object.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        object.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        object.put("oldPassword", oldPin);
        object.put(XJsonTagKt.getNEW_PASSWORD(), newPin);
        object.put(XJsonTagKt.getCONFIRM_NEW_PASSWORD(), confirmNewPin);
        return XJson.Companion.post(object);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the parent Job also cancels every coroutine still running in ioScope.
        jobJson.cancel(null);
    }

    public final void rememberMe(boolean rememberMe) {
        // Both keys are blanked first, so turning rememberMe off wipes any earlier saved values.
        xDataPreference.putString(XJsonTagKt.getXKPhoneNumber(), "");
        xDataPreference.putString(XJsonTagKt.getFULLNAME(), "");
        if (rememberMe) {
            xDataPreference.putString(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
            xDataPreference.putString(XJsonTagKt.getFULLNAME(), getFullName());
        }
    }

    /**
     * Joins USER.lastName and USER.firstName from xResponse with two spaces; a missing USER or
     * name key throws a JSONException, which yields an empty string.
     */
    private final String getFullName() {
        try {
            JSONObject jsonObject = xResponse != null ? xResponse.getJSONObject("USER") : null;
            return (jsonObject != null ? jsonObject.getString("lastName") : null) + "  "
                    + (jsonObject != null ? jsonObject.getString("firstName") : null);
        } catch (Exception e) {
            return "";
        }
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final JSONObject getXResponse() {
        return xResponse;
    }

    public final void setXResponse(JSONObject xResponse) {
        this.xResponse = xResponse;
    }
}
