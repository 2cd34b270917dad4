/*
 * Builds JSON requests for a merchant push payment, the customer lookup for a phone number and the
 * user-account lookup, then sends them through XJson.post. The screen sets the logged profile, the
 * login profile and the TLV; getCustomerForTransaction records the phone number it looked up.
 * pushPaymentMerchant turns an account name into an account id by searching the first card of the
 * logged profile. ioScope runs on the IO dispatcher under jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.paymerchantpush;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XAccount;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;
import ma.iam.xpi.wallet.model.XUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayMerchantPushManager extends ViewModel {
    private Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    /**
     * Starts as an empty profile rather than null; getAccountId reads its entity, so a real
     * profile should be set before pushing a payment.
     */
    private XProfile userLogged = new XProfile();
    private XUserLogin xProfile;

    private String mTlv = "";
    /**
     * Empty until getCustomerForTransaction stores the number it looked up.
     */
    private String mPhoneNumber = "";



    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    public final Job getJobJson() {
        return jobJson;
    }

    public final String getMPhoneNumber() {
        return mPhoneNumber;
    }

    public final String getMTlv() {
        return mTlv;
    }

    public final XProfile getUserLogged() {
        return userLogged;
    }

    public final XUserLogin getXProfile() {
        return xProfile;
    }

    public final void setJobJson(Job job) {
        this.jobJson = job;
    }

    public final void setMPhoneNumber(String value) {
        mPhoneNumber = value;
    }

    public final void setMTlv(String xValue) {
        mTlv = xValue;
    }

    public final void setUserLogged(XProfile value) {
        this.userLogged = value;
    }
    public final void setXProfile(XUserLogin value) {
        xProfile = value;
    }

    /**
     * Any missing link (null login profile, null customer, null or empty subtype) gives false.
     * Only an exact match gives true: "MORAL" returns true, while "moral" or "PHYSICAL" returns
     * false.
     */
    public final boolean isMoral() {
        String entitySubType = null;
        if (xProfile != null) {
            XCustomer customer = xProfile.getCustomer();
            if (customer != null) {
                entitySubType = customer.getEntitySubType();
            }
        }
        if (entitySubType == null || entitySubType.length() == 0) {
            return false;
        }
        return entitySubType.equals("MORAL");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any coroutines still running in ioScope
        jobJson.cancel(null);
    }

    /**
     * The phone number is stored before the post, so it is kept even if the post throws.
     */
    public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getCustomerForTransaction");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        mPhoneNumber = phoneNumber;
        return XJson.Companion.post(jsonObject);
    }

    public final JSONObject getUserAccount() throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
        jsonObject.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
        return XJson.Companion.post(jsonObject);
    }

    // Looks up the account of the first card whose description matches the given name
    private final String getAccountId(String accountName) {
        XEntity entity = userLogged.getEntity();
        for (XAccount xAccount : entity.getCardsArray().get(0).getAccountsArray()) {
            if (Intrinsics.areEqual((Object) xAccount.getAccountDesc(), (Object) accountName))
                return xAccount.getAccountId();
        }
        return "";
    }
    /**
     * The account name is resolved to an id just before sending. The stored mTlv goes at the top
     * level of the request.
     */
    public final JSONObject pushPaymentMerchant(String amount, String accountName, String phoneNumber)
            throws InterruptedException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XJsonTagKt.getXKFunctionName(), "pushPaymentMerchant");
        jsonObject.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
        jsonObject.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
        jsonObject.put(XJsonTagKt.getTLV(), mTlv);
        JSONObject objTrxInfo = new JSONObject();
        objTrxInfo.put(XJsonTagKt.getAMOUNT(), amount);
        objTrxInfo.put(XJsonTagKt.getACCOUNT_ID(), getAccountId(accountName));
        jsonObject.put(XJsonTagKt.getTRX_INFO(), objTrxInfo);

        // objTrxInfo is already attached to the request, and org.json keeps the nested object
        // itself, so this global TLV still ends up inside the posted transaction info.
        objTrxInfo.put(XJsonTagKt.getTLV(), GlobalVariables.INSTANCE.getCurrentTLV());
        return XJson.Companion.post(jsonObject);
    }
}
