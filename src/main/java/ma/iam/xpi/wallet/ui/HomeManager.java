/*
 * ViewModel that holds the home screen's state, built from the login response. The constructor
 * parses the menu list and the user profile from that response. The UI later sets the menu lists,
 * the current function and title, and the wallet reminder flag. Each server call builds a
 * JSONObject with a function name and a module, then passes it to XJson.Companion.post. That call
 * returns the response directly and may throw InterruptedException, so callers can run it inside
 * ioScope, which uses the IO dispatcher. onCleared cancels that scope's job and all pending
 * network requests. Factory supplies the login response, because the default provider builds only
 * argument-free view models.
 */
package ma.iam.xpi.wallet.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;
import ma.iam.xpi.wallet.lib.internal.ui.semirecircle.XRecircleRecyclerAdapter;
import ma.iam.xpi.wallet.model.XCard;
import ma.iam.xpi.wallet.model.XCustomer;
import ma.iam.xpi.wallet.model.XEntity;
import ma.iam.xpi.wallet.model.XMenu;
import ma.iam.xpi.wallet.model.XMySpaceMenu;
import ma.iam.xpi.wallet.model.XProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @property xUserLogin profile of the logged-in user
 * @property currentFunction retrieve current function for main menu
 * @property walletReminder used to handle alert for default wallet
 */
public final class HomeManager extends ViewModel {
    private XProfile xUserLogin;
    private String[] currentFunction;
    /**
     * Created before ioScope on the next line, because the scope is built from this job.
     */
    private Job jobJson = JobKt.Job(null);
    /**
     * The scope keeps the job present at construction; replacing jobJson later through setJobJson
     * does not change the scope's job.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));
    private List<XRecircleRecyclerAdapter.SemiCircleMenu> mCircleMenu;
    private List<XMySpaceMenu> myMwalletMenuList;
    private List<XMySpaceMenu> mySpaceMenuList;
    private boolean walletReminder;
    private String currentTitle;
    private List<XMenu> listMenu;
    private final JSONObject mResponse;

    /**
     * @param mResponse login response used to build the menu and the profile
     */
    public HomeManager(JSONObject mResponse) {
        // The current function starts as the profile menu until the UI sets another one.
        currentFunction = XJsonTagKt.getMENU_PROFILE();
        mCircleMenu = new ArrayList<>();
        myMwalletMenuList = new ArrayList<>();
        mySpaceMenuList = new ArrayList<>();
        currentTitle = "";
        this.mResponse = mResponse;
        // The menu and the profile both come from the same login response.
        listMenu = XMenu.Companion.getListMenu(mResponse);
        xUserLogin = XProfile.Companion.setProfile(mResponse, true);
    }

    /**
     * @return check state session of Json
     * @throws InterruptedException
     * @throws JSONException
     */
    @SuppressWarnings("Duplicates")
    public final JSONObject checkIsSessionExpired() throws InterruptedException, JSONException {
        JSONObject jsonData = new JSONObject();

        // Every request names its server function and module; here the check reads
        // "checkConnected" from "admin.EntityJSON".
        jsonData.put(XJsonTagKt.getXKFunctionName(), "checkConnected");
        jsonData.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");

        return XJson.Companion.post(jsonData);
    }

    /**
     * @param authCode one-time code confirming the registration
     * @param referenceNumber reference number of the registration
     * @return response
     * @throws InterruptedException
     * @throws JSONException
     */

    @SuppressWarnings("Duplicates")
    public final JSONObject confirmRegistration(@NonNull String authCode, @NonNull String referenceNumber) throws InterruptedException, JSONException {
        JSONObject jsonData = new JSONObject();

        jsonData.put(XJsonTagKt.getXKFunctionName(), "confirmRegistration");
        jsonData.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");

        // The one-time code is sent under the key "otp", together with the registration's
        // reference number.
        jsonData.put("otp", authCode);
        jsonData.put("referenceNumber", referenceNumber);

        return XJson.Companion.post(jsonData);
    }

    /**
     * @param phoneNumber phone number of the other customer
     * @param authCode one-time code confirming the registration for the other customer
     * @param referenceNumber reference number for new registration
     * @return response
     * @throws InterruptedException
     * @throws JSONException
     */

    @SuppressWarnings("Duplicates")
    public final JSONObject confirmRegistrationForOther(@NonNull String phoneNumber, @NonNull String authCode, @NonNull String referenceNumber) throws InterruptedException, JSONException {

        JSONObject jsonData = new JSONObject();

        jsonData.put(XJsonTagKt.getXKFunctionName(), "confirmRegistrationForOther");
        jsonData.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");

        // The other customer's phone number goes under the shared phone-number tag key, so the
        // server can tell which account to confirm.
        jsonData.put(XJsonTagKt.getXKPhoneNumber(), phoneNumber);
        jsonData.put("otp", authCode);
        jsonData.put("referenceNumber", referenceNumber);

        return XJson.Companion.post(jsonData);
    }

