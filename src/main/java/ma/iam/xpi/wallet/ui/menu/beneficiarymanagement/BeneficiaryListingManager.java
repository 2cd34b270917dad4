package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement;

import android.arch.lifecycle.z;

import b.c.a.o;

import d.e.b.i;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XBeneficiary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fetched beneficiary list and the user's selection, and posts contact requests.
 */
public final class BeneficiaryListingManager extends z {

    private S jobJson;
    private final t ioScope;
    private List<XBeneficiary> beneficiaryList;
    /**
     * The same list instance is kept for the whole lifetime, so callers change the selection
     * through getSelectedBeneficiary.
     */
    private final List<XBeneficiary> selectedBeneficiary;

    public BeneficiaryListingManager() {
        jobJson = W.a(null, 1, null);
        // Cancelling jobJson stops all work in ioScope. A job replaced later is not tied to the
        // scope.
        ioScope = u.a(G.b().plus(jobJson));
        beneficiaryList = new ArrayList<>();
        selectedBeneficiary = new ArrayList<>();
    }

    /**
     * Fetches contacts from the server. The result is not stored in beneficiaryList.
     */
    public final JSONObject getBeneficiaryList_2() throws InterruptedException, JSONException {
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "getUserContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion_2.post(commandRequestSubscriberName);
    }

    /**
     * Sends the whole current selection as the "listOperationData" array. An empty selection sends
     * an empty array, and the selection is not cleared afterwards.
     */
    public final JSONObject removeBeneficiaries() throws InterruptedException, JSONException {
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "removeContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        // The generic type token keeps the element type so the list serializes as XBeneficiary
        // objects.
        Type type_ = (new b.c.a.c.a_2<List<? extends XBeneficiary>>() {}).getType();
        o gson = new o();
        String listOperationData = gson.a((Object)selectedBeneficiary, type_);
        JSONArray listOperationDataJsonArray = new JSONArray(listOperationData);
        commandRequestSubscriberName.put("listOperationData", listOperationDataJsonArray);
        return XJson.Companion_2.post(commandRequestSubscriberName);
    }

    public final List<XBeneficiary> getBeneficiaryList() {
        return beneficiaryList;
    }


    public final void setBeneficiaryList(List<XBeneficiary> beneficiaryList) {
        i.b(beneficiaryList, "<set-?>");
        this.beneficiaryList = beneficiaryList;
    }

    public final List<XBeneficiary> getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public final S getJobJson() {
        return jobJson;
    }

    public final void setJobJson(S jobJson) {
        i.b(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final t getIoScope() {
        return ioScope;
    }
}
