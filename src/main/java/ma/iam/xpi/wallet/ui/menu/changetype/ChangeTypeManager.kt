/*
 * Prepares the requests for turning a client into a merchant: fetching customer info, fetching the
 * profiles the customer may be upgraded to, and posting the change built from xProfile. Each
 * method fills a JSONObject with a function name, a module and parameters, and returns the
 * XJson.post reply as it is. loadProfile fills profileList from a returned profile array.
 * onCleared cancels jobJson, which is the parent of any work launched in ioScope.
 */
package ma.iam.xpi.wallet.ui.menu.changetype

import android.arch.lifecycle.ViewModel

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XKPhoneNumber
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.model.XUserLogin

import org.json.JSONArray
import org.json.JSONObject

class ChangeTypeManager : ViewModel() {

    var xProfile: XUserLogin? = null
    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO.plus(jobJson))
    val profileList = hashMapOf<String,String>()


    fun changeClientToMerchant():JSONObject {
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "changeClientToMerchant")
        requestParameters.put(XKModule, "admin.ClientOperationJSON")
        // Only the "customer" and "address" objects of the serialized xProfile are sent. If one is
        // missing, getJSONObject throws JSONException before anything is posted.
        val userJson = JSONObject(Gson().toJson(xProfile))
        requestParameters.put("customer", userJson.getJSONObject("customer"))
        requestParameters.put("address", userJson.getJSONObject("address"))

        val response = XJson.post(requestParameters)
        return response
    }



    fun getCustomerInfo(phoneNumber:String) :JSONObject {
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "getUserInfo")
        requestParameters.put(XKModule, "display.EntityJSON")
        requestParameters.put(CUSTOMER_NUMBER, phoneNumber)
        val response = XJson.post(requestParameters)
        return response
    }

    fun getElligibleProfileListForUpGrade(phoneNumber:String):JSONObject{
        val requestParameters = JSONObject()
        requestParameters.put(XKFunctionName, "getElligibleProfileListForUpGrade")
        requestParameters.put(XKModule, "display.EntityJSON")
        // Two numbers go out: the logged-in user's number from GlobalVariables under
        // XKPhoneNumber, and the target customer's number under CUSTOMER_NUMBER.
        requestParameters.put(XKPhoneNumber, (GlobalVariables.loggedPhoneNumber))
        requestParameters.put(CUSTOMER_NUMBER, phoneNumber)
        requestParameters.put("entityType", "57")

        val response = XJson.post(requestParameters)
        return response
    }

    /**
     * Keys are the wording labels and values are the profile ids. The map is not cleared first, so
     * entries from earlier calls stay, and a duplicate wording keeps the last id it sees.
     */
    fun loadProfile(levelsJSON: JSONArray){
        for( i in 0..levelsJSON.length()-1){
            val level = levelsJSON.get(i) as JSONObject
            val  name = level.getString("wording")
            val  value = level.getString("entityProfileId")
            profileList[name] = value
        }

    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
