/*
 * Builds JSON requests for a merchant pull payment and for the user-account lookup, sends each
 * through XJson.post and returns the response object to the caller. The screen stores the TLV and
 * the logged profile here through the setters. pullPaymentMerchant reads the stored TLV but then
 * overwrites it with the global one. ioScope runs on the IO dispatcher under jobJson, so clearing
 * the ViewModel stops any work started in that scope.
 */
package ma.iam.xpi.wallet.ui.menu.paymerchantpull;

import android.arch.lifecycle.ViewModel;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayMerchantPullManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    /**
     * The scope is built once from the job present at construction; cancelling that job in
     * onCleared ends the coroutines launched here.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    /**
     * Starts as an empty string rather than null, so the request always has a TLV value before
     * setMTlv is called.
     */
    private String mTlv = "";
    private XProfile userLogged;

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final String getMTlv() {
        return mTlv;
    }

    /**
     * The request carries only the function and module tags, with no customer data. post is
     * declared to throw InterruptedException, so it waits for the reply; ioScope is the scope
     * exposed for running it off the main thread.
     */
    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion.post(jsonObject);
    }

    public final XProfile getUserLogged() {
        return userLogged;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any coroutines still running in ioScope
        jobJson.cancel(null);
    }

    /**
     * The phone number is sent twice: once at the top level under the customer-number tag and once
     * inside the transaction info as "phoneNumber". The amount string is passed on unchanged, so
     * any format checking happens before this call.
     */
    public final JSONObject pullPaymentMerchant(String phoneNumber, String amount) throws InterruptedException,
            JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "pullPaymentMarchant");
        jsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        jsonObject.put(XJsonTagKt.getTLV(), mTlv);
        JSONObject objTrxInfo = new JSONObject();
        objTrxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        objTrxInfo.put("phoneNumber", phoneNumber);
        jsonObject.put(XJsonTagKt.getTRX_INFO(), objTrxInfo);

        // The global TLV replaces the one set above
        jsonObject.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());
        return XJson.Companion.post(jsonObject);
    }

    public final void setJobJson(Job job) {
        this.jobJson = job;
    }

    public final void setMTlv(String value) {
        this.mTlv = value;
    }

    public final void setUserLogged(XProfile value) {
        this.userLogged = value;
    }
}
