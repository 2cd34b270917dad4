/*
 * View model that upgrades the current user to profile level N2 by posting an updateUser request
 * built from the XProfile captured from GlobalVariables when the model is created. The request
 * copies the name, email, ID number, wording, address and formatted birth date, plus the first
 * card's default wallet when there is one. Any failure propagates unchanged through rethrow, and
 * onCleared cancels jobJson and with it ioScope.
 */
package ma.iam.xpi.wallet.ui.admin.uploadCIN;

import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XDate;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.lib.internal.common.XLog;
import ma.iam.xpi.wallet.model.XCard;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONObject;

public final class UploadCINManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Read once at construction, so later changes to the global profile are not seen unless
     * setXProfile is called.
     */
    private XProfile xProfile = GlobalVariables.INSTANCE.getProfile();

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }

    /**
     * Builds the request and posts it synchronously on the caller's thread; ioScope is exposed so
     * callers can run it off the main thread.
     */
    public final JSONObject upgradeLevelToN2() {
        try {
            new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(XJsonTagKt.getXKFunctionName(), "updateUser");
            jsonObject.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
            jsonObject.put("entityProfileType", "N2");
            jsonObject.put(XJsonTagKt.getXKPhoneNumber(), xProfile != null ? xProfile.getUserName() : null);
            String birthDate = xProfile != null ? xProfile.getBirthDate() : null;
            // A null profile or a null birth date throws a NullPointerException before any network
            // call, because the date must be reformatted below.
            if (birthDate == null) {
                throw new NullPointerException();
            }
            XLog.debug("birthDate > " + birthDate, new Object[0]);
            jsonObject.put("firstName", xProfile != null ? xProfile.getFirstName() : null);
            jsonObject.put("lastName", xProfile != null ? xProfile.getLastName() : null);
            jsonObject.put("email", xProfile != null ? xProfile.getEmail() : null);
            jsonObject.put("idNumber", xProfile != null ? xProfile.getIdNumber() : null);
            jsonObject.put("userProfileWording", xProfile != null ? xProfile.getUserProfileWording() : null);
            String formattedBirthDate = xProfile != null ? xProfile.getBirthDate() : null;
            if (formattedBirthDate == null) {
                throw new NullPointerException();
            }
            // XDate converts the stored birth date into the format the request sends.
            jsonObject.put("birthDate", new XDate(formattedBirthDate).getFormattedDate());
            jsonObject.put("adress", xProfile != null ? xProfile.getAdress() : null);
            XEntity entity;
            // The cards list is reached through the profile's entity; a null profile, entity or
            // list throws a NullPointerException.
            ArrayList<XCard> cardsArray = xProfile != null && (entity = xProfile.getEntity()) != null
                    ? entity.getCardsArray() : null;
            if (cardsArray == null) {
                throw new NullPointerException();
            }
            // With an empty card list the default-wallet key is left out rather than failing; with
            // several cards only the first one is used.
            if (!cardsArray.isEmpty()) {
                jsonObject.put(XJsonTagKt.getDEFAULT_WALLET(), cardsArray.get(0).getDefaultWallet());
            }

            return XJson.Companion.post(jsonObject);
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw statement never runs itself; it only satisfies
            // the compiler that the method cannot return here.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final void setJobJson(Job jobJson) {
        this.jobJson = jobJson;
    }

    public final XProfile getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }
}
