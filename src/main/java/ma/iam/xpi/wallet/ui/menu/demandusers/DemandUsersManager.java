/*
 * Holds the state of a screen that reviews pending user requests and builds its three requests:
 * one lists users awaiting approval, the others reject or accept one user by publicUserId. Each
 * request method fills a JSONObject with a function name and a module, then returns whatever
 * XJson.Companion.post gives back. ioScope runs on the IO dispatcher under jobJson, so cancelling
 * jobJson in onCleared cancels every coroutine started in that scope.
 */
package ma.iam.xpi.wallet.ui.menu.demandusers;

import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.ui.menu.demandusers.adapter.UserRecyclerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public final class DemandUsersManager extends ViewModel {

    private Job jobJson = JobKt.Job(null);
    /**
     * Built once from the job held at construction, which the scope keeps as its parent.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Starts as an empty list, so getUserList returns no null unless setUserList is given one.
     */
    private List<UserRecyclerAdapter.XProfile> userList = new ArrayList<>();

    public final List<UserRecyclerAdapter.XProfile> getUserList() {
        return userList;
    }

    public final void setUserList(List<UserRecyclerAdapter.XProfile> userList) {
        this.userList = userList;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final JSONObject getEntityUserForApprouval() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "getEntityUserForApprouval");
        json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion.post(json);
    }

    public final JSONObject rejectUserRequest(String publicUserId) throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "rejectUserRequest");
        json.put(XJsonTagKt.getXKModule(), "admin.UserJSON");
        // Reject and accept differ only in the function name; both target admin.UserJSON with the
        // same publicUserId key.
        json.put("publicUserId", publicUserId);

        return XJson.Companion.post(json);
    }

    public final JSONObject acceptUserRequest(String publicUserId) throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "acceptUserRequest");
        json.put(XJsonTagKt.getXKModule(), "admin.UserJSON");
        json.put("publicUserId", publicUserId);

        return XJson.Companion.post(json);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