    @NonNull
    public final String[] getCurrentFunction() {
        return currentFunction;
    }

    @NonNull
    public final String getCurrentTitle() {
        return currentTitle;
    }

    @NonNull
    public final CoroutineScope getIoScope() {
        return ioScope;
    }

    @NonNull
    public final Job getJobJson() {
        return jobJson;
    }

    /**
     * @return List Menu
     */
    public final List<XMenu> getListMenu() {
        return listMenu;
    }

    @NonNull
    public final List<XRecircleRecyclerAdapter.SemiCircleMenu> getMCircleMenu() {
        return mCircleMenu;
    }

    @NonNull
    public final List<XMySpaceMenu> getMyMwalletMenuList() {
        return myMwalletMenuList;
    }

    @NonNull
    public final List<XMySpaceMenu> getMySpaceMenuList() {
        return mySpaceMenuList;
    }

    /**
     * @return true/false
     */
    public final boolean getWalletReminder() {
        return walletReminder;
    }

    @Nullable
    public final XProfile getXUserLogin() {
        return xUserLogin;
    }

    /**
     * @return check current account is valid or has been suspended account
     */
    public final boolean hasSuspendedAccount() {
        XProfile profile = this.xUserLogin;
        XEntity entity;
        XCustomer customer;
        String entityType = null;
        // Follows profile → entity → customer; a null at any link leaves entityType null.
        if (profile != null && (entity = profile.getEntity()) != null && (customer = entity.getCustomer()) != null) {
            entityType = customer.getEntityType();
        }
        // Returns true when the customer's entity type equals "56" or "57". For example, "57"
        // fails the first comparison and then matches the second, giving true; a missing customer
        // gives null, which matches neither, so false.
        if (!Intrinsics.areEqual((Object) entityType, (Object) "56")) {
            XProfile currentProfile = this.xUserLogin;
            String currentEntityType = null;
            if (currentProfile != null) {
                XEntity currentEntity = currentProfile.getEntity();
                if (currentEntity != null) {
                    XCustomer currentCustomer = currentEntity.getCustomer();
                    if (currentCustomer != null) {
                        currentEntityType = currentCustomer.getEntityType();
                    }
                }
            }
            if (!Intrinsics.areEqual((Object) currentEntityType, (Object) "57")) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return default wallet
     */
    public final boolean isEnabledDefWallet() {
        XProfile profile = this.xUserLogin;
        boolean enabled;
        // When there is no profile, the result is false; otherwise it is the profile's
        // checkDefaultWallet value.
        if ((profile != null ? Boolean.valueOf(profile.getCheckDefaultWallet()) : null) != null) {
            XProfile currentProfile = this.xUserLogin;
            Boolean checkDefaultWallet = null;
            if (currentProfile != null) {
                checkDefaultWallet = currentProfile.getCheckDefaultWallet();
            }
            enabled = checkDefaultWallet;
        } else {
            enabled = false;
        }
        return enabled;
    }

    public final boolean isEnabledDefWalletForAlert() {
        XProfile profile = this.xUserLogin;
        // The alert is shown only if checkDefaultWallet is true and the first card's defaultWallet
        // converts to false through toB.
        Boolean checkDefaultWallet = profile != null ? Boolean.valueOf(profile.getCheckDefaultWallet()) : null;
        boolean showAlert = false;
        if (checkDefaultWallet != null) {
            XProfile currentProfile = this.xUserLogin;
            Boolean currentCheckDefaultWallet = null;
            if (currentProfile != null) {
                currentCheckDefaultWallet = currentProfile.getCheckDefaultWallet();
            }
            if (currentCheckDefaultWallet) {
                XProfile cardsProfile = this.xUserLogin;
                XEntity entity;
                ArrayList<XCard> cards = null;
                // Only the first card is examined; a null or empty card list yields false.
                if (cardsProfile != null && (entity = cardsProfile.getEntity()) != null) {
                    cards = entity.getCardsArray();
                }
                if (cards != null && !cards.isEmpty() && !ExtensionsKt.toB(cards.get(0).getDefaultWallet())) {
                    showAlert = true;
                }
            }
        }
        return showAlert;
    }

    /**
     * @return true/false if current account is level one or not
     */
    public final boolean isLevel1() {
        // Reads the global profile rather than xUserLogin, so the answer follows whatever
        // GlobalVariables holds.
        XProfile profile = GlobalVariables.INSTANCE.getProfile();
        String entityProfileType;
        if (profile != null) {
            entityProfileType = profile.getEntityProfileType();
        } else {
            entityProfileType = null;
        }
        // True only for a non-null, non-blank profile type; for example, "  " gives false and "A"
        // gives true.
        return !(entityProfileType == null || StringsKt.isBlank((CharSequence) entityProfileType));
    }

    /**
     * Cancels pending calls when the ViewModel is cleared
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the job stops coroutines started in ioScope while the view model was alive.
        jobJson.cancel(null);
        // cancelAll is a static library call, so it cancels every pending AndroidNetworking
        // request, not only those started here.
        AndroidNetworking.cancelAll();
    }

    /**
     * @param phoneNumber phone number of the user
     * @param password password of the user
     * @return response
     * @throws InterruptedException
     * @throws JSONException
     */

    @SuppressWarnings("Duplicates")
    public final JSONObject reLogin(@NonNull String phoneNumber, @NonNull String password) throws InterruptedException, JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(XJsonTagKt.getXKFunctionName(), "logInUser");
        jsonData.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");

        // Logs in again with the "classical" method, sending the phone number and password under
        // the shared tag keys.
        jsonData.put(XJsonTagKt.getXKLoginMethod(), "classical");
        jsonData.put(XJsonTagKt.getXKPhoneNumber(), phoneNumber);
        jsonData.put(XJsonTagKt.getXKPassword(), password);

        return XJson.Companion.post(jsonData);
    }

    /**
     * @param isDefWallet whether the wallet is set as default wallet
     * @return response
     * @throws InterruptedException
     * @throws JSONException
     */

    @SuppressWarnings("Duplicates")
    public final JSONObject setDefaultWallet(boolean isDefWallet) throws InterruptedException, JSONException {
        JSONObject jsonData = new JSONObject();

        jsonData.put(XJsonTagKt.getXKFunctionName(), "setDefaultWallet");
        jsonData.put(XJsonTagKt.getXKModule(), "wallet.UserJSON");

        // The boolean is turned into a string with toS before it is sent.
        jsonData.put("defaultWallet", ExtensionsKt.toS(isDefWallet));

        return XJson.Companion.post(jsonData);
    }

    /**
     * @param isDefault setter for st-wallet  for other
     * @param phoneNumber phoneNumber for other account
     * @return response
     * @throws InterruptedException
     * @throws JSONException
     */
    @SuppressWarnings("Duplicates")
    public final JSONObject setDefaultWalletForOtherCustomer(boolean isDefault, @NonNull String phoneNumber) throws InterruptedException, JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(XJsonTagKt.getXKFunctionName(), "setDefaultWalletForOtherCustomer");
        jsonData.put(XJsonTagKt.getXKModule(), "admin.EntityJSON");

        // Uses the same string conversion as setDefaultWallet; the phone number selects the other
        // customer's account.
        jsonData.put("defaultWallet", ExtensionsKt.toS(isDefault));
        jsonData.put(XJsonTagKt.getXKPhoneNumber(), phoneNumber);

        return XJson.Companion.post(jsonData);
    }

