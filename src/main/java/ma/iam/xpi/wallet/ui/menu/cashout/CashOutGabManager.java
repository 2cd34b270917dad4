package ma.iam.xpi.wallet.ui.menu.cashout;

import android.arch.lifecycle.z;

import d.e.b.i;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request names the cashOutGab function in the transaction module. It carries the stored TLV
 * and a nested transaction object.
 */
public final class CashOutGabManager extends z {
    private XProfile userLogged;
    private S jobJson;
    private final t ioScope;
    private String mTlv = "";

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel();
    }

    public final JSONObject cashOutAccount(String phoneNumber,  String amount) throws InterruptedException, JSONException {
        i.b(phoneNumber, "phoneNumber");
        i.b(amount, "amount");
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "cashOutGab");
        params.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // The TLV stored on this object is sent, empty by default. It is not the global current
        // TLV.
        params.put(XJsonTagKt.getTLV(), this.mTlv);

        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        // The first argument goes into the codeSecret key of the transaction object.
        trxInfo.put("codeSecret", phoneNumber);
        params.put(XJsonTagKt.getTRX_INFO(), trxInfo);


        return XJson.Companion_2.post(params);

    }

    /**
     * This has the same request shape as the account lookup in the other cash-out class.
     */
    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion_2.post(params);
    }

    public final S getJobJson() {
        return this.jobJson;
    }

    /**
     * Changing the job after construction leaves the scope tied to the original job. The cancel at
     * clear-time then targets the new one.
     */
    public final void setJobJson(S jobJson) {
        i.b(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final t getIoScope() {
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
        this.jobJson = W.a(null, 1, null);
        // The scope is bound to the job created on the line above.
        this.ioScope = u.a(G.b().plus(this.jobJson));
    }
}
