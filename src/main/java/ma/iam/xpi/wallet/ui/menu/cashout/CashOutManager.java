/*
 * Builds a cash-out transaction request and a user-account lookup, and holds profile and TLV state
 * in a ViewModel. cashOutAccount sends the customer number and the stored mTlv at the top level.
 * It also adds a trxInfo object with the amount, the phone number and the global current TLV, so
 * one request carries two TLV values. getUserAccount sends only the function name and module. Both
 * hand the JSONObject to XJson.Companion.post and return its result, and onCleared cancels the job
 * behind ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.cashout;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashOutManager extends ViewModel {

    private XProfile userLogged;
    private Job jobJson;
    private final CoroutineScope ioScope;
    private String mTlv = "";

    public final JSONObject cashOutAccount(String phoneNumber,  String amount) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(amount, "amount");

        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "cashOut");
        params.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // The phone number is sent twice: here as the top-level customer number, and again inside
        // trxInfo.
        params.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        params.put(XJsonTagKt.getTLV(), this.mTlv);

        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        trxInfo.put("phoneNumber", phoneNumber);
        params.put(XJsonTagKt.getTRX_INFO(), trxInfo);
        // This put still reaches the request even though trxInfo was already added to params,
        // because JSONObject.put stores a reference to the nested object. The TLV here is read
        // from GlobalVariables at call time and is separate from mTlv.
        trxInfo.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());


        return XJson.Companion.post(params);

    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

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

    public final XProfile getUserLogged() {
        return this.userLogged;
    }

    public final void setUserLogged(XProfile userLogged) {
        this.userLogged = userLogged;
    }

    public final String getMTlv() {
        return this.mTlv;
    }

    public final void setMTlv(String mTlv) {
        this.mTlv = mTlv;
    }

    public CashOutManager() {
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
