/*
 * Drives a two-step PIN reset. getCustomerInfo looks up a customer by phone number and remembers
 * that number, then resetPassword asks the server to reset the password for the remembered number.
 * Both steps post a JSON request through XJson and block until the reply comes back. isMoral reads
 * the customer sub-type from an XProfile that callers set. Coroutines launched in ioScope are
 * cancelled through jobJson in onCleared.
 */
package ma.iam.xpi.wallet.ui.menu.pinreset;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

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

public final class PinResetManager extends AndroidViewModel {

    private final Job jobJson = JobKt.Job(null);

    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public PinResetManager(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    /**
     * Shared between the two steps: written by getCustomerInfo or setMPhoneNumber and read by
     * resetPassword, so one of those must run first.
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
     * True only when the profile's entity, customer and entity sub-type are all present and the
     * sub-type equals "MORAL". For example, a missing customer or an empty sub-type gives false,
     * and "moral" in lower case gives false because the comparison is exact.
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

    public final JSONObject getCustomerInfo(String phoneNumber) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserInfo");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);

        // The number is kept before the post, so it stays stored even when the request throws.
        mPhoneNumber = phoneNumber;

        return XJson.Companion.post(jsonObject);
    }

    public final JSONObject resetPassword() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "resetPassword");
        jsonObject.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");
        // If mPhoneNumber was never set, it is null here and org.json's put drops the key instead
        // of storing it.
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);

        return XJson.Companion.post(jsonObject);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
