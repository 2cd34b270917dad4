package ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.addnewbeneficiary;

import android.arch.lifecycle.z;

import d.e.b.i;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a single request that adds a contact.
 */
public final class AddNewBeneficiaryManager extends z {

   private S jobJson;
   private final t ioScope;

    public AddNewBeneficiaryManager() {
        // ioScope is bound to this first job only.
        jobJson = W.a(null, 1, null);
        ioScope = u.a(G.b().plus(jobJson));
    }

    /**
     * All five values must be non-null or the checks throw before any request is built. Empty
     * strings are sent unchanged, and the call blocks until the reply.
     */
    public final JSONObject addbeneficiary(String contactnumber, String firstname, String lastname, String email, String rib) throws InterruptedException, JSONException {
        i.b(contactnumber, "contactnumber");
        i.b(firstname, "firstname");
        i.b(lastname, "lastname");
        i.b(email, "email");
        i.b(rib, "rib");
        JSONObject commandRequestSubscriberName = new JSONObject();
        commandRequestSubscriberName.put(XJsonTagKt.getXKFunctionName(), "addContact");
        commandRequestSubscriberName.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        commandRequestSubscriberName.put("contactLastName", lastname);
        commandRequestSubscriberName.put("contactFirstName", firstname);
        commandRequestSubscriberName.put("contactRib", rib);
        commandRequestSubscriberName.put("contactPhoneNumber", contactnumber);
        commandRequestSubscriberName.put("contactEmail", email);
        return XJson.Companion_2.post(commandRequestSubscriberName);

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
