/*
 * Builds the server requests for changing a user's level and keeps the levels the server returns.
 * getProfileInfo and sendNewLevel each fill a JSONObject with a function name, a module and
 * parameters, then return the XJson.post reply unparsed. loadLevels turns a returned array into
 * levelList. ioScope runs on the IO dispatcher under jobJson, so onCleared cancels anything
 * launched in it.
 */
package ma.iam.xpi.wallet.ui.menu.changelevel

import android.arch.lifecycle.ViewModel

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XKPhoneNumber
import ma.iam.xpi.wallet.model.XUserLogin

import org.json.JSONArray
import org.json.JSONObject

class ChangeLevelManager : ViewModel() {
        var xUserLogin1: XUserLogin? = null
        var jobJson: Job = Job()
        val ioScope = CoroutineScope(Dispatchers.IO.plus(jobJson))
        val levelList = hashMapOf<String,String>()

        fun getProfileInfo(phoneNumber:String) :JSONObject {
            val requestParameters = JSONObject()
            requestParameters.put(XKFunctionName, "loadSupEntitiesProfile")
            requestParameters.put(XKModule, "display.EntityJSON")
            requestParameters.put(XKPhoneNumber, phoneNumber)
            val response = XJson.post(requestParameters)
            return response
        }

        /**
         * Maps each element's "wording" to its "entityProfileId". A repeated wording keeps the
         * last id, and an empty array gives the range 0..-1, so nothing runs. The map is never
         * cleared here, so entries from earlier calls remain.
         */
        fun loadLevels(levelsJSON: JSONArray){
            for( i in 0..levelsJSON.length()-1){
                val level = levelsJSON.get(i) as JSONObject
                val  name = level.getString("wording")
                val  value = level.getString("entityProfileId")
                levelList[name] = value
            }
        }

        fun sendNewLevel(): JSONObject {
            val requestParameters = JSONObject()
            requestParameters.put(XKFunctionName, "changeAccessLevel")
            requestParameters.put(XKModule, "admin.EntityJSON")
            // Gson serializes xUserLogin1 so that only its "customer" and "address" objects are
            // copied into the request. If either is absent, getJSONObject throws JSONException.
            val userJson = JSONObject(Gson().toJson(xUserLogin1))
            requestParameters.put("customer", userJson.getJSONObject("customer"))
            requestParameters.put("address", userJson.getJSONObject("address"))
            val response = XJson.post(requestParameters)
            return response
        }

        override fun onCleared() {
            super.onCleared()
            jobJson.cancel()
        }

}
