/*
 * Holds the dashboard state for the logged-in profile taken from GlobalVariables.profile. It
 * builds JSON requests for paged transaction history, refusing a transfer and archiving a
 * transaction, and passes each to XJson.post. Its getters read fields off xUserLogin, and several
 * use !!, which throws NullPointerException when the profile or that field is null. ioScope runs
 * under jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.toB
import ma.iam.xpi.wallet.lib.internal.common.ACTIVITY_ID
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.model.XProfile
import org.json.JSONObject

class MyDashboardManager : ViewModel() {
    var jobJson = Job()

    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)
    /**
     * Read once when the view model is created, whereas checkDefaultWallet reads
     * GlobalVariables.profile fresh on each call.
     */
    var xUserLogin: XProfile? = GlobalVariables.profile
    var pageNumber:Int = 0
    var activityList: MutableList<XActivity> = ArrayList()
    var phoneNumber = ""

    fun getTransactionHistory(pageNumber:Int=0,pageSize:Int=10) : JSONObject {
        val d = JSONObject()
        d.put(XKFunctionName,"getTransactionHistory")
        d.put(XKModule,"display.EntityJSON")
        d.put("pageNumber",pageNumber)
        d.put("pageSize",pageSize)
        return XJson.post(d)
    }

    fun refuseTransfer(accountActivityId:String): JSONObject {
        val d= JSONObject()
        d.put(XKFunctionName,"refusTransfer")
        d.put(XKModule,"transaction.TransactionJSON")
        d.put(ACTIVITY_ID,accountActivityId)
        return XJson.post(d)
    }

    fun archiveTransaction(accountActivityId:String): JSONObject {
        val d= JSONObject()
        d.put(XKFunctionName,"archive")
        d.put(XKModule,"transaction.TransactionJSON")
        d.put(ACTIVITY_ID,accountActivityId)
        return XJson.post(d)
    }

    fun hasRecharge() : Boolean {
        // True only when the customer's entityType string equals "56" or "57"; a null profile,
        // entity or customer yields false.
        return xUserLogin?.entity?.customer?.entityType == "56"  ||  xUserLogin?.entity?.customer?.entityType == "57"
    }

    fun getWalletNumber() : String {
        // Takes the first card, so it throws when the profile, entity or card array is null or the
        // array is empty.
        return xUserLogin?.entity?.cardsArray!![0].cardNumber
    }

    /**
     * A null profile or first name becomes the string "null" rather than an exception.
     */
    fun getCustomerName() : String = xUserLogin?.firstName.toString()

    fun getCustomerPhoneNumber() : String = xUserLogin?.userName!!

    fun getPhoneService() = xUserLogin?.entity?.CRC

    fun getTotalBalance() : String = xUserLogin?.entity?.totalBalance!!

    fun getPlafond() : Float? {
        val entityPlafond = xUserLogin?.entityPlafond
        // The null/blank check smart-casts entityPlafond for the division; a balance of "50" with
        // a plafond of "200" gives 0.25. Non-numeric text throws NumberFormatException.
        return if(entityPlafond.isNullOrBlank())
            null
        else{
            getTotalBalance().toFloat() / entityPlafond.toFloat()
        }
    }

    /**
     * True only when the checkDefaultWallet flag is true and the first card's defaultWallet,
     * converted by toB, is false.
     */
    fun checkDefaultWallet () = GlobalVariables.profile?.checkDefaultWallet != null && GlobalVariables.profile?.checkDefaultWallet!!  && !GlobalVariables.profile?.entity?.cardsArray!![0].defaultWallet.toB()

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }

}
