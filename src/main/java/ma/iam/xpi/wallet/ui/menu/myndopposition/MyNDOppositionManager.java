/*
 * Builds the request that stops the logged-in user's wallet through wallet.NdManagerJSON and
 * returns the reply of XJson.Companion.post. Coroutines started in ioScope run on the IO
 * dispatcher under jobJson and are cancelled when onCleared cancels that job.
 */
package ma.iam.xpi.wallet.ui.menu.myndopposition;

import android.arch.lifecycle.ViewModel;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyNDOppositionManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final JSONObject sendOpposition() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "stopListMyWallet");
        json.put(XJsonTagKt.getXKModule(), "wallet.NdManagerJSON");

        // The phone number comes from the global logged-in state, so it must be set before this
        // runs; if it is null, org.json leaves the key out.
        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        return XJson.Companion.post(json);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
