/*
 * Builds JSON requests for two backend calls, one creating a user request and one fetching the
 * user profiles eligible for the current user, and returns whatever XJson.post gives back for
 * each. loadProfile then fills profileList from an array of profile objects, keyed by display
 * wording. ioScope runs on the IO dispatcher under jobJson, which onCleared cancels.
 */
package ma.iam.xpi.wallet.ui.menu.createrequestuser

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.internal.common.BIRTHDATE
import ma.iam.xpi.wallet.lib.internal.common.EMAIL
import ma.iam.xpi.wallet.lib.internal.common.FIRSTNAME
import ma.iam.xpi.wallet.lib.internal.common.LASTNAME
import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XUsername
import org.json.JSONArray
import org.json.JSONObject

class CreateRequestUserManager : ViewModel() {
    /**
     * Parent job of ioScope; cancelling it in onCleared also cancels every coroutine launched in
     * that scope.
     */
    var jobJson = Job()

    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)
    val profileList = HashMap<String, String>()

    fun addUserRequest(username:String,lastname:String,firstname:String,address:String,idnumber:String,datebirth:String,email:String, userProfile:String): JSONObject {
        val d= JSONObject()
        d.put(XKFunctionName,"adduserRequest")
        d.put(XKModule,"wallet.UserJSON")
        d.put(LASTNAME,lastname)
        d.put(FIRSTNAME,firstname)
        d.put("adress",address)
        d.put("idNumber",idnumber)
        d.put(EMAIL,email)
        // The raw birth date string is reformatted through XDate before it is sent, so it must be
        // in a form XDate can parse.
        d.put(BIRTHDATE,XDate(datebirth).getFormattedDate())
        d.put(XUsername, username)
        d.put("userProfile",userProfile)
        return XJson.post(d)
    }

    fun getUserProfilesElligibleForCurrentUser()  : JSONObject {
        val d= JSONObject()
        d.put(XKFunctionName,"getUserProfilesElligibleForCurrentUser")
        d.put(XKModule,"display.EntityJSON")
        return XJson.post(d)
    }

    /**
     * Maps each profile's "wording" to its "userprofileId"; a repeated wording overwrites the
     * earlier id, and the map is never cleared, so repeated calls accumulate entries. A non-object
     * element throws ClassCastException, and a missing key throws JSONException.
     */
    fun loadProfile(levelsJSON : JSONArray) {
        for (i in 0 until levelsJSON.length()) {
            val levelObject = levelsJSON.get(i) as JSONObject
            val profileName = levelObject.getString("wording")
            val profileId = levelObject.getString("userprofileId")
            profileList[profileName] = profileId
        }
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }

}
