/*
 * Builds the request that saves edits to another user's profile from an XUser and returns the
 * reply of XJson.Companion.post. ioScope runs on the IO dispatcher under jobJson, and onCleared
 * cancels that job, which cancels coroutines launched in the scope.
 */
package ma.iam.xpi.wallet.ui.menu.editprofileother;

import android.arch.lifecycle.ViewModel;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XUser;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditProfileOtherManager extends ViewModel {
    private final Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final JSONObject sendEditProfileOther(XUser xUser) throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "editProfileOther");
        json.put(XJsonTagKt.getXKModule(), "mobileWallet.admin.PublicUserJSON");

        // The login method is fixed to classical whatever the XUser holds.
        json.put(XJsonTagKt.getXKLoginMethod(), "classical");
        // the edited user's number replaces the logged one under the same key
        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        json.put(XJsonTagKt.getXKPhoneNumber(), xUser.getPhoneNumber());

        // The XUser's getName value is sent as the last name. org.json drops a key when put is
        // given null, so any null field is left out of the request rather than sent empty.
        json.put(XJsonTagKt.getLASTNAME(), xUser.getName());
        json.put(XJsonTagKt.getFIRSTNAME(), xUser.getFirstName());
        json.put(XJsonTagKt.getADDRESS(), xUser.getAddress());
        json.put(XJsonTagKt.getGENDER(), xUser.getGender());
        json.put(XJsonTagKt.getID_NUMBER(), xUser.getIdNumber());
        json.put(XJsonTagKt.getEMAIL(), xUser.getEmail());
        json.put(XJsonTagKt.getBIRTHDATE(), xUser.getDateBirthday());
        // Checked JSON and interruption errors pass straight to the caller.
        return XJson.Companion.post(json);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
