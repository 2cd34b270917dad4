/*
 * Maps menu actions to screens of the wallet app. Each public method either shows a fragment in
 * the activity's content frame, starts another activity, or ends the session. A caller holding
 * only a method name goes through executeMethod, which finds the method by reflection and calls it
 * on a new XMenuReflection with the activity as its sole argument. Every fragment path goes
 * through showFragment, which fills in missing arguments from the activity's intent extras, hands
 * the fragment to XFragmentHelper and records it in the shared currentFragment. The logout paths
 * run XMenuManager.logout in its IO scope and switch to the main dispatcher for loader and
 * navigation work.
 */
package ma.iam.xpi.wallet.ui.reflection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import ma.iam.xpi.wallet.lib.internal.ui.XFragmentHelper

import java.lang.reflect.Method
import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.main.MyApplication
import ma.iam.xpi.wallet.ui.admin.identitycard.IdentityCardViewController
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController
import ma.iam.xpi.wallet.ui.menu.accountmanagment.AccountManagementViewController
import ma.iam.xpi.wallet.ui.menu.activities.ActivitiesViewController
import ma.iam.xpi.wallet.ui.menu.aidfaq.FaqViewController
import ma.iam.xpi.wallet.ui.menu.beneficiarymanagement.BeneficiaryListingViewController
import ma.iam.xpi.wallet.ui.menu.cashin.CashInViewController
import ma.iam.xpi.wallet.ui.menu.cashinbycard.CashInByCardViewController
import ma.iam.xpi.wallet.ui.menu.cashout.CashOutViewController
import ma.iam.xpi.wallet.ui.menu.cashoutGab.CashOutGabViewController
import ma.iam.xpi.wallet.ui.menu.closeaccount.CloseAccountViewController
import ma.iam.xpi.wallet.ui.menu.confirmtransaction.ConfirmTransactionViewController
import ma.iam.xpi.wallet.ui.menu.createentity.CreateEntityViewcontroller
import ma.iam.xpi.wallet.ui.menu.createrequestuser.CreateRequestUserViewController
import ma.iam.xpi.wallet.ui.menu.credit.CreditViewController
import ma.iam.xpi.wallet.ui.menu.dashboard.MyDashboardViewController
import ma.iam.xpi.wallet.ui.menu.debit.DebitViewController
import ma.iam.xpi.wallet.ui.menu.demandusers.DemandUsersViewController
import ma.iam.xpi.wallet.ui.menu.editentity.EditEntityViewController
import ma.iam.xpi.wallet.ui.menu.editprofileother.EditProfileOtherViewController
import ma.iam.xpi.wallet.ui.menu.listentity.EntitiesViewController
import ma.iam.xpi.wallet.ui.menu.myndopposition.MyNDOppositionViewController
import ma.iam.xpi.wallet.ui.menu.myprofile.MyProfileViewController
import ma.iam.xpi.wallet.ui.menu.myspace.MySpaceViewController
import ma.iam.xpi.wallet.ui.menu.ndchange.NDChangeViewController
import ma.iam.xpi.wallet.ui.menu.ndopposition.NDOppositionViewController
import ma.iam.xpi.wallet.ui.menu.offers.OffersViewController
import ma.iam.xpi.wallet.ui.menu.payb2b.PayB2BViewController
import ma.iam.xpi.wallet.ui.menu.payb2bpull.PayB2BPullViewController
import ma.iam.xpi.wallet.ui.menu.paybill.BillerViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.BillerOthersViewController
import ma.iam.xpi.wallet.ui.menu.payfournisseurprestation.PayFournisseurViewController
import ma.iam.xpi.wallet.ui.menu.paymerchantpull.PayMerchantPullViewController
import ma.iam.xpi.wallet.ui.menu.paymerchantpush.PayMerchantPushViewController
import ma.iam.xpi.wallet.ui.menu.pinchange.PinChangeViewController
import ma.iam.xpi.wallet.ui.menu.pinreset.PinResetViewController
import ma.iam.xpi.wallet.ui.menu.qrcode.QRCodeViewController
import ma.iam.xpi.wallet.ui.menu.reactiveaccount.ReactiveAccountViewController
import ma.iam.xpi.wallet.ui.menu.recharge.RechargeViewController
import ma.iam.xpi.wallet.ui.menu.rechargeother.RechargeOtherViewController
import ma.iam.xpi.wallet.ui.menu.solde.BalanceViewController
import ma.iam.xpi.wallet.ui.menu.subscriptionother.SubscriptionOtherViewController
import ma.iam.xpi.wallet.ui.menu.transactionhistory.TransactionHistoryViewController
import ma.iam.xpi.wallet.ui.menu.transferbyrib.TransferByRIBViewController
import ma.iam.xpi.wallet.ui.menu.transferinter.TransferInterAccountViewController
import ma.iam.xpi.wallet.ui.menu.transferto.TransferToViewController
import ma.iam.xpi.wallet.ui.menu.usermanagement.UserManagementViewController
import ma.iam.xpi.wallet.ui.splash.SplashViewController

