/*
 * Runs the debit flow. It requests the customer for a phone number, requests the user account,
 * then debits the customer by an amount, each step a JSON request posted through
 * XJson.Companion.post whose reply is returned unchanged. The number from the lookup is kept in
 * mPhoneNumber, so getCustomerForTransaction must come before debitAccount. isMoral reads the
 * customer sub type of the XUserLogin given to setXProfile. ioScope dispatches on Dispatchers.IO
 * as a child of jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.debit;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XAccount;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;
import ma.iam.xpi.wallet.model.XUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebitManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Empty until getCustomerForTransaction stores a number. debitAccount sends whatever it holds
     * when called.
     */
    private String mPhoneNumber = "";

    private final String getAccountId(String accountDesc) {
        XEntity xentity = this.userLogged.getEntity();
        if (xentity == null) {
            Intrinsics.throwNpe();
        }
        for (XAccount xCust : xentity.getCardsArray().get(0).getAccountsArray()) {
            if (Intrinsics.areEqual(xCust.getAccountDesc(), accountDesc)) {
                return xCust.getAccountId();
            }
        }
        return "";
    }


    private XProfile userLogged =
        new XProfile();

    /**
     * Null until setXProfile runs, and in that state isMoral returns false.
     */
    private XUserLogin xProfile;

    // A missing or empty entity sub type is never moral
    public final boolean isMoral() {
        XCustomer customer = this.xProfile != null ? this.xProfile.getCustomer() : null;
        String entitySubType = customer != null ? customer.getEntitySubType() : null;
        if (entitySubType == null || entitySubType.length() == 0) {
            return false;
        }
        // The match is exact and case-sensitive: "MORAL" gives true, while "moral" or "MORAL "
        // with a trailing space gives false.
        return Intrinsics.areEqual(entitySubType, "MORAL");
    }


    public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "getCustomerForCreditDebit");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        dataJsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        // Saved before the post, so the number remains even if post throws, and the next
        // debitAccount uses it.
        this.mPhoneNumber = phoneNumber;
        return XJson.Companion.post(dataJsonObject);
    }


    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");

        return XJson.Companion.post(dataJsonObject);
    }

    /**
     * amount goes out as the given string, with no parsing or range check here.
     */
    public final JSONObject debitAccount(String amount) throws InterruptedException, JSONException {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(XJsonTagKt.getXKFunctionName(), "debitAccount");
        dataJsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        dataJsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);
        // The amount sits in a nested object under the transaction info tag, not beside the
        // customer number at the top level.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getAMOUNT(), amount);
        dataJsonObject.put(XJsonTagKt.getTRX_INFO(), jsonObject);

        return XJson.Companion.post(dataJsonObject);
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

    public final XProfile getUserLogged() {
        return userLogged;
    }

    public final void setUserLogged(XProfile userLogged) {
        this.userLogged = userLogged;
    }

    public final XUserLogin getXProfile() {
        return xProfile;
    }

    public final void setXProfile(XUserLogin xProfile) {
        this.xProfile = xProfile;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the job jobJson holds at this moment, ending any coroutines that are its
        // children.
        jobJson.cancel(null);
    }
}
