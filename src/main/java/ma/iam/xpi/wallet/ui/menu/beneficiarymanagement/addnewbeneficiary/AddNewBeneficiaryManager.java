/*
 * Builds an "addContact" request for the "wallet.UserJSON" module from a contact's number, names,
 * email and RIB, posts it through XJson.Companion.post and returns the reply. The class also holds
 * an IO coroutine scope built on jobJson for callers to run the request in.
 */
package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddNewBeneficiaryManager extends ViewModel {

   private Job jobJson;
   private final CoroutineScope ioScope;

    public AddNewBeneficiaryManager() {
        jobJson = JobKt.Job(null);
        ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    }

    /**
     * All five arguments must be non-null, or checkParameterIsNotNull throws before any request is
     * built; empty strings pass and are sent as they are.
     */
    public final JSONObject addbeneficiary(String contactnumber, String firstname, String lastname, String email, String rib) throws InterruptedException, JSONException {
        Intrinsics.checkParameterIsNotNull(contactnumber, "contactnumber");
        Intrinsics.checkParameterIsNotNull(firstname, "firstname");
        Intrinsics.checkParameterIsNotNull(lastname, "lastname");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(rib, "rib");
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "addContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        // Each argument goes under its own contact key, so the parameter order (number, first
        // name, last name, email, rib) need not match the key order; the values are matched by
        // key, not by position.
        commandRequestSubscriberName.put("contactLastName", lastname);
        commandRequestSubscriberName.put("contactFirstName", firstname);
        commandRequestSubscriberName.put("contactRib", rib);
        commandRequestSubscriberName.put("contactPhoneNumber", contactnumber);
        commandRequestSubscriberName.put("contactEmail", email);
        return XJson.Companion.post(commandRequestSubscriberName);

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


}
