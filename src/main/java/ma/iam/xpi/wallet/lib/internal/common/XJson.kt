/*
 * Sends JSON requests to the server's jsonManager endpoint and reports each outcome as a
 * JSONObject with ERROR and ERROR_DESC fields. post lets one caller in at a time through a
 * semaphore and starts the asynchronous request in postJsonRequest. It then blocks on a second
 * semaphore until a didFinish callback stores the reply in the shared json field and releases it.
 * postJsonRequest adds device, version, language, salt and token fields to the request, and each
 * reply that carries a salt refreshes csrfPreventionSalt for the next call. The token is read from
 * preferences, or generated and saved when empty, and the cookie jar keeps server cookies between
 * requests.
 */
package ma.iam.xpi.wallet.lib.internal.common

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.isNetworkAvailable
import ma.iam.xpi.wallet.main.MyApplication
import org.json.JSONObject

class XJson {

    interface SessionListener {
        fun onSessionFinished(response: JSONObject)
    }

    companion object {
        /**
         * Holds one permit, so only one post runs at a time; later callers wait in acquire until
         * the current call has its reply.
         */
        private val semaphore = Semaphore(1)
        /**
         * Starts with no permits, so post blocks on it until a completion callback releases one; a
         * callback that fires before post reaches acquire, as in the no-network branch, leaves a
         * permit that acquire then takes at once.
         */
        private val semaphoreAfter = Semaphore(0)

        /**
         * Shared by every client built in getUnsafeOkHttpClient and persisted through shared
         * preferences, so cookies set by the server are sent again on later requests.
         */
        val cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(MyApplication.context.getContext()))

        /**
         * Read once when the companion is initialised; an empty value makes the next request
         * generate and store a new token.
         */
        var token = XDataPreference(MyApplication.context.getContext()).getString(TOKEN,"")
        /**
         * Empty until a reply carries csrfPreventionSalt; each later request sends the latest
         * value in both the URL and the body.
         */
        var csrfPreventionSalt = ""
        /**
         * Last reply handed over by a callback; post reads it after being released.
         */
        var json = JSONObject()
        /**
         * A relogin reply is routed to the session-out path only while this is set.
         */
        var sessionListener : SessionListener? = null

        private fun didFinish(result: JSONObject) {
            json = result
            semaphoreAfter.release()
        }

        private fun didFinishWithError(result: JSONObject) {
            json = result
            semaphoreAfter.release()
        }

        /**
         * The waiting post is released before the listener is told, so the caller's reply does not
         * depend on what the listener does.
         */
        private fun didFinishWithSessionOut(result: JSONObject) {
            json = result
            semaphoreAfter.release()
            sessionListener?.onSessionFinished(result)
        }

        /**
         * Picks 45 characters from the 62 letters and digits with SecureRandom and saves them
         * under TOKEN, so the same token is reused on later launches.
         */
        private fun generateToken() {
            val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            val random = SecureRandom()
            token = (1..45).map { random.nextInt(chars.size).let { chars[it] } }.joinToString("")
            XDataPreference(MyApplication.context.getContext()).putString(TOKEN,token)
        }

        private fun getMessage(key: Int): String {
            return MyApplication.context.getContext()!!.getString(key)
        }

