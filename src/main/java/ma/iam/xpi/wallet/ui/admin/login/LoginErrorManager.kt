package ma.iam.xpi.wallet.ui.admin.login

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.ui.admin.resetpinchange.ResetPinChangeViewController

class LoginErrorManager {

    // Looks up a method of this class by name and invokes it with the activity and the manager.
    suspend fun executeMethod(
            activity: LoginViewController,
            manager: LoginManager,
            functionName: String) {

        XLog.info("functionName > $functionName")

        XLog.info("thisClass > ${this::class.java}")

        // Every method whose name equals functionName is invoked on a fresh instance, not on this
        // one. An overload with another signature fails inside the try and is only logged.
        val sClass = this::class.java
        for (i in sClass.declaredMethods.indices){
            XLog.info("functionName size> ${sClass.declaredMethods.size}")
            val errorMethod = sClass.declaredMethods[i]
            if (functionName == errorMethod.name){
                try {
                    // The reflective call runs on Dispatchers.Default, so the target method
                    // may do blocking network work.
                    withContext(Dispatchers.Default){
                        sClass.declaredMethods[i].invoke(sClass.newInstance(), activity, manager)
                    }
                } catch (ex: Exception) {
                    // Any exception lands here, including ones thrown inside the invoked method,
                    // so this log also covers failures of existing methods.
                    XLog.error("The Method :[${ex.fillInStackTrace()}] is not defined ")
                    XLog.error("The Method :[$functionName] is not defined ")
                }
            }
        }
    }



    fun loadChangePasswordInterface(activity: Activity, manager: LoginManager) {
        GlobalVariables.loggedPhoneNumber = manager.mPhoneNumber
        val intent = Intent(activity, ResetPinChangeViewController::class.java)
        // The current PIN is passed on to the reset screen under the "pin" extra.
        intent.putExtra("pin", manager.mPassword)
        activity.startActivity(intent)
    }

    fun loadForceLogout(activity: LoginViewController, manager: LoginManager) {

        XLog.info("-----forceLogin-------")

        val phoneNumber = manager.mPhoneNumber
        val xMpin = manager.mPassword

        // This call is synchronous, which is why this method is run through executeMethod's
        // dispatcher.
        val proxyResponse = manager.forceLogout(phoneNumber, xMpin)
        manager.xResponse = proxyResponse

        XLog.debug("loadForceLogout >>> $proxyResponse")

        if (proxyResponse.getString("ERROR") == "000"){
            manager.ioScope.launch {
                // Navigation is switched to Dispatchers.Main, separate from the one this
                // method runs on.
                withContext(Dispatchers.Main){
                    activity.goToHomeScreen(xMpin, proxyResponse)
                }
            }

        } else {
            // The alert is shown from the current dispatcher, not from the Dispatchers.Main context used for
            // navigation.
            XUIAlert(activity).displayError(
                    proxyResponse.getString("ERROR"
                    ), proxyResponse.getString("ERROR_DESC"))
        }


    }
}
