/*
 * Drives a phone-number change for a customer through two server calls. getCustomerInfo looks up a
 * number and keeps it as oldPhoneNumber. The caller then sets newPhoneNumber, and
 * changePhoneNumber sends the pair in one request. isMoral answers from the profile given through
 * setXProfile, not the global one, and onCleared cancels jobJson, which ends the coroutines of
 * ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.ndchange;

import android.arch.lifecycle.ViewModel;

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

public final class NDChangeManager extends ViewModel {

    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));


    /**
     * Filled by getCustomerInfo or setOldPhoneNumber; changePhoneNumber reads it together with
     * newPhoneNumber.
     */
    private String oldPhoneNumber;
    private String newPhoneNumber;
    private XProfile xProfile;


    public final JSONObject changePhoneNumber() throws InterruptedException, JSONException {
        JSONObject expressionAsJson = new JSONObject();
        expressionAsJson.put(XJsonTagKt.getXKFunctionName(), "changePhoneNumber");
        expressionAsJson.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");
        // Call order matters: without a prior lookup or setter call the number is null, and
        // org.json's put with a null value leaves that key out of the request.
        expressionAsJson.put("old_phoneNumber", oldPhoneNumber);
        expressionAsJson.put("new_phoneNumber", newPhoneNumber);

        return XJson.Companion.post(expressionAsJson);
    }

    public final JSONObject getCustomerInfo(String phoneNumber) throws InterruptedException, JSONException {
        JSONObject expressionAsJson = new JSONObject();
        expressionAsJson.put(XJsonTagKt.getXKFunctionName(), "getCustomerInfo");
        expressionAsJson.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        expressionAsJson.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        // Recorded before the post, so the number is kept even when the lookup call throws.
        oldPhoneNumber = phoneNumber;

        return XJson.Companion.post(expressionAsJson);
    }

    /**
     * A null xProfile, entity or customer, or an empty subtype, gives false; otherwise only an
     * exact "MORAL" gives true.
     */
    public final boolean isMoral() {
        XProfile profile = this.xProfile;
        XEntity entity;
        XCustomer customer;
        CharSequence entitySubType;
        if (profile != null && (entity = profile.getEntity()) != null && (customer = entity.getCustomer()) != null) {
            entitySubType = customer.getEntitySubType();
        } else {
            entitySubType = null;
        }
        if (entitySubType == null || entitySubType.length() == 0) {
            return false;
        }
        String subType = null;
        XProfile currentProfile = this.xProfile;
        if (currentProfile != null) {
            XEntity currentEntity = currentProfile.getEntity();
            if (currentEntity != null) {
                XCustomer currentCustomer = currentEntity.getCustomer();
                if (currentCustomer != null) {
                    subType = currentCustomer.getEntitySubType();
                }
            }
        }
        return "MORAL".equals(subType);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs when the view model is discarded; cancelling the job stops work still running in
        // ioScope.
        jobJson.cancel(null);
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    /**
     * ioScope was built with the job present at construction. A job set here is the one onCleared
     * cancels, while the scope keeps its original parent.
     */
    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final String getOldPhoneNumber() {
        return oldPhoneNumber;
    }

    public final void setOldPhoneNumber(String oldPhoneNumber) {
        this.oldPhoneNumber = oldPhoneNumber;
    }

    public final String getNewPhoneNumber() {
        return newPhoneNumber;
    }

    public final void setNewPhoneNumber(String newPhoneNumber) {
        this.newPhoneNumber = newPhoneNumber;
    }

    public final XProfile getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }
}