    /**
     * The array is stored by reference, so the caller should not change it afterwards.
     */
    public final void setCurrentFunction(@NonNull String[] function) {
        currentFunction = function;
    }

    public final void setCurrentTitle(@NonNull String title) {
        currentTitle = title;
    }

    public final void setJobJson(@NonNull Job job) {
        // Only this field changes; ioScope keeps the job it was built with.
        jobJson = job;
    }

    public final void setListMenu(List<XMenu> list) {
        this.listMenu = list;
    }

    public final void setMCircleMenu(@NonNull List<XRecircleRecyclerAdapter.SemiCircleMenu> list) {
        // Replaces the list reference; lists returned earlier by getMCircleMenu no longer reflect
        // this model.
        mCircleMenu = list;
    }

    public final void setMyMwalletMenuList(List<XMySpaceMenu> list) {
        myMwalletMenuList = list;
    }

    public final void setMySpaceMenuList(List<XMySpaceMenu> list) {
        mySpaceMenuList = list;
    }

    public final void setWalletReminder(boolean walletReminder) {
        this.walletReminder = walletReminder;
    }

    /**
     * Both hasSuspendedAccount and the default-wallet checks read this profile; null makes them
     * return false.
     */
    public final void setXUserLogin(@Nullable XProfile profile) {
        xUserLogin = profile;
    }

    /**
     * @property mUserData response used to build the HomeManager
     */
    public static final class Factory extends ViewModelProvider.NewInstanceFactory {
        /**
         * The same response is handed to every HomeManager this factory creates.
         */
        private final JSONObject mUserData;

        public Factory(JSONObject userData) {
            this.mUserData = userData;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and a HomeManager is always returned; the unchecked cast means
            // requesting any other class fails with ClassCastException where the result is used.
            return (T) (new HomeManager(mUserData));
        }
    }
}
