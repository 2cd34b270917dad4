/*
 * Sends two JSON requests for a cash-out flow and holds the state they use in a ViewModel.
 * cashOutAccount builds a transaction request that carries the stored mTlv at the top level and
 * the amount inside a nested trxInfo object. getUserAccount sends only the function name and
 * module. Both return the JSONObject from XJson.Companion.post. A non-empty TLV is sent only if
 * setMTlv ran before cashOutAccount. userLogged is stored but no method here reads it, and
 * onCleared cancels the job that ioScope was built on.
 */
package ma.iam.xpi.wallet.ui.menu.cashout;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashOutGabManager extends ViewModel {
    private XProfile userLogged;
    private Job jobJson;
    private final CoroutineScope ioScope;
    private String mTlv = "";

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }

    public final JSONObject cashOutAccount(String phoneNumber,  String amount) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(amount, "amount");
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "cashOutGab");
        params.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // mTlv starts as "". setMTlv accepts null, and then the TLV key is dropped from the
        // request, because JSONObject.put removes a key whose value is null.
        params.put(XJsonTagKt.getTLV(), this.mTlv);

        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        // The phoneNumber argument is stored under the "codeSecret" key, not under a phone-number
        // key.
        trxInfo.put("codeSecret", phoneNumber);
        params.put(XJsonTagKt.getTRX_INFO(), trxInfo);


        return XJson.Companion.post(params);

    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion.post(params);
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

    public CashOutGabManager() {
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
