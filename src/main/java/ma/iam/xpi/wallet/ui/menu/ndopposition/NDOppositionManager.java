/*
 * A ViewModel whose two requests are built as JSON objects and posted with XJson.post. The caller
 * gets each reply back as the return value. getCustomerInfo looks up a customer by phone number,
 * and sendNDOpposition stop-lists the wallet of a given number. The caller stores the looked-up
 * profile through setXProfile, and isMoral reads it. ioScope runs on the IO dispatcher under one
 * Job that onCleared cancels, which ends any coroutine still running when the ViewModel is
 * cleared.
 */
package ma.iam.xpi.wallet.ui.menu.ndopposition;

import android.arch.lifecycle.ViewModel;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a customer by phone number and stop-lists that customer's wallet; requests run through
 * ioScope.
 */
public final class NDOppositionManager extends ViewModel {
    /**
     * A Job with no parent, so cancelling it affects only the coroutines launched in ioScope.
     */
    private final Job jobJson = JobKt.Job(null);
    /**
     * Work launched here runs on the IO dispatcher. Each post returns its reply directly, so it
     * should not be called on the main thread.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    private XProfile xProfile;

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final XProfile getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }

    public final JSONObject getCustomerInfo(String phoneNumber) throws InterruptedException, JSONException {
        // The request carries the function name, the module and the customer number; the whole
        // reply is returned to the caller.
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "getCustomerInfo");
        json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        json.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        return XJson.Companion.post(json);
    }

    /**
     * Same request as MyNDOppositionManager.sendOpposition, for the given number instead of the
     * logged-in one.
     */
    public final JSONObject sendNDOpposition(String phoneNumber) throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "stopListMyWallet");
        json.put(XJsonTagKt.getXKModule(), "wallet.NdManagerJSON");
        json.put(XJsonTagKt.getXKPhoneNumber(), phoneNumber);
        return XJson.Companion.post(json);
    }

    /**
     * True when the looked-up customer's sub type is "MORAL"; false until a profile is set.
     */
    public final boolean isMoral() {
        // Each step of the chain may be null. A missing profile, entity or customer gives false,
        // and writing "MORAL" first means a null sub type also gives false.
        XEntity entity = xProfile != null ? xProfile.getEntity() : null;
        XCustomer customer = entity != null ? entity.getCustomer() : null;
        return customer != null && "MORAL".equals(customer.getEntitySubType());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels every coroutine still running in ioScope.
        jobJson.cancel(null);
    }
}
