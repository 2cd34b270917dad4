/*
 * Runs a two-step cash-in: getCustomerForTransaction looks up a customer by phone number and
 * remembers that number, then cashInAccount credits an amount to the remembered customer. Both
 * calls, like getUserAccount, build a JSON command with a function name and a module and return
 * the reply of XJson.Companion.post. The entity subtype set by callers decides isMoral, and
 * onCleared cancels the IO scope built on jobJson.
 */
package ma.iam.xpi.wallet.ui.menu.cashin;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashInManager extends ViewModel {
   private XProfile xProfile;
   private Job jobJson;
   private final CoroutineScope ioScope;
   /**
    * Written only by getCustomerForTransaction and read by cashInAccount, so the lookup must come
    * first; before it, the constructor's initial value is sent as the customer number.
    */
   private String mPhoneNumber;
   private String entitySubType;

   public final String getEntitySubType() {
      return this.entitySubType;
   }

   public final void setEntitySubType(String entitySubType) {
      this.entitySubType = entitySubType;
   }

   public final boolean isMoral() {
      // True only for the exact, case-sensitive text "MORAL": null, empty or "moral" all give
      // false. The null and length checks come first, so equals is never called on null.
      return this.entitySubType != null && ((CharSequence)this.entitySubType).length() != 0 && this.entitySubType.equals("MORAL");
   }

   public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
      Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
       JSONObject commandRequestSubscriberName = new JSONObject();
      commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "getCustomerForTransaction");
      commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
       commandRequestSubscriberName.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
       // The number is stored before the post, so it is kept even if the post throws.
       mPhoneNumber = phoneNumber;
      return XJson.Companion.post(commandRequestSubscriberName);
   }

    public final JSONObject cashInAccount(String amount) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(amount, "amount");
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "cashIn");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        commandRequestSubscriberName.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);
        // The amount is nested inside a separate transaction-info object, while the customer
        // number and the current TLV from GlobalVariables sit at the top level of the command. The
        // amount is sent as the caller's string, unparsed.
        JSONObject trxInfo = new JSONObject();
        trxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        commandRequestSubscriberName.put(XJsonTagKt.getTRX_INFO(), trxInfo);
        commandRequestSubscriberName.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());
        return XJson.Companion.post(commandRequestSubscriberName);
    }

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

    @Override
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

   public CashInManager() {
      super();
      this.jobJson = JobKt.Job(null);
      this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
      this.mPhoneNumber = "";
      this.entitySubType = "";
      this.xProfile = new XProfile();
   }

}
