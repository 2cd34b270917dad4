/*
 * Serves as the entry screen that sends the user to registration, login or an explanatory screen,
 * and shows a slide show tied to an indicator row. Locale handling is delegated: the base context
 * and any override configuration pass through the delegate before the superclass gets them, and
 * the delegate is told of each pause and resume.
 */
package ma.iam.xpi.wallet.ui.authoption

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.external.localhelper.LocaleHelperActivityDelegateImpl
import ma.iam.xpi.wallet.lib.internal.ui.slideshow.XUISlideShow
import ma.iam.xpi.wallet.ui.admin.login.LoginViewController
import ma.iam.xpi.wallet.ui.admin.registration.RegistrationBaseViewController
import ma.iam.xpi.wallet.ui.whatis.WhatIsViewController

class AuthOptionViewController : AppCompatActivity() {

    private val manager: AuthOptionManager by lazy {
        ViewModelProviders.of(this).get(AuthOptionManager::class.java)
    }


    /**
     * Created when the activity is constructed, so it already exists when attachBaseContext runs,
     * which is before onCreate.
     */
    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    override fun applyOverrideConfiguration(configuration: Configuration) {
        // The configuration the delegate returns, not the one passed in, is what reaches the
        // superclass.
        super.applyOverrideConfiguration(localeDelegate.applyOverrideConfiguration(baseContext, configuration))
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_option)

        findViewById<Button>(R.id.btnNewAccount).setOnClickListener {

            startActivity(Intent(
                    this, RegistrationBaseViewController::class.java))
        }

        findViewById<Button>(R.id.btnLogin).setOnClickListener {

            startActivity(Intent(this, LoginViewController::class.java))
        }

        findViewById<TextView>(R.id.textWhat).setOnClickListener {
            startActivity(Intent(this, WhatIsViewController::class.java))
        }

        // Both lookups are typed as non-null, so the code throws if either id is missing from
        // activity_auth_option; the slide show is given the indicator container.
        val viewPager = findViewById<XUISlideShow>(R.id.viewPager)
        val indicatorView = findViewById<LinearLayout>(R.id.indicatorView)

        viewPager.setViewAdapter(indicatorView)
    }

    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
    }

    override fun onResume() {
        super.onResume()
        localeDelegate.onResumed(this)
    }
}
