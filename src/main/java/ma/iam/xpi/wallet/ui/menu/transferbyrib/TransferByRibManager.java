/*
 * Sends requests through XJson.Companion.post: a customer lookup by phone number, a user account
 * fetch, and a transfer to a RIB that carries an amount, an account id and a TLV value. Before
 * transferByRib, the caller must set userLogged with an entity holding at least one card, and
 * should set mTlv. The account id is resolved by description from that first card, and the TLV is
 * copied from the field. The IO scope is tied to jobJson, and onCleared cancels it.
 */
package ma.iam.xpi.wallet.ui.menu.transferbyrib;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XAccount;
import ma.iam.xpi.wallet.model.XCard;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XProfile;
import ma.iam.xpi.wallet.model.XUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransferByRibManager extends ViewModel {
  private Job jobJson=JobKt.Job(null);

  private final CoroutineScope ioScope=CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));

  private String mPhoneNumber="";

  /**
   * Empty until setMTlv is called; transferByRib sends whatever value is here.
   */
  private String mTlv="";

  private XUserLogin xProfile;

  private XProfile userLogged=new XProfile();

  /**
   * Scans only the first card of the logged-in entity, and the first account whose description
   * matches wins. For example, with descriptions "Main" and "Savings", asking for "Savings"
   * returns the second account's id. No match returns "", while a null entity or an empty card
   * list throws.
   */
  private final String getAccountId(String accountDesc) {
    XEntity entity=this.userLogged.getEntity();
    if(entity == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    for(XAccount account : ((XCard) entity.getCardsArray().get(0)).getAccountsArray()) {
      if(Intrinsics.areEqual((Object) account.getAccountDesc(), (Object) accountDesc)) {
        String accountId=account.getAccountId();
        return accountId;
      }
    }
    return "";
  }

  public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
    Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getCustomerForTransaction");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    json.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
    // Stored before posting, so it is kept even if post throws.
    mPhoneNumber=phoneNumber;
    return XJson.Companion.post(json);
  }

  public final CoroutineScope getIoScope() {
    return ioScope;
  }

  public final Job getJobJson() {
    return jobJson;
  }

  public final String getMTlv() {
    return mTlv;
  }

  public final JSONObject getUserAccount() throws InterruptedException, JSONException {
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    return XJson.Companion.post(json);
  }

  public final XProfile getUserLogged() {
    return userLogged;
  }

  public final XUserLogin getXProfile() {
    return xProfile;
  }

  /**
   * True only for a sub type exactly equal to "MORAL"; a missing profile or customer, or a null or
   * empty sub type, returns false.
   */
  public final boolean isMoral() {
    XCustomer customer;
    String subType=null;
    if((xProfile != null) && (customer=xProfile.getCustomer()) != null) {
      subType=customer.getEntitySubType();
    }
    if((subType == null || subType.length() == 0)) {
      return false;
    }
    String moralType=null;
    if(xProfile != null) {
      customer = xProfile.getCustomer();
      if(customer != null) {
        moralType = customer.getEntitySubType();
      }
    }
    return Intrinsics.areEqual((Object) moralType, (Object) "MORAL");
  }

  @Override protected void onCleared() {
    super.onCleared();
    // Cancels the current job; ioScope still holds the job it was built with.
    this.jobJson.cancel(null);
  }

  public final void setJobJson(Job jobJson) {
    Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
    this.jobJson = jobJson;
  }

  /**
   * Unlike the other setters, there is no null check; with null here, JSONObject.put in
   * transferByRib removes the TLV key, so the request goes without it.
   */
  public final void setMTlv(String mTlv) {
    this.mTlv = mTlv;
  }

  public final void setUserLogged(XProfile userLogged) {
    Intrinsics.checkParameterIsNotNull(userLogged, "<set-?>");
    this.userLogged = userLogged;
  }

  public final void setXProfile(XUserLogin xProfile) {
    this.xProfile = xProfile;
  }

  /**
   * The amount and account id go in a nested object under the TRX_INFO key, while the RIB and TLV
   * sit at the top level. accountName is matched against account descriptions, so an unknown name
   * sends an empty account id rather than failing.
   */
  public final JSONObject transferByRib(String amount, String accountName, String rib) throws InterruptedException, JSONException {
    Intrinsics.checkParameterIsNotNull(amount, "amount");
    Intrinsics.checkParameterIsNotNull(accountName, "accountName");
    Intrinsics.checkParameterIsNotNull(rib, "rib");
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "transferByRib");
    json.put(XJsonTagKt.getXKModule(), "transaction.TransactionJSON");
    json.put("contactRib", rib);
    json.put(XJsonTagKt.getTLV(), this.mTlv);
    JSONObject json2=new JSONObject();
    json2.put(XJsonTagKt.getAMOUNT(), amount);
    // Resolved at call time, so userLogged must already hold the entity with its cards.
    json2.put(XJsonTagKt.getACCOUNT_ID(), getAccountId(accountName));
    json.put(XJsonTagKt.getTRX_INFO(), json2);
    return XJson.Companion.post(json);
  }
}
