package ma.iam.xpi.wallet.ui.menu.myndopposition;

import android.arch.lifecycle.z;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request that stop-lists the logged-in user's wallet.
 */
public final class MyNDOppositionManager extends z {
    private S jobJson = W.a(null, 1, null);
    private final t ioScope = u.a(G.b().plus(jobJson));

    public final S getJobJson() {
        return jobJson;
    }

    public final void setJobJson(S jobJson) {
        this.jobJson = jobJson;
    }

    public final t getIoScope() {
        return ioScope;
    }

    /**
     * Takes no argument: the target is always the logged-in phone number.
     */
    public final JSONObject sendOpposition() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "stopListMyWallet");
        json.put(XJsonTagKt.getXKModule(), "wallet.NdManagerJSON");

        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        return XJson.Companion_2.post(json);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the request still in flight when the view model is cleared.
        jobJson.cancel();
    }
}
