/*
 * Sends one request that creates a master account from the fields of an XUser, using classical
 * login, and returns the XJson.Companion.post reply as is. Each call builds and posts its own
 * request, with no state kept between calls.
 */
package ma.iam.xpi.wallet.ui.menu.createmaster;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XUser;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateMasterManager extends AndroidViewModel {
    public final JSONObject addMasterAccount(XUser xUser) throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "addMaster");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "mobileWallet.admin.PublicUserJSON");
        // A fixed value, the only field apart from function and module that is not taken from
        // xUser.
        dataJsonObject.put(XJsonTagKt.getXKLoginMethod(), "classical");
        // org.json removes a key whose value is null, so any unset XUser field is left out of the
        // request rather than sent as null.
        dataJsonObject.put(XJsonTagKt.getXKPhoneNumber(), xUser.getPhoneNumber());
        dataJsonObject.put(XJsonTagKt.getXKPassword(), xUser.getPassword());
        dataJsonObject.put(XJsonTagKt.getLASTNAME(), xUser.getName());
        dataJsonObject.put(XJsonTagKt.getFIRSTNAME(), xUser.getFirstName());
        dataJsonObject.put(XJsonTagKt.getADDRESS(), xUser.getAddress());
        dataJsonObject.put(XJsonTagKt.getGENDER(), xUser.getGender());
        dataJsonObject.put(XJsonTagKt.getID_NUMBER(), xUser.getIdNumber());
        dataJsonObject.put(XJsonTagKt.getEMAIL(), xUser.getEmail());
        dataJsonObject.put(XJsonTagKt.getBIRTHDATE(), xUser.getDateBirthday());

        return XJson.Companion.post(dataJsonObject);
    }

    public CreateMasterManager(Application application) {
        super(application);
    }
}
