/*
 * Serves the personal-space screen with three checks and one request over the signed-in profile
 * held in GlobalVariables. checkDefaultWallet reads the global profile afresh each time.
 * getXProfile and hasMoralEntity instead use a lazy copy that is fetched on first use and kept for
 * the object's life. suspendMyAccount builds a JSON call naming a module and a function, sends it
 * through XJson.post and returns the reply. ioScope runs on the IO dispatcher under jobJson, so
 * cancelling that job cancels every coroutine launched in the scope.
 */
package ma.iam.xpi.wallet.ui.menu.myspace;

import android.arch.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XCard;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class MySpaceManager extends ViewModel {
    /**
     * Reflection entries for the delegated properties; the static block fills its single slot with
     * a reference to the xProfile getter.
     */
    static final KProperty[] $$delegatedProperties;
    private final Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    /**
     * Filled by XProfileInitializer on the first getValue and cached after that, so later changes
     * to the global profile, including one to null, are not seen here.
     */
    private final Lazy xProfile$delegate = LazyKt.lazy(XProfileInitializer.INSTANCE);

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MySpaceManager.class), "xProfile", "getXProfile()Lma/iam/xpi/wallet/model/XProfile;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
    }

    // True when the default-wallet check is enabled and the first card is not the default wallet.
    public final boolean checkDefaultWallet() {
        // The profile is read again at each step, so it may change between reads. No profile gives
        // false. Once the check is on, a missing entity or card list throws, and an empty card
        // list gives false.
        XProfile profile = GlobalVariables.INSTANCE.getProfile();
        Boolean checkDefault = profile != null ? Boolean.valueOf(profile.getCheckDefaultWallet()) : null;
        boolean result = false;
        if (checkDefault != null) {
            XProfile currentProfile = GlobalVariables.INSTANCE.getProfile();
            Boolean currentCheck;
            if (currentProfile != null) {
                currentCheck = currentProfile.getCheckDefaultWallet();
            } else {
                currentCheck = null;
            }
            if (currentCheck == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if (currentCheck) {
                XProfile cardsProfile = GlobalVariables.INSTANCE.getProfile();
                XEntity entity;
                ArrayList<XCard> cardsArray;
                if (cardsProfile != null && (entity = cardsProfile.getEntity()) != null) {
                    cardsArray = entity.getCardsArray();
                } else {
                    cardsArray = null;
                }
                if (cardsArray == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Only the card at index 0 is inspected: with cards [A, B] where A's
                // default-wallet value converts through toB to false, the result is true whatever
                // B holds.
                if (!cardsArray.isEmpty() && !ExtensionsKt.toB(cardsArray.get(0).getDefaultWallet())) {
                    result = true;
                }
            }
        }
        return result;
    }

    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final XProfile getXProfile() {
        return (XProfile) xProfile$delegate.getValue();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public final JSONObject suspendMyAccount(String customerNumber) throws InterruptedException, JSONException {

        JSONObject expressionAsJson = new JSONObject();
        expressionAsJson.put(XJsonTagKt.getXKFunctionName(), "stopListMyWallet");
        expressionAsJson.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");
        expressionAsJson.put(XJsonTagKt.getCUSTOMER_NUMBER(), customerNumber);

        return XJson.Companion.post(expressionAsJson);
    }

    /**
     * The first chain rejects a missing or empty subtype, and the second read supplies the value
     * that is compared. The match is exact and case-sensitive, so "moral" or "MORAL " gives false.
     */
    public final boolean hasMoralEntity() {
        XProfile profile = getXProfile();
        XEntity entity;
        XCustomer customer;
        CharSequence entitySubType;
        if (profile != null && (entity = profile.getEntity()) != null && (customer = entity.getCustomer()) != null) {
            entitySubType = customer.getEntitySubType();
        } else {
            entitySubType = null;
        }
        if (entitySubType == null || entitySubType.length() == 0) {
            return false;
        }
        String subType = null;
        XProfile currentProfile = getXProfile();
        if (currentProfile != null) {
            XEntity currentEntity = currentProfile.getEntity();
            if (currentEntity != null) {
                XCustomer currentCustomer = currentEntity.getCustomer();
                if (currentCustomer != null) {
                    subType = currentCustomer.getEntitySubType();
                }
            }
        }
        // Calling equals on the literal keeps a null subtype from throwing.
        return "MORAL".equals(subType);
    }

}
