/*
 * Changes a user's PIN. The screen checks that the old, new and confirm fields are filled in,
 * sends them through ResetPinChangeManager on its IO scope, and on the success response opens
 * HomeViewController with that response. Locale handling goes through
 * LocaleHelperActivityDelegateImpl, which is called from the activity's configuration, attach,
 * pause and resume hooks. The manager is a ViewModel, so its state and scope belong to this
 * activity's ViewModel store.
 */
package ma.iam.xpi.wallet.ui.admin.resetpinchange

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.xInitResponse
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUIPasswordOptionsText
import ma.iam.xpi.wallet.ui.HomeViewController
import org.json.JSONObject

class ResetPinChangeViewController : AppCompatActivity() {

    /**
     * The same delegate instance must see every configuration, context, pause and resume callback
     * below so it can track the chosen locale.
     */
    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    /**
     * Replaces the incoming configuration with the delegate's version before the framework applies
     * it.
     */
    override fun applyOverrideConfiguration(configuration: Configuration) {
        super.applyOverrideConfiguration(
            localeDelegate.applyOverrideConfiguration(baseContext, configuration)
        )
    }

    /**
     * Wraps the base context with the delegate's result before any resources are loaded.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

    /**
     * Created on first use, so the alert is built only after the activity has a context.
     */
    internal val alert by lazy { XUIAlert(this@ResetPinChangeViewController) }

    /**
     * ViewModelProviders returns the same manager for this activity across recreation, so fields
     * such as xResponse outlive a rotation.
     */
    internal val manager: ResetPinChangeManager by lazy {
        ViewModelProviders.of(this).get(ResetPinChangeManager::class.java)
    }

    /**
     * Stores the response and the remember flag on the manager, then passes the response to
     * HomeViewController as a JSON string under the xInitResponse key. finish() takes this screen
     * off the back stack, so Back from home does not return here.
     */
    internal fun goToHomeScreen(xResponse: JSONObject) {
        manager.xResponse = xResponse
        // This reads the activity's launching intent, whose "remember" extra defaults to false.
        // The local intent on the next line is declared afterwards, so it does not shadow this
        // read.
        manager.rememberMe(intent.getBooleanExtra("remember", false))
        val intent = Intent(this, HomeViewController::class.java)
        intent.putExtra(xInitResponse, xResponse.toString())
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reset_pin_change_view_controller)

        val titleText = findViewById<XUIAutoResizeTextView>(R.id.titleText)
        titleText.text = getString(R.string.title_activity_pin_change)

        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            finish()
        }

        // The button animates at once. Every early return and the end of the coroutine call
        // stopAnimation, so the spinner never stays on.
        findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            findViewById<XUIButton>(R.id.actionsButton).startAnimation()

            // The fields are checked in order: old, new, then confirm. Only the first blank field
            // gets an error, and that error is cleared after ERROR_TIMEOUT_MILLIS.
            if (findViewById<XUIPasswordOptionsText>(R.id.editOldPin).text.isBlank()) {
                findViewById<XUIPasswordOptionsText>(R.id.editOldPin)
                    .error = getString(R.string.msg_required)
                findViewById<XUIPasswordOptionsText>(R.id.editOldPin)
                    .postDelayed({
                        findViewById<XUIPasswordOptionsText>(R.id.editOldPin)
                            .error = null
                    }, ERROR_TIMEOUT_MILLIS)
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                return@setOnClickListener
            }
            if (findViewById<XUIPasswordOptionsText>(R.id.editNewPin).text.isBlank()) {
                findViewById<XUIPasswordOptionsText>(R.id.editNewPin)
                    .error = getString(R.string.msg_required)
                findViewById<XUIPasswordOptionsText>(R.id.editNewPin)
                    .postDelayed({
                        findViewById<XUIPasswordOptionsText>(R.id.editNewPin)
                            .error = null
                    }, ERROR_TIMEOUT_MILLIS)
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                return@setOnClickListener
            }
            if (findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin).text.isBlank()) {
                findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin)
                    .error = getString(R.string.msg_required)
                findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin)
                    .postDelayed({
                        findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin)
                            .error = null
                    }, ERROR_TIMEOUT_MILLIS)
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                return@setOnClickListener
            }

            // The PIN change runs on the IO scope; UI work goes back to the main dispatcher.
            manager.ioScope.launch {
                // Sends the raw text of all three fields. The response is a JSONObject read by its
                // ERROR and ERROR_DESC keys.
                val response = manager.changePassword(
                    findViewById<XUIPasswordOptionsText>(R.id.editOldPin)
                        .text,
                    findViewById<XUIPasswordOptionsText>(R.id.editNewPin)
                        .text,
                    findViewById<XUIPasswordOptionsText>(R.id.editConfirmNewPin)
                        .text)

                // Only an exact match with this ERROR string takes the home-screen path. Any other
                // code shows the server's description in the alert.
                if (response.getString("ERROR") == "000") {
                    withContext(Dispatchers.Main) {
                        // The new PIN is encrypted with XAESEncrypt.defaultKey and kept in
                        // GlobalVariables.password, so later code sees the updated credential.
                        val encryptPassword = XAESEncrypt.encrypt(
                            XAESEncrypt.defaultKey
                            , findViewById<XUIPasswordOptionsText>(R.id.editNewPin)
                                .text
                        )

                        GlobalVariables.password = encryptPassword

                        goToHomeScreen(response)
                    }
                } else {
                    alert.displayError(response.getString("ERROR"),
                        response.getString("ERROR_DESC"))
                }

                // Runs after either branch on the main dispatcher, because view changes must
                // happen on the UI thread.
                withContext(Dispatchers.Main) {
                    findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                }
            }
        }
    }

    /**
     * Tells the delegate about the pause so it can compare locales when the activity resumes.
     */
    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
    }

    /**
     * Passes the activity to the delegate on resume, so it can react if the locale changed while
     * the screen was away.
     */
    override fun onResume() {
        super.onResume()
        localeDelegate.onResumed(this)
    }
}
