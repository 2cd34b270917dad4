/*
 * Holds the request that adds an account and an IO coroutine scope for callers to run it in.
 * addAccount builds a JSON request naming the function and module, adds the account description,
 * and returns whatever XJson posts back. onCleared cancels jobJson when the ViewModel goes away.
 */
package ma.iam.xpi.wallet.ui.menu.wallet.addwallet;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddAccountManager extends ViewModel {

    // VARS
    private Job jobJson = JobKt.Job(null);
    /**
     * The scope is built once, from the IO dispatcher and the jobJson present at construction;
     * onCleared cancels whatever jobJson holds at that time.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    // CODE
    /**
     * FUNCTION TO ADD A NEW ACCOUNT
     */
    public final JSONObject addAccount(String accountDesc) throws InterruptedException, JSONException {
        // A null description fails here with an exception, before any request is built.
        Intrinsics.checkParameterIsNotNull(accountDesc, "accountDesc");
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "addAccount");
        json.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        json.put("accountDesc", accountDesc);
        return XJson.Companion.post(json);
    }

    // LIFECYCLE
    /**
     * ON CLEARED
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    // ACCESSORS
    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }
}
