/*
 * Keeps the entity list shown by a recycler adapter and builds the request for sub-entities,
 * posted through XJson.Companion.post with only a function name and a module. ioScope runs on the
 * IO dispatcher under jobJson; onCleared cancels that job and with it the scope's coroutines.
 */
package ma.iam.xpi.wallet.ui.menu.listentity;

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
import ma.iam.xpi.wallet.ui.menu.listentity.adapter.EntityRecyclerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public final class EntitiesManager extends ViewModel {

    private Job jobJson = JobKt.Job(null);
    /**
     * The scope captures the job held here at construction as its parent.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final List<EntityRecyclerAdapter.XEntity> getEntityList() {
        return entityList;
    }

    public final void setEntityList(List<EntityRecyclerAdapter.XEntity> entityList) {
        this.entityList = entityList;
    }

    /**
     * Starts as an empty list; setEntityList replaces the reference rather than copying items.
     */
    private List<EntityRecyclerAdapter.XEntity> entityList = new ArrayList<>();

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final JSONObject getEntityList_2() throws InterruptedException, JSONException {

        JSONObject json = new JSONObject();
        // Sends no filter or phone number, only the function name and module.
        json.put(XJsonTagKt.getXKFunctionName(), "getSubEntityList");
        json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion.post(json);

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
