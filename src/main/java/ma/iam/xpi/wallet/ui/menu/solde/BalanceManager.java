/*
 * Builds JSON requests that name a function and module, and passes each to XJson.Companion.post,
 * returning its result. The ViewModel also holds the phone number, login and profile that screens
 * read and replace. getCustomerForTransaction records the number it is given, so a later
 * getCustomerAccount call sends that same number; before any such call it sends an empty string.
 * The IO coroutine scope is tied to jobJson, and clearing the ViewModel cancels that job.
 */
package ma.iam.xpi.wallet.ui.menu.solde;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XProfile;
import ma.iam.xpi.wallet.model.XUserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public final class BalanceManager extends ViewModel {
  /**
   * Job with no parent; it is the job the scope below is built with.
   */
  private Job jobJson=JobKt.Job(null);

  /**
   * Built once at construction, so the scope keeps this first job even if setJobJson later swaps
   * the field.
   */
  private final CoroutineScope ioScope=CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(this.jobJson));

  /**
   * Empty until getCustomerForTransaction stores a number; getCustomerAccount sends whatever is
   * here.
   */
  private String mPhoneNumber="";

  private XUserLogin xProfile;

  private XProfile userLogged=new XProfile();

  public final JSONObject getCustomerAccount() throws InterruptedException, JSONException {
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getCustomerAccount");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    json.put(XJsonTagKt.getCUSTOMER_NUMBER(), mPhoneNumber);
    return XJson.Companion.post(json);
  }

  public final JSONObject getCustomerForTransaction(String phoneNumber) throws InterruptedException, JSONException {
    Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
    JSONObject json=new JSONObject();
    json.put(XJsonTagKt.getXKFunctionName(), "getCustomerForTransaction");
    json.put(XJsonTagKt.getXKModule(), "display.EntityJSON");
    json.put(XJsonTagKt.getCUSTOMER_NUMBER(), phoneNumber);
    // Stored before posting, so the number is kept even if post throws.
    mPhoneNumber=phoneNumber;
    return XJson.Companion.post(json);
  }

  public final CoroutineScope getIoScope() {
    return ioScope;
  }

  public final Job getJobJson() {
    return jobJson;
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
   * True only when the customer's entity sub type equals "MORAL" exactly; a null profile, null
   * customer, or null or empty sub type gives false, and "moral" in lower case also gives false.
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
    // Cancels whichever job the field holds at this point.
    this.jobJson.cancel(null);
  }

  /**
   * Replaces only the field; ioScope is not rebuilt.
   */
  public final void setJobJson(Job jobJson) {
    Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
    this.jobJson = jobJson;
  }

  public final void setUserLogged(XProfile userLogged) {
    Intrinsics.checkParameterIsNotNull(userLogged, "<set-?>");
    this.userLogged = userLogged;
  }

  public final void setXProfile(XUserLogin xProfile) {
    this.xProfile = xProfile;
  }
}
