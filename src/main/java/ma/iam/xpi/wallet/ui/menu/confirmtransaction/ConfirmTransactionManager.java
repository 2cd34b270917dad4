/*
 * Builds JSON requests about a pending transaction and sends each one through
 * XJson.Companion.post, returning its reply unchanged. Each request names a server function and
 * module under the shared tag keys. The refuse and accept requests also carry the transaction id.
 * ioScope dispatches on Dispatchers.IO as a child of jobJson, so coroutines launched in it end
 * when onCleared cancels that job.
 */
package ma.iam.xpi.wallet.ui.menu.confirmtransaction;

import android.arch.lifecycle.ViewModel;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmTransactionManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final JSONObject refuseTransactionRequest(String transactionID) throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "refuseTransactionRequest");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // A plain key, not a shared tag. The accept request uses the same key and module and
        // differs only in the function name.
        dataJsonObject.put("transactionId", transactionID);

        // post declares InterruptedException, and it reaches the caller unhandled, as does any
        // JSONException from put.
        return XJson.Companion.post(dataJsonObject);
    }

    public final JSONObject acceptTransactionRequest(String transactionID) throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "accepteTransactionRequest");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        dataJsonObject.put("transactionId", transactionID);

        return XJson.Companion.post(dataJsonObject);
    }

    public final JSONObject getLastTransaction() throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        // Carries no transaction id, unlike the two calls above, and targets the display module
        // instead of the transaction one.
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "getTransactionRequest");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion.post(dataJsonObject);
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
