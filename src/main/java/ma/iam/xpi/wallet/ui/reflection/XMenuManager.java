/*
 * Issues the menu's server requests and exposes an IO coroutine scope and an exception handler for
 * callers to launch them with. getLevels and logout each build a JSON request with a function
 * name, a module, the "classical" login method and the logged-in phone number, then return the
 * reply XJson posts back. getAccounts sends nothing.
 */
package ma.iam.xpi.wallet.ui.reflection;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables;
import ma.iam.xpi.wallet.lib.internal.common.XJson;
import ma.iam.xpi.wallet.lib.internal.common.XJsonTagKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OUR MANAGER FOR THE MENU REQUESTS
 */
public final class XMenuManager {

    // VARS
    private final Job jobJson = JobKt.Job(null);
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    /**
     * Keyed by CoroutineExceptionHandler.Key, so adding it to a launch context, for example
     * ioScope's context plus handler, sends uncaught failures to its print.
     */
    private final CoroutineExceptionHandler handler = new XMenuExceptionHandler(CoroutineExceptionHandler.Key);

    // CODE
    /**
     * RETURNS AN EMPTY OBJECT, NO ACCOUNTS ARE LOADED HERE
     */
    public final JSONObject getAccounts() {
        // A new empty object on each call, so callers get no keys rather than null.
        return new JSONObject();
    }

    /**
     * FUNCTION TO RETRIEVE ALL OF OUR LEVELS
     * @return - JSONObject FROM SERVER
     */
    public final JSONObject getLevels() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "loadSupEntitiesProfile");
        json.put(XJsonTagKt.getXKModule(), "admin.ClientOperationJSON");
        json.put(XJsonTagKt.getXKLoginMethod(), "classical");
        // Read at call time, so the request carries whichever number is logged in when getLevels
        // runs.
        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        return XJson.Companion.post(json);
    }

    /**
     * FUNCTION TO LOG-OUT THE CURRENT USER
     */
    public final JSONObject logout() throws InterruptedException, JSONException {
        JSONObject json = new JSONObject();
        json.put(XJsonTagKt.getXKFunctionName(), "logOut");
        json.put(XJsonTagKt.getXKModule(), "publicPackage.PublicUserJSON");
        json.put(XJsonTagKt.getXKLoginMethod(), "classical");
        json.put(XJsonTagKt.getXKPhoneNumber(), GlobalVariables.INSTANCE.getLoggedPhoneNumber());
        return XJson.Companion.post(json);
    }

    // ACCESSORS
    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final CoroutineExceptionHandler getHandler() {
        return this.handler;
    }
}
