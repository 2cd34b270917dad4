package ma.iam.xpi.wallet.ui.menu.cashout;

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

/**
 * The request sends the customer number and the stored TLV at the top level. The nested
 * transaction object holds the amount, the phone number and the global current TLV.
 */
public final class CashOutManager extends z {

    private XProfile userLogged;
    private S jobJson;
    private final t ioScope;
    private String mTlv = "";

    public final JSONObject cashOutAccount(String phoneNumber,  String amount) throws InterruptedException, JSONException {
        i.b(phoneNumber, "phoneNumber");
        i.b(amount, "amount");

        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "cashOut");
        params.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        // The phone number is sent twice: here as the customer number, and again inside the
        // transaction object.
        params.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        // The top-level TLV comes from this object and defaults to empty. The nested one comes
        // from the global variables.
        params.put(XJsonTagKt.getTLV(), this.mTlv);

        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        trxInfo.put("phoneNumber", phoneNumber);
        params.put(XJsonTagKt.getTRX_INFO(), trxInfo);
        // This is added after the object is attached to params. The parent holds a reference, so
        // the key still goes out in the request. Moving this line before the attach would not
        // change the payload.
        trxInfo.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());


        return XJson.Companion_2.post(params);

    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject params = new JSONObject();
        params.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        params.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion_2.post(params);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel();
    }

    public final S getJobJson() {
        return this.jobJson;
    }

    /**
     * The scope keeps the job set in the constructor, so a job set later is only the one cancelled
     * on clear.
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

    public CashOutManager() {
        this.jobJson = W.a(null, 1, null);
        this.ioScope = u.a(G.b().plus(this.jobJson));
    }
}
