/*
 * Drives account reactivation in two steps. getNotActivatedUser asks the server for the customer
 * to reactivate by phone number and remembers that number, then reactivateAccount posts a
 * reactivation request for the remembered number. Each step sends a JSON request through XJson and
 * blocks until the reply comes back. isMoral reports whether the profile that callers set belongs
 * to a customer whose sub-type is "MORAL". onCleared cancels jobJson to stop work in ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.reactiveaccount;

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

public final class ReactiveAccountManager extends ViewModel {

    private Job jobJson = JobKt.Job(null);
    /**
     * The scope captures the job at construction, so a job set later through setJobJson is the one
     * onCleared cancels, but it is not ioScope's parent.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    /**
     * Written by getNotActivatedUser or setMPhoneNumber and read by reactivateAccount, which
     * therefore must come after one of them.
     */
    private String mPhoneNumber;
    private XProfile xProfile;

    public final String getMPhoneNumber() {
        return mPhoneNumber;
    }

    public final void setMPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public final XProfile getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }

    /**
     * Returns true only when profile, entity, customer and sub-type all exist and the sub-type
     * equals "MORAL" exactly; a null profile or an empty sub-type gives false.
     */
    public final boolean isMoral() {
        XEntity entity;
        XCustomer customer;

        String entitySubType = null;

        XProfile xProfile1 = xProfile;
        if (xProfile1 != null && (entity = xProfile1.getEntity()) != null && (customer = entity.getCustomer()) != null) {
            entitySubType = customer.getEntitySubType();
        }

        if (entitySubType != null && entitySubType.length() != 0) {
            entitySubType = null;
            xProfile1 = xProfile;
            if (xProfile1 != null && (entity = xProfile1.getEntity()) != null && (customer = entity.getCustomer()) != null) {
                entitySubType = customer.getEntitySubType();
            }
            return Intrinsics.areEqual(entitySubType, (Object) "MORAL");
        }
        return false;
    }

    public final JSONObject getNotActivatedUser(String phoneNumber) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getCustomerForReactivate");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);

        // Stored before the post, so the number stays set even if the request fails.
        mPhoneNumber = phoneNumber;

        return XJson.Companion.post(jsonObject);
    }

    public final JSONObject reactivateAccount() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "reactivateAccount");
        jsonObject.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");
        // A null mPhoneNumber here makes put drop the customer number key rather than store it.
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);

        return XJson.Companion.post(jsonObject);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
