/*
 * Runs the login screen. On each resume it shows either the full phone-and-password form or, when
 * the manager holds a cached phone number, a remembered-user form that asks only for the password.
 * Either button checks its fields and then calls authenticate, which calls the manager on its IO
 * scope and branches on the response's ERROR code and ERROR_ACTION. On success, goToHomeScreen
 * stores the login state in GlobalVariables and starts the home activity. The visibility of
 * loginView marks which form is active, and startLoading, stopLoading and the password reset read
 * it to pick the right button or field.
 */
package ma.iam.xpi.wallet.ui.admin.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XInitResponse
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText
import ma.iam.xpi.wallet.ui.HomeViewController
import ma.iam.xpi.wallet.ui.admin.forgetpassword.ForgetPasswordViewController
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationBaseViewController
import ma.iam.xpi.wallet.ui.admin.validateip.ChangeIpViewController
import ma.iam.xpi.wallet.ui.reflection.JsonErrorLogin
import org.json.JSONObject

class LoginViewController : AppCompatActivity() {

    /**
     * ViewModelProviders scopes the manager to this activity, so the same instance and its cached
     * values survive configuration changes. Being lazy, it is first fetched when onResume or a
     * handler touches it.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this@LoginViewController).get(LoginManager::class.java)
    }
    internal val alert by lazy { XUIAlert(this@LoginViewController) }

    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    /**
     * The whole flow runs in manager.ioScope and switches to Main only where the code says so.
     * After whichever branch runs, the final block clears the password field on screen and stops
     * the button animation.
     */
    private fun authenticate(userLogin: String, password: String) {
        manager.ioScope.launch {
            val xResponse: JSONObject

            xResponse = manager.authenticateUser(
                    userLogin,
                    password,
                    switchRememberMe.isChecked)

            if (xResponse.has("ERROR_ACTION")) {
                Log.e("nova", " action => " + xResponse.getString("ERROR_ACTION"))
            }
            if (xResponse.has("ERROR_DESC")) {
                Log.e("nova", " ERROR_DESC => " + xResponse.getString("ERROR_DESC"))
            }

            // Only the code "000" counts as success. Any other code goes to the ERROR_ACTION
            // checks. A missing or empty ERROR_ACTION falls to the generic error alert. getString
            // throws a JSONException if ERROR is absent.
            if (xResponse.getString("ERROR") == "000") {
                withContext(Main) {
                    //to display ads
                    if (xResponse.has("banners")) {
                        val jsonArray = xResponse.getJSONArray("banners")
                        // adsPics is replaced on each successful login that carries banners, so
                        // banners from an earlier login do not stay. A non-String element makes
                        // the cast throw, and the catch keeps the items added before it: for
                        // ["a","b",3] the list ends up as ["a","b"].
                        GlobalVariables.adsPics = mutableListOf()
                        try {
                            (0 until jsonArray.length()).forEach { i ->
                                GlobalVariables.adsPics.add(jsonArray.get(i) as String)
                            }
                        } catch (je: Exception) { // just ignore it
                        }
                    }
                    goToHomeScreen(password, xResponse)
                }

            } else if (xResponse.optString("ERROR_ACTION").length > 0) {
                // Change-password action: it signs in again through JsonErrorLogin on IO with the
                // same credentials and remember flag, then lets it run the named action against
                // this activity. The button animates until that returns.
                if (xResponse.getString("ERROR_ACTION") == "loadChangePasswordInterface") {

                    CoroutineScope(Main).launch {
                        startLoading()
                        withContext(IO) {
                            val jsonErrorLogin = JsonErrorLogin()
                            val xResponseLog = jsonErrorLogin.auth(userLogin, password,
                                    switchRememberMe.isChecked)
                            xResponseLog.executeMethod(this@LoginViewController,
                                    xResponse.getString("ERROR_ACTION"))
                            xResponseLog
                        }

                        stopLoading()

                    }
                } else if (xResponse.getString("ERROR_ACTION") == "oldApplication") {
                    // Old-application action: the error is shown with the server's code and
                    // description, and the alert's callback opens this package's store page
                    // through a market URI.
                    alert.displayError(xResponse.getString("ERROR"),
                            xResponse.getString("ERROR_DESC")) {
                        val appPackageName = "ma.iam.mtcash"
                        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("market://details?id=$appPackageName")
                        }
                        startActivity(marketIntent)
                    }
                } else if (xResponse.getString("ERROR_ACTION").equals("loadForceLogout")) {
                    // Force-logout action: the user must confirm first. JsonErrorLogin then signs
                    // in again without the remember flag. The observer turns each string that
                    // liveDataResponse publishes into a JSONObject and passes it to
                    // goToHomeScreen.
                    withContext(Main) {
                        val message = getString(R.string.msg_forcelogin)
                        alert.displayConfirmationAlert(message) {
                            CoroutineScope(Main).launch {

                                startLoading()
                                withContext(IO) {

                                    val jsonErrorLogin = JsonErrorLogin()
                                    val xResponseLog = jsonErrorLogin.auth(userLogin, password)
                                    xResponseLog.executeMethod(this@LoginViewController,
                                            xResponse.getString("ERROR_ACTION"))

                                    // The observer is registered on the main thread. On success it
                                    // calls goToHomeScreen with the
                                    // response that JsonErrorLogin publishes.
                                    withContext(Main) {
                                    JsonErrorLogin.liveDataResponse.observe(this@LoginViewController,
                                            Observer<String> { xReponse2 ->
                                                goToHomeScreen(password, JSONObject(xReponse2))
                                            })
                                    }
                                    xResponseLog
                                }
                                stopLoading()
                            }
                        }
                    }                    }

            } else {
                alert.displayError(xResponse.getString("ERROR"), xResponse.getString("ERROR_DESC"))
            }
            withContext(Main) {
                // This uses the same visibility test as startLoading. The full form clears
                // editPassword, and the remembered form clears editRememberPassword.
                val editPassword = if (loginView.visibility == View.VISIBLE) R.id.editPassword else R.id.editRememberPassword
                findViewById<XUIPasswordOptionsText>(editPassword).setText("")
                stopLoading()
            }
        }
    }

    private fun goToForgetPin() {
        val intent = Intent(this, ForgetPasswordViewController::class.java)
        startActivity(intent)
    }

    private fun goToPhoneVerificationScreen() {
        val intent = Intent(this, RegistrationBaseViewController::class.java)
        startActivity(intent)
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again from onResume or
     * from "use another account" does not stack handlers.
     */
    private fun showNewAccountView() {
        // Show login view

        loginView.visibility = View.VISIBLE
        textUserFullName.visibility = View.INVISIBLE
        loginRememberView.visibility = View.INVISIBLE

        textRegistration.setOnClickListener {
            goToPhoneVerificationScreen()
        }
        textForgetPin.setOnClickListener {
            goToForgetPin()
        }

        buttonLogin.setOnClickListener {

            buttonLogin.startAnimation()

            /*Check the phone number*/
            if (editPhoneNumber.text.isNullOrBlank()) {
                val layout = textInputPhoneNumber
                layout.error = getString(R.string.required_field,
                        getString(R.string.prompt_phone_number))
                layout.postDelayed({
                    layout.error = null
                }, ERROR_TIMEOUT_MILLIS)

                buttonLogin.stopAnimation()

                return@setOnClickListener
            }
            /*Check the password*/
            else if (editPassword.text.isBlank()) {
                val layout = editPassword
                layout.error = getString(R.string.required_password)
                layout.postDelayed({
                    layout.error = null
                }, ERROR_TIMEOUT_MILLIS)

                buttonLogin.stopAnimation()

                return@setOnClickListener
            }

            authenticate(editPhoneNumber.text.toString(),
                    editPassword.text)


        }

    }

    /**
     * This hides the full form and shows the cached full name. Login here sends the cached number
     * with the typed password, so only the password is checked. Switching to another account shows
     * the full form but leaves the cached values in the manager.
     */
    private fun showRememberedView() {
        // Show remember view
        loginView.visibility = View.INVISIBLE
        textUserFullName.text = manager.cachedFullName
        textUserFullName.visibility = View.VISIBLE
        loginRememberView.visibility = View.VISIBLE

        textUseAnotherAccount.setOnClickListener {
            showNewAccountView()
        }

        buttonRememberLogin.setOnClickListener {
            // 1. Start button animation
            buttonRememberLogin.startAnimation()


            // 2. Check the password
            if (editRememberPassword.text.isBlank()) {
                val layout = editRememberPassword
                layout.error = getString(R.string.required_password)
                layout.postDelayed({
                    layout.error = null
                }, ERROR_TIMEOUT_MILLIS)

                buttonRememberLogin.stopAnimation()

                return@setOnClickListener
            }

            // 3. Start authenticating
            authenticate(manager.cachedPhoneNumber,
                    editRememberPassword.text)
        }
    }

    private fun showVersion() {
        // The version label appears only when internalRelease is false. onCreate puts the
        // change-IP click handler on this same view.
        if (!GlobalVariables.internalRelease) {
            findViewById<TextView>(R.id.validate).apply {
                visibility = View.VISIBLE
                text = getString(R.string.app_version, "3.3.0")
            }
        }
    }

    /**
     * showNewAccountView sets loginView to VISIBLE and showRememberedView sets it to INVISIBLE, so
     * its visibility tells which form's button to animate.
     */
    internal fun startLoading() {
        if (loginView.visibility == View.VISIBLE) {
            buttonLogin.startAnimation()
        } else {
            buttonRememberLogin.startAnimation()
        }
    }

    internal fun stopLoading() {
        if (loginView.visibility == View.VISIBLE) {
            buttonLogin.stopAnimation()
        } else {
            buttonRememberLogin.stopAnimation()
        }
    }

    /**
     * Both overrides pass the configuration and context through the locale delegate, so resources
     * are resolved in the delegate's chosen locale.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        super.applyOverrideConfiguration(localeDelegate.applyOverrideConfiguration(baseContext, overrideConfiguration))
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

    fun goToHomeScreen(password: String, response: JSONObject) {

        // The manager keeps this response. The password is kept only as the output of XAESEncrypt
        // with its defaultKey.
        manager.xResponse = response
        // A user on the remembered view has a cached number, so that number is used; otherwise the
        // number typed into the login form is used. Read before rememberMe, which clears the cache.
        GlobalVariables.loggedPhoneNumber = if (manager.cachedPhoneNumber.isBlank()) editPhoneNumber.text.toString()
        else manager.cachedPhoneNumber
        /*Remember the user if the switch is checked*/
        manager.rememberMe(switchRememberMe.isChecked)
        /*Save the password AES in global variable*/
        GlobalVariables.password = XAESEncrypt.encrypt(XAESEncrypt.defaultKey, password)

        val intent = Intent(this, HomeViewController::class.java)

        /*Keep the raw JSON response in a global variable*/
        GlobalVariables.responseTampon = response.toString()

        // The response goes as a string extra under the XInitResponse key, and the same string is
        // also kept in GlobalVariables.responseTampon.
        intent.putExtra(XInitResponse, response.toString())

        startActivity(intent)
        // finish removes the login screen from the back stack, so going back from home does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        showVersion()

        // The version label doubles as the way into ChangeIpViewController. The handler is set on
        // every create, whether the label is shown or not.
        findViewById<TextView>(R.id.validate).apply {
            setOnClickListener {
                startActivity(Intent(this@LoginViewController, ChangeIpViewController::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        buttonRememberLogin.stopAnimation()
    }

    override fun onPause() {
        super.onPause()

        localeDelegate.onPaused()
    }

    /**
     * The cached number is checked again on every resume, so coming back from registration or
     * forgotten-password screens picks the form from the manager's current state.
     */
    override fun onResume() {
        super.onResume()

        localeDelegate.onResumed(this)

        // Navigate to according UI
        if (manager.cachedPhoneNumber.isBlank()) {
            showNewAccountView()
        } else {
            showRememberedView()
        }
    }
}
