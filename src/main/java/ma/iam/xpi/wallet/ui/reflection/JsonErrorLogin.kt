/*
 * Runs login follow-up actions chosen by name. auth stores the credentials, and executeMethod then
 * finds matching methods by reflection and invokes them. These either force a logout on the server
 * or open the PIN change screen. State lives in the companion because each call runs on a new
 * instance, so auth must come first.
 */
package ma.iam.xpi.wallet.ui.reflection

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.content.Intent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKLoginMethod
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XKPassword
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.common.XUsername
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.admin.resetpinchange.ResetPinChangeViewController

import org.json.JSONObject

class JsonErrorLogin {

    companion object {
        val liveDataResponse = MutableLiveData<String>()
        var hasRemember: Boolean = false
        /**
         * Reading login or password before auth has set them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var login: String
        lateinit var password: String
    }

    fun loadForceLogout(activity: Activity) {
        XLog.info("-----loadForceLogout-------")
        val jsonResponse = forceLogout()
        // The code 000 counts as success. Any other value shows ERROR and ERROR_DESC in an alert,
        // and a missing ERROR key throws JSONException.
        if (jsonResponse.getString("ERROR") == "000"){
            // Uses postValue because executeMethod runs this on a Dispatchers.Default thread, off
            // the main thread.
            liveDataResponse.postValue(jsonResponse.toString())
        }else{
            XUIAlert(activity).displayError(jsonResponse.getString("ERROR"),jsonResponse.getString("ERROR_DESC"))
        }

    }


    fun loadChangePasswordInterface(activity: Activity){
        GlobalVariables.loggedPhoneNumber = login
        val loadActivityChange = Intent(activity, ResetPinChangeViewController::class.java)
        loadActivityChange.putExtra("pin", password);
        loadActivityChange.putExtra("remember", hasRemember);
        activity.startActivity(loadActivityChange)
    }

    fun auth(mLogin: String, mPassword: String, hasRemember: Boolean = false): JsonErrorLogin {
        login = mLogin
        password = mPassword
        // Qualified because the parameter shadows the companion field of the same name.
        JsonErrorLogin.hasRemember = hasRemember
        return this
    }

    // Invokes, on a fresh instance, every declared method whose name matches fun1, passing the activity
    suspend fun executeMethod(activity: Activity?, fun1: String?) {
        val thisClass = JsonErrorLogin::class.java
        for (i in thisClass.declaredMethods.indices) {
            val am = thisClass.declaredMethods[i]
            if (fun1 == am.name) {
                try {
                    withContext(Dispatchers.Default) {
                       // Exactly one argument is passed, so only methods taking a single Activity
                       // can succeed. A name matching some other method, or a failure inside the
                       // called method, lands in the catch below. Every overload with a matching
                       // name is tried.
                       thisClass.declaredMethods[i].invoke(thisClass.newInstance(), activity )
                    }

                } catch (e: Exception) {
                    XLog.error("The Method :[" + e.fillInStackTrace() + "] is not defined ")

                    XLog.error("The Method :[" + fun1 + "] is not defined ")
                }

            }
        }
    }

    fun forceLogout(): JSONObject{
        XLog.info("-----forceLogin-------")
        val forceLoginMethodJson = JSONObject()
        forceLoginMethodJson.put(XKFunctionName, "forceLogout")
        forceLoginMethodJson.put(XKModule, "publicPackage.PublicUserJSON")

        forceLoginMethodJson.put(XKLoginMethod, "classical")
        forceLoginMethodJson.put(XUsername, login)
        // Read from the companion, so auth must have set them first.
        forceLoginMethodJson.put(XKPassword, password)

        return XJson.post(forceLoginMethodJson)
    }

}
