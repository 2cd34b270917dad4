/*
 * Builds JSON command requests for account management (listing the user's accounts, changing the
 * default account and removing an account), sends each through XJson.Companion.post and returns
 * the reply. Every request carries a function name and a module under the keys from XJsonTagKt.
 * The class also holds a profile and an IO coroutine scope tied to jobJson, which onCleared
 * cancels when the ViewModel is discarded.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment;

import android.arch.lifecycle.ViewModel;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XAccount;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManagementManager extends ViewModel {
   private Job jobJson;
   private final CoroutineScope ioScope;
    private XProfile xProfile;

    /**
     * Serializes the account with Gson and embeds it as a JSON object under "defaultAccount". The
     * post blocks, so call it off the main thread.
     */
    public final JSONObject changeDefaultAccount(XAccount account) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(account, "account");
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "changeDefaultAccount");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");
        String accountJson = (new Gson()).toJson(account, XAccount.class);
        JSONObject account_json = new JSONObject(accountJson);
        commandRequestSubscriberName.put("defaultAccount", account_json);
        return XJson.Companion.post(commandRequestSubscriberName);
    }


   /**
    * The request names the account only by its id, so only getAccountId is sent, not the whole
    * Gson-serialized account as in changeDefaultAccount.
    */
   public final JSONObject deleteAccount(XAccount account) throws InterruptedException, JSONException {
      Intrinsics.checkParameterIsNotNull(account, "account");
      JSONObject commandRequestSubscriberName = new JSONObject();
      commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "removeAccount");
      commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
      commandRequestSubscriberName.put("accountId", account.getAccountId());
      return XJson.Companion.post(commandRequestSubscriberName);
   }

   /**
    * Sends only the function name and module, with no further parameters; CashInManager builds the
    * same request.
    */
   public final JSONObject getUserAccount() throws InterruptedException, JSONException {
      JSONObject commandRequestSubscriberName = new JSONObject();
      commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
      commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
      return XJson.Companion.post(commandRequestSubscriberName);
   }

    public final XProfile getXProfile() {
        return this.xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        Intrinsics.checkParameterIsNotNull(xProfile, "<set-?>");
        this.xProfile = xProfile;
    }


   public final Job getJobJson() {
      return this.jobJson;
   }

   public final void setJobJson(Job jobJson) {
      Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
      this.jobJson = jobJson;
   }

   public final CoroutineScope getIoScope() {
      return this.ioScope;
   }

   /**
    * The scope's context is the IO dispatcher combined with jobJson, so cancelling that job
    * cancels every coroutine launched in ioScope.
    */
   public AccountManagementManager() {
      super();
      this.jobJson = JobKt.Job(null);
      this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
        // A non-null empty profile is created here, and the setter rejects null, so getXProfile
        // never returns null.
        xProfile = new XProfile();
   }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels jobJson so coroutines launched in ioScope are cancelled once the ViewModel is
        // cleared.
        this.jobJson.cancel(null);
    }

}
