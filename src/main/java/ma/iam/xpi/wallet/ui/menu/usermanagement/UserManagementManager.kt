/*
 * Request builder for the user-management screen. getEntityUser fetches the entity's users, and
 * suspendUser, reactivateUser and resetPassword each post one admin.UserJSON call for a username
 * through userAction. userList keeps the parsed list between calls, and isAgentPrincipal compares
 * the logged-in entity id with one fixed value. Every post blocks until XJson replies.
 */
package ma.iam.xpi.wallet.ui.menu.usermanagement

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.lib.internal.common.XUsername
import ma.iam.xpi.wallet.ui.menu.usermanagement.adapter.UserRecyclerAdapter

import org.json.JSONObject

/**
 * Holds the entity's user list and builds the suspend, reactivate and password-reset requests;
 * requests run through ioScope, which shares jobJson's lifetime.
 */
class UserManagementManager : ViewModel() {
    var jobJson: Job = Job()
    val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + jobJson)

    /**
     * Starts empty and is replaced whole; nothing here appends to it.
     */
    var userList: List<UserRecyclerAdapter.XProfile> = ArrayList()

    /**
     * Same rule as UserDetailManager, applied to the logged-in profile.
     */
    fun isAgentPrincipal(): Boolean {
        // A null profile gives false, since null never equals the string; the id is compared as
        // text.
        return GlobalVariables.profile?.entityId == "2018100818175801391"
    }

    /**
     * Blocking request for the users of the logged-in entity ("subUsers"); call it from ioScope.
     */
    fun getEntityUser(): JSONObject {
        val parameters = JSONObject()
        parameters.put(XKFunctionName, "getEntityUser")
        parameters.put(XKModule, "display.EntityJSON")
        return XJson.post(parameters)
    }

    /**
     * Each action returns the server's reply unchecked; the caller reads its error code.
     */
    fun suspendUser(userName: String): JSONObject = userAction("suspendUser", userName)

    fun reactivateUser(userName: String): JSONObject = userAction("reactivateUser", userName)

    fun resetPassword(userName: String): JSONObject = userAction("resetPassword", userName)

    // The three user actions send the same payload and differ only in the function name.
    private fun userAction(functionName: String, userName: String): JSONObject {
        val parameters = JSONObject()
        parameters.put(XKFunctionName, functionName)
        parameters.put(XKModule, "admin.UserJSON")
        // Only the username identifies the target; no entity or other id is sent.
        parameters.put(XUsername, userName)
        return XJson.post(parameters)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job stops any request still running in ioScope.
        jobJson.cancel()
    }
}
