/*
 * Builds and posts the request that raises the current user's profile to level N2. The profile is
 * read from GlobalVariables when this ViewModel is created. upgradeLevelToN2 copies each profile
 * field into a JSONObject, formats the birth date with XDate, adds the first card's default wallet
 * and returns whatever XJson.Companion.post gives back. A Job made in the constructor is the
 * parent of ioScope, which runs on Dispatchers.IO, and onCleared cancels the stored job when the
 * ViewModel is cleared.
 */
package ma.iam.xpi.wallet.ui.admin.confirmaddress;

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
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONObject;

public final class ConfirmAddressManager extends ViewModel {

/**
 * Parent of ioScope as built in the constructor; onCleared cancels whatever job this field holds
 * at that moment.
 */
private Job jobJson;

private final CoroutineScope ioScope;

public final CoroutineScope getIoScope() {
    return this.ioScope;
}

public final Job getJobJson() {
    return this.jobJson;
}

public final XProfile getXProfile() {
    return this.xProfile;
}

protected void onCleared() {
    super.onCleared();
    this.jobJson.cancel(null);
}

/**
 * Replaces only this field; ioScope stays bound to the job created in the constructor.
 */
public final void setJobJson(Job jobJson) {
    Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
    this.jobJson = jobJson;
}

public final void setXProfile(XProfile xProfile) {
    this.xProfile = xProfile;
}

/**
 * Throws NullPointerException before anything is posted when the profile, its birth date, its
 * entity or the entity's card list is null. Any other null field is passed to put, which in
 * org.json removes the key, so that field is simply absent from the request.
 */
public final JSONObject upgradeLevelToN2() {
    try {
        JSONObject xJsonReq = new JSONObject();
        xJsonReq.put(XJsonTagKt.getXKFunctionName(), "updateUser");
        xJsonReq.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        xJsonReq.put("entityProfileType", "N2");
        XProfile profile = this.xProfile;
        xJsonReq.put(XJsonTagKt.getXKPhoneNumber(), profile != null ? profile.getUserName() : null);
        StringBuilder logBuilder = (new StringBuilder()).append("birthDate > ");
        profile = this.xProfile;
        String birthDate = profile != null ? profile.getBirthDate() : null;
        if (birthDate == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Logs the raw birth date; the request carries the XDate-formatted form set further down.
        XLog.debug(logBuilder.append(birthDate).toString(), new Object[0]);
        profile = this.xProfile;
        xJsonReq.put("firstName", profile != null ? profile.getFirstName() : null);
        profile = this.xProfile;
        xJsonReq.put("lastName", profile != null ? profile.getLastName() : null);
        profile = this.xProfile;
        xJsonReq.put("email", profile != null ? profile.getEmail() : null);
        profile = this.xProfile;
        xJsonReq.put("idNumber", profile != null ? profile.getIdNumber() : null);
        profile = this.xProfile;
        xJsonReq.put("userProfileWording", profile != null ? profile.getUserProfileWording() : null);
        profile = this.xProfile;
        String formattedBirthDate = profile != null ? profile.getBirthDate() : null;
        if (formattedBirthDate == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        xJsonReq.put("birthDate", (new XDate(formattedBirthDate)).getFormattedDate());
        profile = this.xProfile;
        xJsonReq.put("adress", profile != null ? profile.getAdress() : null);
        String defaultWalletKey = XJsonTagKt.getDEFAULT_WALLET();
        XProfile walletProfile = this.xProfile;
        XEntity entity;
        ArrayList<XCard> cardsArray;
        // The entity and its card list come through one null-checked chain, so a missing entity
        // ends in the same NullPointerException as a missing list.
        if (walletProfile != null && (entity = walletProfile.getEntity()) != null) {
            cardsArray = entity.getCardsArray();
        } else {
            cardsArray = null;
        }
        if (cardsArray == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Only the first card's default wallet is sent; an empty card list sends none.
        if (!cardsArray.isEmpty()) {
            xJsonReq.put(defaultWalletKey, cardsArray.get(0).getDefaultWallet());
        }
        return XJson.Companion.post(xJsonReq);
    } catch (Throwable e) {
        // sneakyThrow throws by itself, so this outer throw never runs; it only lets the compiler
        // see the catch branch end. Every failure, checked or not, reaches the caller unchanged.
        throw sneakyThrow(e);
    }
}

// Rethrows checked exceptions without declaring them.
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
}

private XProfile xProfile;

public ConfirmAddressManager() {
    // Must exist before ioScope is built, because the scope takes it as its parent job.
    this.jobJson = JobKt.Job(null);
    this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    // Read once here; if GlobalVariables later returns a different profile, this keeps the old one
    // until setXProfile is called.
    this.xProfile = GlobalVariables.INSTANCE.getProfile();
}
}
