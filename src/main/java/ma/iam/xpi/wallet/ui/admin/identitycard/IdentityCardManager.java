/*
 * Builds and posts the request that raises the logged-in profile to level N2. The ViewModel takes
 * that profile from GlobalVariables when it is constructed, and setXProfile can replace it.
 * upgradeLevelToN2 reads the profile field by field into a JSONObject, sends the birth date in
 * XDate's formatted form, adds the default-wallet flag of the first card and returns the result of
 * XJson.Companion.post. ioScope runs on Dispatchers.IO as a child of jobJson, so the cancel in
 * onCleared stops work started in that scope, provided the field still holds the original job.
 */
package ma.iam.xpi.wallet.ui.admin.identitycard;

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

public final class IdentityCardManager extends ViewModel {

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final XProfile getXProfile() {
        return this.xProfile;
    }

    /**
     * Cancels the job currently in jobJson; coroutines in ioScope stop only if that is still the
     * job the scope was built with.
     */
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    /**
     * Changes the field only; ioScope keeps its original parent job.
     */
    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }

    /**
     * The profile field is re-read before each put, so a profile replaced by setXProfile on
     * another thread partway through could mix values from both. A null profile or birth date
     * throws NullPointerException before the log call, and nothing is posted.
     */
    public final JSONObject upgradeLevelToN2() {
        try {
            JSONObject xJsonReq = new JSONObject();
            xJsonReq.put(XJsonTagKt.getXKFunctionName(), "updateUser");
            xJsonReq.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
            xJsonReq.put("entityProfileType", "N2");
            XProfile profile = this.xProfile;
            // A null value makes org.json's put remove the key, so a missing user name leaves the
            // phone-number entry out instead of sending null.
            xJsonReq.put(XJsonTagKt.getXKPhoneNumber(), profile != null ? profile.getUserName() : null);
            StringBuilder logBuilder = (new StringBuilder()).append("birthDate > ");
            profile = this.xProfile;
            String birthDate = profile != null ? profile.getBirthDate() : null;
            if (birthDate == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Logs the unformatted birth date; the value sent is reformatted by XDate below.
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

            // The birth date is read a second time and null-checked again before XDate formats it
            // for the request.
            xJsonReq.put("birthDate", (new XDate(formattedBirthDate)).getFormattedDate());
            profile = this.xProfile;
            xJsonReq.put("adress", profile != null ? profile.getAdress() : null);
            String defaultWalletKey = XJsonTagKt.getDEFAULT_WALLET();
            XProfile walletProfile = this.xProfile;
            XEntity entity;
            ArrayList<XCard> cardsArray;
            // A null entity and a null card list both lead to the NullPointerException just below,
            // so a profile without cards cannot be upgraded here.
            if (walletProfile != null && (entity = walletProfile.getEntity()) != null) {
                cardsArray = entity.getCardsArray();
            } else {
                cardsArray = null;
            }
            if (cardsArray == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Sends the first card's flag; with zero cards no flag is sent.
            if (!cardsArray.isEmpty()) {
                xJsonReq.put(defaultWalletKey, cardsArray.get(0).getDefaultWallet());
            }
            return XJson.Companion.post(xJsonReq);
        } catch (Throwable e) {
            // The outer throw is never reached, because sneakyThrow throws first; it marks the
            // branch as ending for the compiler, and the caught exception leaves unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Job jobJson;
    private final CoroutineScope ioScope;
    private XProfile xProfile;

    public IdentityCardManager() {
        // Reads the profile once at construction; later changes to the global profile are not
        // picked up unless setXProfile is called.
        this.xProfile = GlobalVariables.INSTANCE.getProfile();
        // Must be set before ioScope is built, because the scope takes it as its parent job.
        this.jobJson = JobKt.Job(null);
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));
    }
}