        private fun postJsonRequest(obj: JSONObject,
                                    completionHandler: (JSONObject) -> Unit,
                                    errorCompletionHandler: (JSONObject) -> Unit,
                                    sessionOutCompletionHandler: (JSONObject) -> Unit) {

            // Exception : Network is not available
            if (!MyApplication.context.getContext()!!.isNetworkAvailable()) {
                val errObj = JSONObject()
                errObj.put("ERROR", "")
                errObj.put("ERROR_DESC", getMessage(R.string.msg_101))
                // The error handler runs synchronously here, before post has reached its wait on
                // semaphoreAfter.
                errorCompletionHandler(errObj)
                return
            }


            if (token.isEmpty()) {
                generateToken()
            }

            // The timestamp makes each URL distinct; before any reply has arrived, the salt
            // parameter is empty.
            val urlAdress = GlobalVariables.serverAddress + GlobalVariables.portal + "jsonManager?csrfPreventionSalt=" + csrfPreventionSalt + "&timeStamp=" + Date().time
            XLog.info(urlAdress)

            // These puts change the caller's JSONObject itself, so the added fields remain in it
            // after the call.
            obj.put(XKisConnectedFromMobileDevice, true)
            obj.put(XKVersion, GlobalVariables.version)
            obj.put(XKAppLanguage, MyApplication.context.getLang())

            obj.put(XKRegistrationChannel, GlobalVariables.registrationChannel)
            obj.put(XKDeviceDetailedInfo, GlobalVariables.deviceDetailedInfo)
            obj.put(XKMobileOsVersion, GlobalVariables.mobileOs)
            obj.put(XKDevicePushNotificationToken, GlobalVariables.deviceToken)

            obj.put(SALT, csrfPreventionSalt)
            obj.put(TOKEN, token)
            obj.put(XKModuleId,GlobalVariables.moduleId)

            // Each request gets a new client with 120-second connect, read and write timeouts that
            // shares the persistent cookie jar.
            AndroidNetworking.post(urlAdress)
                    .addJSONObjectBody(obj)
                    .setPriority(Priority.MEDIUM)
                    .setOkHttpClient(getUnsafeOkHttpClient(120))
                    .setUserAgent(GlobalVariables.userAgent)
                    .build()
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        override fun onResponse(response: JSONObject) {
                            try {

                                // Stored before the ERROR check, so error replies also update the
                                // salt used next.
                                if (response.has("csrfPreventionSalt")) {
                                    csrfPreventionSalt = response.getString("csrfPreventionSalt")
                                }

                                // A reply whose ERROR is missing or empty is reported with
                                // msg_994.
                                if (response.optString("ERROR").isNotEmpty()) {

                                    var resultHandler = errorCompletionHandler
                                    // 000 is checked first, so a success reply never takes the
                                    // relogin path; for example ERROR 123 with ERROR_ACTION
                                    // relogin and a listener set goes to
                                    // sessionOutCompletionHandler, while the same reply with no
                                    // listener goes to errorCompletionHandler.
                                    if (response.getString("ERROR") == "000") {
                                        resultHandler = completionHandler
                                    } else if (!response.optString("ERROR_ACTION").isEmpty() && sessionListener != null && response.getString("ERROR_ACTION") == "relogin") {
                                        resultHandler = sessionOutCompletionHandler
                                    }
                                    resultHandler(response)

                                } else {
                                    val errObj = JSONObject()
                                    errObj.put("ERROR", "")
                                    errObj.put("ERROR_DESC", getMessage(R.string.msg_994))
                                    errorCompletionHandler(errObj)
                                }

                            } catch (e: Exception) {
                                // Any exception from reading the reply or from a handler called
                                // inside the try is reported with msg_995.
                                XLog.error(e.fillInStackTrace(), "")
                                val errObj = JSONObject()
                                errObj.put("ERROR", "")
                                errObj.put("ERROR_DESC", getMessage(R.string.msg_995))
                                errorCompletionHandler(errObj)
                            }
                        }

                        override fun onError(error: ANError) {
                            XLog.error("XJSON onError > " + error.errorDetail + " " + error.errorCode)
                            // For a cancelled request no handler is called.
                            if (error.errorDetail != "requestCancelledError") {
                                val errObj = JSONObject()
                                errObj.put("ERROR", "")
                                errObj.put("ERROR_DESC", getMessage(R.string.msg_999))
                                errorCompletionHandler(errObj)
                            }

                        }
                    })
        }

        /**
         * Any exception thrown while building is rethrown wrapped in a RuntimeException.
         */
        fun getUnsafeOkHttpClient(timeOut: Int): OkHttpClient {
            try {
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(timeOut.toLong(), TimeUnit.SECONDS)
                builder.readTimeout(timeOut.toLong(), TimeUnit.SECONDS)
                builder.writeTimeout(timeOut.toLong(), TimeUnit.SECONDS)
                builder.cookieJar(cookieJar)
                return builder.build()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun post(params: JSONObject): JSONObject {
            // Must be called off the thread that delivers the request callbacks, because it blocks
            // until one of them runs.
            semaphore.acquire()
            postJsonRequest(params, { didFinish(it)}, { didFinishWithError(it)}, { didFinishWithSessionOut(it)})
            XLog.info("<<<<<<<<<<<<<<<<<<<< IN >>>>>>>>>>>>>>>>>>>>>")
            // The copy made through toString keeps TOKEN out of the log without removing it from
            // params.
            XLog.json(JSONObject(params.toString()).apply { remove(TOKEN) }.toString())
            // Blocks until one of the request callbacks releases it
            semaphoreAfter.acquire()
            // Released once the reply has arrived, which lets the next queued post start.
            semaphore.release()
            XLog.info("<<<<<<<<<<<<<<<<<<<< OUT >>>>>>>>>>>>>>>>>>>>>")
            XLog.json(json.toString())
            var response = json
            // The stored reply was replaced in the meantime
            if (response != json) {
                response = JSONObject()
                response.put("ERROR", "909")
                response.put("ERROR_DESC", getMessage(R.string.msg_909))
            }
            return response
        }
    }

}
