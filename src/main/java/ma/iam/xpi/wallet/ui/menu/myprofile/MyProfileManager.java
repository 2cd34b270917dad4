/*
 * Backs the logged-in user's profile screen: it reads flags from the held XProfile and builds
 * requests to fetch the profile, stop the wallet by customer number and send profile updates. Each
 * request method fills a JSONObject with a function name, a module and its fields, then returns
 * the reply of XJson.Companion.post. isEnabledDefWallet and editProfile both read the first card
 * of the profile entity's card list. ioScope runs on the IO dispatcher under jobJson, which
 * onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.myprofile;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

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
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyProfileManager extends ViewModel {
    private final Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Taken from the global profile when the ViewModel is created; a later change of the global
     * reference is not seen unless setXProfile is called.
     */
    private XProfile xProfile = GlobalVariables.INSTANCE.getProfile();

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final XProfile getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XProfile value) {
        xProfile = value;
    }

    // true only when the default-wallet check is off and the first card is flagged "T"
    public final boolean isEnabledDefWallet() {
        // A null profile or a null check flag throws NullPointerException through
        // Intrinsics.throwNpe.
        Boolean checkDefaultWallet = xProfile != null ? xProfile.getCheckDefaultWallet() : null;
        if (checkDefaultWallet == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        boolean enabled = false;
        // When the check is on, the card list is never read, so a missing entity or card list does
        // not throw; with the check off, a first card flagged "T" gives true and one flagged "F"
        // gives false.
        if (!checkDefaultWallet) {
            XEntity entity = xProfile != null ? xProfile.getEntity() : null;
            ArrayList<XCard> cardsArray = entity != null ? entity.getCardsArray() : null;
            if (cardsArray == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Only the first card is read; an empty card list gives false.
            if (!cardsArray.isEmpty() && "T".equals(cardsArray.get(0).getDefaultWallet())) {
                enabled = true;
            }
        }
        return enabled;
    }

    public final boolean hasMoralEntity() {
        XEntity entity = xProfile != null ? xProfile.getEntity() : null;
        XCustomer customer = entity != null ? entity.getCustomer() : null;
        String entitySubType = customer != null ? customer.getEntitySubType() : null;
        if (entitySubType == null || entitySubType.length() == 0)
            return false;

        XEntity currentEntity = xProfile != null ? xProfile.getEntity() : null;
        XCustomer currentCustomer = currentEntity != null ? currentEntity.getCustomer() : null;
        // The comparison is exact and case-sensitive, so a sub type of "moral" gives false while
        // "MORAL" gives true.
        return "MORAL".equals(currentCustomer != null ? currentCustomer.getEntitySubType() : null);
    }

    public final JSONObject getUserInfo() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "getUserProfile");
        json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        return XJson.Companion.post(json);
    }

    public final JSONObject suspendMyAccount(String customerNumber) throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        // Uses the same function name as the opposition request but the wallet.UserJSON module and
        // a customer number instead of a phone number.
        json.put(XJsonTagKt.getXKFunctionName(), "stopListMyWallet");
        json.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");

        json.put(XJsonTagKt.getCUSTOMER_NUMBER(), customerNumber);
        return XJson.Companion.post(json);
    }

    public final JSONObject editProfile() {
        try {
            JSONObject json = new JSONObject();
            json.put(XJsonTagKt.getXKFunctionName(), "updateUser");
            json.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");

            // The profile's user name is sent under the phone number key.
            json.put(XJsonTagKt.getXKPhoneNumber(), xProfile != null ? xProfile.getUserName() : null);
            // A missing birth date throws NullPointerException here, before anything is posted;
            // the value is read again below and sent as formatted by XDate.
            String birthDate = xProfile != null ? xProfile.getBirthDate() : null;
            if (birthDate == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            XLog.debug("birthDate > " + birthDate, new Object[0]);
            // With a null profile these fields are null and org.json leaves their keys out.
            json.put("firstName", xProfile != null ? xProfile.getFirstName() : null);
            json.put("lastName", xProfile != null ? xProfile.getLastName() : null);
            json.put("email", xProfile != null ? xProfile.getEmail() : null);
            json.put("idNumber", xProfile != null ? xProfile.getIdNumber() : null);
            json.put("userProfileWording", xProfile != null ? xProfile.getUserProfileWording() : null);
            String rawBirthDate = xProfile != null ? xProfile.getBirthDate() : null;
            if (rawBirthDate == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            json.put("birthDate", new XDate(rawBirthDate).getFormattedDate());
            json.put("adress", xProfile != null ? xProfile.getAdress() : null);
            String defaultWalletKey = XJsonTagKt.getDEFAULT_WALLET();
            XEntity entity = xProfile != null ? xProfile.getEntity() : null;
            ArrayList<XCard> cardsArray = entity != null ? entity.getCardsArray() : null;
            if (cardsArray == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Sends the first card's flag only; an empty card list sends none.
            if (!cardsArray.isEmpty()) {
                json.put(defaultWalletKey, cardsArray.get(0).getDefaultWallet());
            }
            return XJson.Companion.post(json);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the erased cast does nothing at
        // run time, so the original throwable is thrown as is; the caller's throw keyword is never
        // reached and only satisfies the compiler.
        throw (T) thrown;
    }
}
