/*
 * Shows a fixed help text under a title, with a back button that hands navigation to the parent
 * screen. All the text comes from string resources.
 */
package ma.iam.xpi.wallet.ui.menu.aidfaq

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.faq_view_controller_fragment.view.*
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.getParent

/**
 * Help screen: the questions and answers of the app.
 */
class FaqViewController : Fragment() {

    companion object {
        /**
         * The screen reads no arguments, so no bundle is set.
         */
        fun newInstance(): FaqViewController =
                FaqViewController()
    }

    lateinit var manager: FaqManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.faq_view_controller_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, the manager lives as long as the fragment and survives
        // configuration changes.
        manager = ViewModelProviders.of(this).get(FaqManager::class.java)
        // view is non-null here because onActivityCreated runs after onCreateView has returned the
        // layout.
        view!!.titleText.text = getString(R.string.title_faq)
        view!!.imageBackHome.setOnClickListener { getParent().backPress() }
        view!!.textFaq.text = getString(R.string.text_faq)
    }
}
