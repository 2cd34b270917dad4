package ma.iam.xpi.wallet.ui.menu.payb2bpull;

import android.arch.lifecycle.z;

import d.e.b.i;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayB2BPullManager extends z {
    private S jobJson = W.a(null, 1, null);
    /**
     * The scope's context includes jobJson, so cancelling that job cancels every coroutine
     * launched in ioScope.
     */
    private final t ioScope = u.a(G.b().plus(jobJson));
    private XProfile userLogged;

    public final t getIoScope() {
        return this.ioScope;
    }

    public final S getJobJson() {
        return this.jobJson;
    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion_2.post(jsonObject);
    }

    public final XProfile getUserLogged() {
        return this.userLogged;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling here stops pending work once the owner is cleared; it must come after
        // super.onCleared().
        this.jobJson.cancel();
    }

    /**
     * Both arguments must be non-null; a null fails the check before any request is built.
     */
    public final JSONObject pullPaymentB2b(String phoneNumber, String amount) throws InterruptedException, JSONException {
        i.b(phoneNumber, "phoneNumber");
        i.b(amount, "amount");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "pullPaymentB2b");
        jsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        // The phone number is sent twice: as the customer number at the top level and inside the
        // transaction info.
        trxInfo.put("phoneNumber", phoneNumber);
        jsonObject.put(XJsonTagKt.getTRX_INFO(), trxInfo);
        jsonObject.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());
        // Blocks until the server replies, so this should be called from ioScope rather than the
        // main thread.
        return XJson.Companion_2.post(jsonObject);
    }

    /**
     * Replacing the job does not rebind ioScope, which keeps the job it was built with.
     */
    public final void setJobJson(S jobJson) {
        i.b(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setUserLogged(XProfile userLogged) {
        this.userLogged = userLogged;
    }
}
