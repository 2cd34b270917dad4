/*
 * Looks up a customer, sends a close-account request for that customer, and tells whether the
 * stored profile belongs to a moral entity. getActivateUser records the phone number in
 * mPhoneNumber before posting the lookup, and closeAccount reads that field. closeAccount
 * therefore depends on getActivateUser or setMPhoneNumber having run first. Both requests return
 * the JSONObject from XJson.Companion.post. xProfile is set from outside and read only by isMoral,
 * and onCleared cancels the job behind ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.closeaccount;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloseAccountManager extends ViewModel {
    private Job jobJson;
    private final CoroutineScope ioScope;
    private String mPhoneNumber;
    private XProfile xProfile;

    public final JSONObject closeAccount()  throws InterruptedException, JSONException {
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "closeAccount");
        params.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");
        // If no number has been stored yet, mPhoneNumber is null and JSONObject.put drops the key.
        // The request then goes out without a customer number.
        params.put(XJsonTagKt.getCUSTOMER_NUMBER(), this.mPhoneNumber);

        return XJson.Companion.post(params);
    }

    public final JSONObject getActivateUser(String phoneNumber) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");

        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "getCustomerInfo");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        params.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);

        // The number is saved before the post, so it is kept even if the lookup call throws.
        this.mPhoneNumber = phoneNumber;

        return XJson.Companion.post(params);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final String getMPhoneNumber() {
        return this.mPhoneNumber;
    }

    public final void setMPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public final XProfile getXProfile() {
        return this.xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }

    /**
     * Walks from profile to entity, customer and entity subtype, stopping at the first null. A
     * missing link or an empty subtype gives false. The match is exact and case-sensitive: "MORAL"
     * gives true, while "moral" or " MORAL" gives false.
     */
    public final boolean isMoral() {
        String entitySubType = null;
        if (xProfile != null) {
            XEntity entity = xProfile.getEntity();
            if (entity != null) {
                XCustomer customer = entity.getCustomer();
                if (customer != null) {
                    entitySubType = customer.getEntitySubType();
                }
            }
        }

        if (entitySubType == null || entitySubType.length() == 0) {
            return false;
        }
        return Intrinsics.areEqual((Object) entitySubType, (Object) "MORAL");
    }

    public CloseAccountManager() {
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
