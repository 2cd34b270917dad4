/*
 * Builds the request for card cash-in details and keeps the values of one cash-in flow in a
 * ViewModel. getCashInViaCardDetails puts the function name, module and amount into a JSONObject
 * and returns whatever XJson.Companion.post gives back. It reads and writes no field. totalAmount,
 * fees and trxReqId start empty and change only through their setters. The constructor makes one
 * Job and an IO scope bound to it.
 */
package ma.iam.xpi.wallet.ui.menu.cashinbycard;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashInByCardManager extends ViewModel {
    private Job jobJson;
    private final CoroutineScope ioScope;
    private String totalAmount = "";
    private String fees = "";
    private String trxReqId = "";

    public final JSONObject getCashInViaCardDetails(String amount) throws InterruptedException, JSONException {

        JSONObject params = new JSONObject();

        params.put(XJsonTagKt.getXKFunctionName(), "getCashInViaCardDetails");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        // The amount string goes into the request as given, with no parsing or range check. A null
        // amount leaves the key out, because JSONObject.put removes a mapping whose value is null.
        params.put("amount", amount);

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

    public final String getTotalAmount() {
        return this.totalAmount;
    }

    public final void setTotalAmount(String totalAmount) {
        Intrinsics.checkParameterIsNotNull(totalAmount, "<set-?>");
        this.totalAmount = totalAmount;
    }

    public final String getFees() {
        return this.fees;
    }

    public final void setFees(String fees) {
        Intrinsics.checkParameterIsNotNull(fees, "<set-?>");
        this.fees = fees;
    }

    public final String getTrxReqId() {
        return this.trxReqId;
    }

    public final void setTrxReqId(String trxReqId) {
        Intrinsics.checkParameterIsNotNull(trxReqId, "<set-?>");
        this.trxReqId = trxReqId;
    }

    public CashInByCardManager() {
        // The job has to exist before the scope is built, since the scope's context is
        // Dispatchers.IO plus this job. That link is why cancelling the job in onCleared also
        // cancels coroutines started in ioScope.
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
