/*
 * Keeps the beneficiary list shown to the user and a separate list of selected beneficiaries, and
 * builds JSON requests that either fetch the user's contacts or remove the selected ones, posting
 * each through XJson.Companion.post. removeBeneficiaries takes no argument and reads
 * selectedBeneficiary, so callers must fill that list through its getter before calling it.
 * onCleared cancels the job inside the IO scope.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement;

import android.arch.lifecycle.ViewModel;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XBeneficiary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeneficiaryListingManager extends ViewModel {

    private Job jobJson;
    private final CoroutineScope ioScope;
    private List<XBeneficiary> beneficiaryList;
    /**
     * Final and never replaced, so callers change the returned list in place; it starts empty.
     */
    private final List<XBeneficiary> selectedBeneficiary;

    public BeneficiaryListingManager() {
        jobJson = JobKt.Job(null);
        ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
        beneficiaryList = new ArrayList<>();
        selectedBeneficiary = new ArrayList<>();
    }

    public final JSONObject getBeneficiaryList_2() throws InterruptedException, JSONException {
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "getUserContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion.post(commandRequestSubscriberName);
    }

    public final JSONObject removeBeneficiaries() throws InterruptedException, JSONException {
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "removeContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        // A TypeToken captures the generic list type so Gson serializes each XBeneficiary element;
        // the JSON text is then parsed into a JSONArray so it nests as an array rather than as a
        // string. With nothing selected the array is empty.
        Type type_ = (new com.google.gson.reflect.TypeToken<List<? extends XBeneficiary>>() {}).getType();
        Gson gson = new Gson();
        String listOperationData = gson.toJson((Object)selectedBeneficiary, type_);
        JSONArray listOperationDataJsonArray = new JSONArray(listOperationData);
        commandRequestSubscriberName.put("listOperationData", listOperationDataJsonArray);
        return XJson.Companion.post(commandRequestSubscriberName);
    }

    public final List<XBeneficiary> getBeneficiaryList() {
        return beneficiaryList;
    }


    public final void setBeneficiaryList(List<XBeneficiary> beneficiaryList) {
        Intrinsics.checkParameterIsNotNull(beneficiaryList, "<set-?>");
        this.beneficiaryList = beneficiaryList;
    }

    public final List<XBeneficiary> getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The job is read from the scope's own context rather than from the jobJson field, so the
        // job actually driving ioScope is cancelled even if setJobJson has replaced the field.
        Job scopeJob = ioScope.getCoroutineContext().get(Job.Key);
        if (scopeJob != null) {
            scopeJob.cancel((java.util.concurrent.CancellationException) null);
        }
    }
}
