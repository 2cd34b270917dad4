/*
 * Lets the user name and create a new account. The action button starts its animation, and a blank
 * name is rejected locally with a temporary field error. Otherwise the name is sent through the
 * manager on its ioScope. The result's ERROR code chooses between a success alert, which closes
 * the screen, and an error alert, and in either case the animation is stopped on the main thread.
 */
package ma.iam.xpi.wallet.ui.menu.accountmanagment.addaccount

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.ERROR_TIMEOUT_MILLIS
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.menu.wallet.addwallet.AddAccountManager

class AddAccountViewController : BaseViewController() {

    /**
     * Obtained through ViewModelProviders, so the same instance survives configuration changes of
     * this activity.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(AddAccountManager::class.java)
    }

    internal val alert: XUIAlert by lazy { XUIAlert(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_wallet_view_controller)
        (findViewById<XUIAutoResizeTextView>(R.id.titleText)).text = title
        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            finish()
        }
        findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            addWallet()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Finishing does not consume the event; it still goes on to the superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun addWallet() {
        (findViewById<XUIButton>(R.id.actionsButton)).startAnimation()
        val textName = findViewById<EditText>(R.id.editWalletName).text
        if (textName.isNullOrBlank()) {
            val textInputLayout = findViewById<TextInputLayout>(R.id.editInputWalletName)
            // The message is required_field formatted with the account-name label, and it is
            // cleared after ERROR_TIMEOUT_MILLIS.
            textInputLayout.error = getString(R.string.required_field, getString(R.string.text_account_name))
            textInputLayout.postDelayed({
                textInputLayout.error = null
            }, ERROR_TIMEOUT_MILLIS)
            (findViewById<XUIButton>(R.id.actionsButton)).stopAnimation()
            return
        }

        // Only a non-blank name gets here; inside the coroutine the field is read again rather
        // than reusing textName.
        manager.ioScope.launch {

            val name = findViewById<EditText>(R.id.editWalletName)

            val result = manager.addAccount(name.text.toString())
            // "000" is the only ERROR value treated as success; any other code is shown with its
            // ERROR_DESC and the screen stays open.
            if (result.getString("ERROR") == "000") {
                alert.displaySuccess(result.getString("ERROR_DESC")) {
                    finish()
                }
            } else {
                alert.displayError(result.getString("ERROR"), result.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main) {
                (findViewById<XUIButton>(R.id.actionsButton)).stopAnimation()
            }
        }
    }
}
