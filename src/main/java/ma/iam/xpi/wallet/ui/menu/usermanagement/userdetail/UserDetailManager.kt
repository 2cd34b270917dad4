/*
 * Builds JSON requests for adding a user, editing a user profile and fetching the profiles the
 * current user may assign, and sends each through XJson.post. The profile being worked on is kept
 * in xProfile, which callers fill before calling addUser or updateUser. loadProfile fills a
 * wording-to-id map of profiles from a response array. Clearing the view model cancels jobJson,
 * and ioScope is built on that job.
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement.userdetail

import android.arch.lifecycle.ViewModel

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.XDate
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.CUSTOMER_NUMBER
import ma.iam.xpi.wallet.ui.menu.usermanagement.adapter.UserRecyclerAdapter

import org.json.JSONArray
import org.json.JSONObject

class UserDetailManager : ViewModel() {
    var jobJson: Job = Job()
    /**
     * Bound to jobJson, so cancelling that job in onCleared also cancels every coroutine launched
     * in this scope.
     */
    val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + jobJson)

    var xProfile: UserRecyclerAdapter.XProfile? = UserRecyclerAdapter.XProfile()
    /**
     * Maps a profile wording to its userprofileId. loadProfile fills it, and nothing here clears
     * it.
     */
    val profileList = HashMap<String, String>()

    fun addUser(): JSONObject {
        val parameters = JSONObject()

        parameters.put(XKFunctionName, "adduser")
        parameters.put(XKModule, "wallet.UserJSON")
        parameters.put("userName", xProfile?.userName)
        parameters.put("phoneNumber", xProfile?.userName)
        parameters.put("lastName", xProfile?.lastName)
        parameters.put("firstName", xProfile?.firstName)
        parameters.put("email", xProfile?.email)
        parameters.put("idNumber", xProfile?.idNumber)
        parameters.put("userProfile", xProfile?.userProfileWording)
        // The !! throws NullPointerException when xProfile or its birthDate is null, so the
        // request is never sent. Unlike updateUser, the date is reformatted through XDate.
        parameters.put("birthDate", XDate(xProfile?.birthDate!!).getFormattedDate())
        parameters.put("adress", xProfile?.adress)

        return XJson.post(parameters)
    }

    fun updateUser(): JSONObject {
        val parameters = JSONObject()

        parameters.put(XKFunctionName, "editUserProfile")
        parameters.put(XKModule, "admin.UserJSON")
        // The user name identifies the customer at the top level, while the profile fields go in
        // the nested customer object below.
        parameters.put(CUSTOMER_NUMBER, xProfile?.userName)


        val customer = JSONObject()
        customer.put("userName", xProfile?.userName)
        customer.put("phoneNumber", xProfile?.userName)
        customer.put("firstName", xProfile?.firstName)
        customer.put("lastName", xProfile?.lastName)
        customer.put("email", xProfile?.email)
        customer.put("idNumber", xProfile?.idNumber)
        customer.put("userProfile", xProfile?.userProfileWording)
        // Sent as stored, without the XDate formatting that addUser applies.
        customer.put("birthDate", xProfile?.birthDate)
        customer.put("adress", xProfile?.adress)

        parameters.put("customer", customer)


        return XJson.post(parameters)
    }



    fun getUserProfilesElligibleForCurrentUser(): JSONObject {
        val parameters = JSONObject()

        parameters.put(XKFunctionName, "getUserProfilesElligibleForCurrentUser")
        parameters.put(XKModule, "display.EntityJSON")
        return XJson.post(parameters)
    }

    fun isAgentPrincipal(): Boolean {
        // True only when entityId equals this exact string. A null xProfile or entityId gives
        // false.
        return xProfile?.entityId == "2018100818175801391"
    }

    fun loadProfile(levelsJSON: JSONArray) {
        for (i in 0 until levelsJSON.length()) {
            // Each element must be a JSONObject, or the cast throws ClassCastException. getString
            // throws JSONException when wording or userprofileId is missing.
            val profile: JSONObject = levelsJSON.get(i) as JSONObject

            val userProfileWording = profile.getString("wording");
            val userProfileId = profile.getString("userprofileId");
            // A repeated wording overwrites the earlier id: for [{wording A, id 1}, {wording A, id
            // 2}] the map ends with A mapped to 2.
            profileList.put(userProfileWording, userProfileId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
