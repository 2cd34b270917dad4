package ma.iam.xpi.wallet.ui.menu.solde;

import android.arch.lifecycle.z;

import d.e.b.i;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XProfile;
import ma.iam.xpi.wallet.model.XUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model holding the signed-in profile and the phone number last looked up; its requests run
 * on ioScope, which is tied to jobJson.
 */
public final class BalanceManager extends z {
  private S jobJson=W.a(null, 1, null);

  /**
   * The scope is built once from the jobJson present at construction, so a later setJobJson
   * neither changes nor cancels this scope.
   */
  private final t ioScope=u.a(G.b().plus(this.jobJson));

  private String mPhoneNumber="";

  private XUserLogin xProfile;

  private XProfile userLogged=new XProfile(null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,false,null,null,null,null,null,null,null,null,null,null,536870911,null);

  public final JSONObject getCustomerAccount() throws InterruptedException, JSONException {
    JSONObject json=new JSONObject();
    // Every request names the server function and module; the customer number is whichever number
    // getCustomerForTransaction last stored, or empty before any lookup.
    json.put(XJsonTagKt.getXKFunctionName(), "getCustomerAccount");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    json.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);
    return XJson.Companion_2.post(json);
  }

  public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
    i.b(phoneNumber, "phoneNumber");
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getCustomerForTransaction");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    json.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
    // The number is stored before the post, so it stays recorded even if the request throws.
    mPhoneNumber=phoneNumber;
    return XJson.Companion_2.post(json);
  }

  public final t getIoScope() {
    return ioScope;
  }

  public final S getJobJson() {
    return jobJson;
  }

  public final JSONObject getUserAccount() throws InterruptedException, JSONException {
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getUserAccount");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    return XJson.Companion_2.post(json);
  }

  public final XProfile getUserLogged() {
    return userLogged;
  }

  public final XUserLogin getXProfile() {
    return xProfile;
  }

  /**
   * True only when the customer sub type is exactly "MORAL"; a missing profile, customer or empty
   * sub type gives false.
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
    return i.a((Object) moralType, (Object) "MORAL");
  }

  /**
   * Cancels pending requests when the view model is discarded; only the current jobJson is
   * cancelled.
   */
  @Override protected void onCleared() {
    super.onCleared();
    this.jobJson.cancel();
  }

  public final void setJobJson(S jobJson) {
    i.b(jobJson, "<set-?>");
    this.jobJson = jobJson;
  }

  public final void setUserLogged(XProfile userLogged) {
    i.b(userLogged, "<set-?>");
    this.userLogged = userLogged;
  }

  public final void setXProfile(XUserLogin xProfile) {
    this.xProfile = xProfile;
  }
}
