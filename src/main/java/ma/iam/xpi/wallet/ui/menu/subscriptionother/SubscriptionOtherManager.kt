/*
 * Holds the state for converting a client into a merchant and builds each server request as a
 * JSONObject, returning whatever XJson.post gives back. A caller fills phoneNumber, calls
 * getAuthCode to have a code sent to that number, fills authCode, then calls sendAuthCode to
 * verify it, and finally calls subscription with the customer details. accountList is filled
 * separately from a JSON array of accounts. ioScope runs on the IO dispatcher under jobJson, which
 * onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.subscriptionother

import android.arch.lifecycle.ViewModel

import com.google.gson.Gson

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.AUTH_CODE
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKCurrentPhoneNumber
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKLoginMethod
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XKPhoneNumber
import ma.iam.xpi.wallet.lib.internal.common.XKType
import ma.iam.xpi.wallet.model.XCustomer
import ma.iam.xpi.wallet.model.XUserLogin

import org.json.JSONArray
import org.json.JSONObject

class SubscriptionOtherManager : ViewModel() {

    var xUserLogin1: XUserLogin? = null
    /**
     * Parent job of ioScope, so cancelling it in onCleared also cancels every coroutine launched
     * in that scope.
     */
    private val jobJson: CompletableJob = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)

    /**
     * Keyed by wording, so two accounts with the same wording keep only the last id read.
     */
    val accountList = hashMapOf<String, String>()//<wording, entityProfileId>
    var phoneNumber: String = ""
    var authCode: String = ""

    /**
     * Adds to accountList without clearing it first; an element that is not a JSONObject throws
     * ClassCastException, and a missing key throws JSONException.
     */
    fun loadAccounts(accountsJSON: JSONArray) {
        val length = accountsJSON.length()
        for (i in 0 until length) {
            val jsonObject = accountsJSON.get(i) as JSONObject
            accountList[jsonObject.getString("WORDING")] = jsonObject.getString("entityprofileID")
        }
    }

    /**
     * Asks the server function "sendAuthCode" to send a code to phoneNumber, so phoneNumber must
     * be set before this call.
     */
    fun getAuthCode(): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "sendAuthCode")
        json.put(XKModule, "admin.ClientOperationJSON")
        json.put(XKPhoneNumber, phoneNumber)
        json.put(XKType, "")
        return XJson.post(json)
    }

    /**
     * Calls the server function "verifyAuthCode" with authCode, sending the logged-in number as
     * the current number and phoneNumber as the target.
     */
    fun sendAuthCode(): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "verifyAuthCode")
        json.put(XKModule, "admin.ClientOperationJSON")
        json.put(XKType, "")
        json.put(XKCurrentPhoneNumber, GlobalVariables.loggedPhoneNumber)
        json.put(XKPhoneNumber, phoneNumber)
        json.put(AUTH_CODE, authCode)
        return XJson.post(json)
    }

    /**
     * The target number is read from customer.mobilePhone, not from the phoneNumber field.
     */
    fun subscription(customer: XCustomer, address: String): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "changeClientToMerchant")
        json.put(XKModule, "mobileWallet.admin.PublicUserJSON")
        json.put(XKLoginMethod, "classical")
        json.put(XKCurrentPhoneNumber, GlobalVariables.loggedPhoneNumber)
        json.put(XKPhoneNumber, customer.mobilePhone)
        // The customer is serialized to a JSON string by Gson and then parsed back into an object, so
        // it nests as an object rather than a string.
        json.put("customer", JSONObject(Gson().toJson(customer)))
        // The address goes beside the customer, in the address object's line1.
        json.put("address", JSONObject().put("line1", address))
        return XJson.post(json)
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }

}
