/*
 * Sends an account upgrade to level N2 built from a user profile. The profile is taken from
 * GlobalVariables when the view model is created and can be swapped through setXProfile.
 * upgradeLevelToN2 copies the profile's names, email, id number, profile wording, formatted birth
 * date, address and the first card's default-wallet flag into an updateUser request and posts it
 * through XJson. A null birth date ends the call with a null-pointer exception instead of a
 * request. The IO job is created in the constructor and cancelled in onCleared.
 */
package ma.iam.xpi.wallet.ui.admin.registercommerce;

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

public final class RegisterCommerceManager extends ViewModel {

    private final CoroutineScope ioScope;

    private Job jobJson;

    /**
     * Taken from GlobalVariables at construction; setXProfile may replace it, including with null.
     */
    private XProfile xProfile = GlobalVariables.INSTANCE.getProfile();

    public RegisterCommerceManager() {
        // One job is both the stored jobJson and the parent of ioScope, so cancelling jobJson in
        // onCleared stops the scope's coroutines.
        Job job = JobKt.Job(null);
        this.jobJson = job;
        this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(job));
    }

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final XProfile getXProfile() {
        return this.xProfile;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.jobJson.cancel(null);
    }

    /**
     * Replaces jobJson only; ioScope keeps the job from the constructor.
     */
    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    public final void setXProfile(XProfile xProfile) {
        this.xProfile = xProfile;
    }

    // Sends the current profile to the server to upgrade the account to level N2.
    public final JSONObject upgradeLevelToN2() {
        try {
            new JSONObject();
            JSONObject json = new JSONObject();
            json.put(XJsonTagKt.getXKFunctionName(), "updateUser");
            json.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
            json.put("entityProfileType", "N2");
            json.put(XJsonTagKt.getXKPhoneNumber(), this.xProfile != null ? this.xProfile.getUserName() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("birthDate > ");
            // A null profile gives a null birth date here, so the method throws before any request
            // is sent.
            String birthDate = this.xProfile != null ? this.xProfile.getBirthDate() : null;
            // The birth date is checked before the name fields are added; the debug line shows it
            // as "birthDate > " followed by the raw value.
            if (birthDate != null) {
                sb.append(birthDate);
                XLog.debug(sb.toString(), new Object[0]);
                json.put("firstName", this.xProfile != null ? this.xProfile.getFirstName() : null);
                json.put("lastName", this.xProfile != null ? this.xProfile.getLastName() : null);
                json.put("email", this.xProfile != null ? this.xProfile.getEmail() : null);
                json.put("idNumber", this.xProfile != null ? this.xProfile.getIdNumber() : null);
                json.put("userProfileWording", this.xProfile != null ? this.xProfile.getUserProfileWording() : null);
                String birthDate2 = this.xProfile != null ? this.xProfile.getBirthDate() : null;
                if (birthDate2 != null) {
                    // The raw birth date is converted by XDate.getFormattedDate before it is sent.
                    json.put("birthDate", new XDate(birthDate2).getFormattedDate());
                    json.put("adress", this.xProfile != null ? this.xProfile.getAdress() : null);
                    String defaultWallet = XJsonTagKt.getDEFAULT_WALLET();
                    XEntity entity = this.xProfile != null ? this.xProfile.getEntity() : null;
                    ArrayList<XCard> cardsArray = entity != null ? entity.getCardsArray() : null;
                    // The request also fails when the profile has no entity or no card list; with
                    // an empty list, no default-wallet flag is sent.
                    if (cardsArray != null) {
                        if (!cardsArray.isEmpty()) {
                            // Only the first card's flag is sent; for example, cards [A, B] send
                            // A's value whatever B holds.
                            json.put(defaultWallet, cardsArray.get(0).getDefaultWallet());
                        }
                        return XJson.Companion.post(json);
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from put, leaves through sneakyThrow
            // unchanged, so callers see the original exception although the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
