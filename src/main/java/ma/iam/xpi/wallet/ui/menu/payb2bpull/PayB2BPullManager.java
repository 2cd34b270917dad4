/*
 * Serves as a screen's ViewModel that builds backend requests as JSON objects and sends them
 * through XJson.Companion.post, returning the reply. Both request methods set a function name and
 * a module, and the payment call adds customer, transaction and TLV data. A Job created with the
 * model backs an IO-dispatcher coroutine scope, and cancelling that job when the model is cleared
 * stops coroutines started in that scope.
 */
package ma.iam.xpi.wallet.ui.menu.payb2bpull;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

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

public final class PayB2BPullManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    /**
     * Adding the job to the IO dispatcher makes it the parent of coroutines launched here, which
     * is what lets onCleared cancel them.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    private XProfile userLogged;

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion.post(jsonObject);
    }

    public final XProfile getUserLogged() {
        return this.userLogged;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    public final JSONObject pullPaymentB2b(String phoneNumber, String amount) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        Intrinsics.checkParameterIsNotNull(amount, "amount");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "pullPaymentB2b");
        jsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // The phone number goes out twice: as the top-level customer number and under the literal
        // key phoneNumber inside the transaction info, next to the amount, which is sent as the
        // given string unchanged.
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        trxInfo.put("phoneNumber", phoneNumber);
        jsonObject.put(XJsonTagKt.getTRX_INFO(), trxInfo);
        // The TLV is read from shared global state, so it is whatever is current when this call
        // runs.
        jsonObject.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());
        return XJson.Companion.post(jsonObject);
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setUserLogged(XProfile userLogged) {
        this.userLogged = userLogged;
    }
}