/**
 * Holds no instance state, so the throwaway instances made by executeMethod behave like any other.
 * The only shared state lives in the companion.
 */
class XMenuReflection {

    companion object {
        /**
         * Last fragment passed to showFragment, shared by all instances. As a lateinit, reading it
         * before the first showFragment call throws UninitializedPropertyAccessException.
         */
        lateinit var currentFragment: Fragment
    }

    /**
     * Ends the session on the device by clearing the cookies held by XJson. It then starts the
     * login screen with NEW_TASK and CLEAR_TASK, so the previous task's screens are discarded, and
     * finishes the calling activity. A null activity makes the whole call do nothing, including
     * the cookie clearing.
     */
    private fun logout(activity: Activity?) {
        if (activity != null) {
            XJson.cookieJar.clear()
            val i = Intent(MyApplication.getAppContext(), LoginViewController::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(i)
            activity.finish()
        }
    }

    /**
     * With the defaults, the fragment goes on the back stack without replacing the current one;
     * some callers pass replaceCurrent = true. The activity must be a FragmentActivity, or the
     * cast below throws ClassCastException.
     */
    private fun showFragment(activity: Activity, fregment: Fragment, replaceCurrent: Boolean = false, addToBackStack: Boolean = true) {
        // Intent extras are used only when the fragment carries no arguments yet. A bundle set by
        // the caller, as in rechargeRapid, is kept as is and not merged with the extras.
        if (fregment.arguments == null) {
            fregment.arguments = activity.intent.extras
        }

        XFragmentHelper().setFragment(
                (activity as FragmentActivity).supportFragmentManager,
                fregment,
                R.id.contentFrame,
                replaceCurrent,
                addToBackStack,
                activity
        )
        // Assigned only after setFragment returns, so an exception there leaves the previous value
        // in place.
        currentFragment = fregment
    }


    // Invokes the menu action whose method name matches, on a fresh instance
    fun executeMethod(activity: Activity, functionName: String) {
        // Scans every declared method, private ones included, and does not stop at the first
        // match, so each method with that name is tried in turn. The call passes exactly one
        // argument, the activity. A name that matches nothing does nothing and logs nothing.
        var i = 0
        while (i < XMenuReflection::class.java.declaredMethods.size) {
            val method: Method = XMenuReflection::class.java.declaredMethods[i]
            if (functionName == method.name) {
                // Any exception from creating the instance, from an argument mismatch or from the
                // called method itself is caught here and logged, never rethrown. newInstance
                // relies on XMenuReflection's no-argument constructor.
                try {
                    val tParams = arrayOf(activity)
                    XMenuReflection::class.java.declaredMethods[i]
                            .invoke(XMenuReflection::class.java.newInstance(), *Arrays.copyOf(tParams, tParams.size))
                } catch (e: Exception) {
                    XLog.error("The Method :[" + e.fillInStackTrace() + "] is not defined ")
                    XLog.error("The Method :[" + functionName + "] is not defined ")
                }
            }
            i++
        }
    }

    fun showDashboard(activity: Activity, replaceCurrent: Boolean = false, addToBackStack: Boolean = true) {

        // The dashboard sets the end-page flag before showing its fragment, whereas showMySpace
        // clears it only after showing its own.
        XFragmentHelper.setEndPageByActivity(true)

        showFragment(activity, MyDashboardViewController.newInstance(), replaceCurrent, addToBackStack)
    }

    /**
     * Unlike most actions here, replaceCurrent defaults to true.
     */
    fun showMySpace(activity: Activity, replaceCurrent: Boolean = true, addToBackStack: Boolean = true) {
        showFragment(activity, MySpaceViewController.newInstance(), replaceCurrent, addToBackStack)

        XFragmentHelper.setEndPageByActivity(false)
    }

    fun showProfile(activity: Activity) {
        showFragment(activity, MyProfileViewController.newInstance())
    }

    fun showLogout(activity: Activity) {
        val alert = XUIAlert(activity)
        // Everything below runs inside the confirmation callback handed to XUIAlert.
        alert.displayConfirmationAlert(activity.getString(R.string.msg_confirm_logout)) {

            val manager = XMenuManager()
            val loader = XLoader(activity)
            // The loader is started on the main dispatcher because it works with views.
            // manager.logout runs in the context of ioScope combined with manager.handler.
            manager.ioScope.launch(manager.handler) {

                withContext(Dispatchers.Main) {
                    loader.initOverlay()
                    loader.start(true)
                }

                // Both branches below do the same thing: they end the loader and run the local
                // logout. The session is therefore closed on this device whatever the ERROR field
                // holds.
                val res = manager.logout()
                if (res.getString("ERROR") == "000") {

                    withContext(Dispatchers.Main) {
                        loader.end()
                        logout(activity)
                    }
                } else {

                    withContext(Dispatchers.Main) {
                        loader.end()
                        logout(activity)
                    }
                }
            }
        }
    }

    fun cashIn(activity: Activity) {
        showFragment(activity, CashInViewController.newInstance())
    }

    fun cashInViaCard(activity: Activity) {
        showFragment(activity, CashInByCardViewController.newInstance())
    }

    fun cashOut(activity: Activity) {
        showFragment(activity, CashOutViewController.newInstance())
    }

    fun cashOutGab(activity: Activity) {
        showFragment(activity, CashOutGabViewController.newInstance())
    }

    fun paymentB2bPull(activity: Activity) {
        showFragment(activity, PayB2BPullViewController.newInstance())
    }

    fun paymentB2bPush(activity: Activity) {
        showFragment(activity, PayB2BViewController.newInstance())
    }

    fun paymentFacture(activity: Activity) {
        showFragment(activity, BillerViewController.newInstance())
    }

    fun paymentFactureOthers(activity: Activity) {
        showFragment(activity, BillerOthersViewController.newInstance())
    }

    fun marchantPaymentPull(activity: Activity) {
        showFragment(activity, PayMerchantPullViewController.newInstance())
    }

    fun marchantPaymentPush(activity: Activity) {
        showFragment(activity, PayMerchantPushViewController.newInstance())
    }

    fun paymentOfSuppliersBenefit(activity: Activity) {
        showFragment(activity, PayFournisseurViewController.newInstance())
    }

    /**
     * page is stored under "type" only if newInstance already attached a bundle. When arguments
     * are null, the safe call skips it, and showFragment then fills the arguments from the intent
     * extras instead. For example, qrCode(activity, 1) yields type = 1 only in the first case.
     */
    fun qrCode(activity: Activity, page: Int = 0) {
        val fragment = QRCodeViewController.newInstance()

        fragment.arguments?.putInt("type", page)

        showFragment(activity, fragment, true)
    }

    fun transfer(activity: Activity) {
        showFragment(activity, TransferToViewController.newInstance())
    }

    fun transferByRib(activity: Activity) {
        showFragment(activity, TransferByRIBViewController.newInstance())
    }

    fun transferInterAccount(activity: Activity) {
        showFragment(activity, TransferInterAccountViewController.newInstance())
    }

    /**
     * Opens the same controller as transferInterAccount, so two menu names lead to one screen.
     */
    fun transferFromTo(activity: Activity) {
        showFragment(activity, TransferInterAccountViewController.newInstance())
    }

    /**
     * Opens ActivitiesViewController in place of the current fragment. showhistorique below
     * instead opens TransactionHistoryViewController on top of it.
     */
    fun historique(activity: Activity) {
        showFragment(activity, ActivitiesViewController.newInstance(), true)
    }

    fun showhistorique(activity: Activity) {
        showFragment(activity, TransactionHistoryViewController.newInstance())
    }

    fun consultationSolde(activity: Activity) {
        showFragment(activity, BalanceViewController.newInstance())
    }

    fun ndChange(activity: Activity) {
        showFragment(activity, NDChangeViewController.newInstance())
    }

    fun oppositionNd(activity: Activity) {
        showFragment(activity, NDOppositionViewController.newInstance())
    }

    fun aidFaq(activity: Activity) {
        showFragment(activity, FaqViewController.newInstance())
    }

    fun pinReset(activity: Activity) {
        showFragment(activity, PinResetViewController.newInstance())
    }

    fun userPassword(activity: Activity) {
        showFragment(activity, PinChangeViewController.newInstance(), true)
    }

    fun oppositionMyNd(activity: Activity) {
        showFragment(activity, MyNDOppositionViewController.newInstance())
    }

    fun closingAccount(activity: Activity) {
        showFragment(activity, CloseAccountViewController.newInstance())
    }


    fun offres(activity: Activity) {
        showFragment(activity, OffersViewController.newInstance())
    }


    fun createEntity(activity: Activity) {
        showFragment(activity, CreateEntityViewcontroller.newInstance())
    }

    fun creditAccount(activity: Activity) {
        showFragment(activity, CreditViewController.newInstance())
    }

    fun debitAccount(activity: Activity) {
        showFragment(activity, DebitViewController.newInstance())
    }

    fun listEntity(activity: Activity) {
        showFragment(activity, EntitiesViewController.newInstance())
    }

    fun recharge(activity: Activity) {
        showFragment(activity, RechargeViewController.newInstance())
    }

    fun rechargeOthers(activity: Activity) {
        showFragment(activity, RechargeOtherViewController.newInstance())
    }

    /**
     * Picks the screen by isPrincipal and passes amount in a fresh Bundle. For example,
     * rechargeRapid(a, false, "50") opens RechargeOtherViewController with amount = "50". Because
     * arguments are now set, showFragment does not copy in the intent extras.
     */
    fun rechargeRapid(activity: Activity, isPrincipal: Boolean = true, amount: String = "") {
        val fragment: Fragment = if (isPrincipal) {
            RechargeViewController.newInstance()
        } else {
            RechargeOtherViewController.newInstance()
        }

        val bundle = Bundle()
        bundle.putString("amount", amount)
        fragment.arguments = bundle

        showFragment(activity, fragment)

    }

    fun subscription(activity: Activity) {
        showFragment(activity, SubscriptionOtherViewController.newInstance())
    }

    /**
     * Opens the same controller as editEntity below.
     */
    fun changeLevel(activity: Activity) {
        showFragment(activity, EditEntityViewController.newInstance())
    }

    fun editEntity(activity: Activity) {
        showFragment(activity, EditEntityViewController.newInstance())
    }

    fun confirmTransaction(activity: Activity) {
        showFragment(activity, ConfirmTransactionViewController.newInstance())
    }

    /**
     * Leaves the fragment flow and opens a separate activity with request code 0, so the result
     * comes back to this activity's onActivityResult.
     */
    fun upgradeLevel2(activity: Activity) {
        activity.startActivityForResult(Intent(activity, IdentityCardViewController::class.java), 0)
    }

    fun reactivationAccount(activity: Activity) {
        showFragment(activity, ReactiveAccountViewController.newInstance())
    }

    // EDIT PROFILE

    fun editProfile(activity: Activity) {
        // Same controller as showEditProfileOther, but this entry replaces the current fragment
        // instead of stacking on it.
        showFragment(activity, EditProfileOtherViewController.newInstance(), true)
    }

    fun showEditProfileOther(activity: Activity) {
        showFragment(activity, EditProfileOtherViewController.newInstance())
    }

    // USER CREATE

    fun showRequestUser(activity: Activity) {
        showFragment(activity, CreateRequestUserViewController.newInstance())
    }

    // DEMAND USERS

    fun showUserRequests(activity: Activity) {
        showFragment(activity, DemandUsersViewController.newInstance())
    }

    // USER MANAGEMENT

    fun showUser(activity: Activity) {
        // This and the two account-related entries below replace the current fragment rather than
        // stacking on it.
        showFragment(activity, UserManagementViewController.newInstance(), true)
    }

    // BENEFICIER MANAGEMENT
    fun showBeneficier(activity: Activity) {
        showFragment(activity, BeneficiaryListingViewController.newInstance(), true)
    }

    // ACCOUNT MANAGEMENT

    fun showAccount(activity: Activity) {
        showFragment(activity, AccountManagementViewController.newInstance(), true)
    }

    /**
     * Sends the server logout first and restarts at the splash screen only when the ERROR field
     * equals "000". On any other value nothing visible happens and the activity stays open. With a
     * null activity the request is still sent, but no screen changes.
     */
    fun restart(activity: Activity?) {
        val manager = XMenuManager()
        val loader = XLoader(activity)

        manager.ioScope.launch(manager.handler) {

            val e = manager.logout()

            if (e.getString("ERROR") == "000") {

                withContext(Dispatchers.Main) {
                    if (activity != null) {
                        activity.startActivity(Intent(MyApplication.getAppContext(), SplashViewController::class.java))
                    }
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Reverses the order used by showLogout: the local logout runs first on the main dispatcher
     * and the server call follows. A null activity skips the local part, but the server call is
     * still made.
     */
    fun showLogoutSession(activity: Activity?) {
        val manager = XMenuManager()
        val loader = XLoader(activity)

        manager.ioScope.launch(manager.handler) {

            withContext(Dispatchers.Main) {
                logout(activity)
            }

            // The server response is not acted upon; the local session is already closed
            val ev = manager.logout()
            ev.getString("ERROR") == "000"
        }
    }
}
