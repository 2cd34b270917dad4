/*
 * Dismiss listeners that chain the dashboard hints. The first two look up the list ShowcaseBuilder
 * keeps for the hint's activity and show the hint that follows the closed one. The last listener
 * does nothing, which ends the chain.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.app.Activity
import unnamed.ShowcaseBuilder

/**
 * The dashboard hints run as a chain: closing one shows the hint made right after it for the
 * same activity (service client, then card cash-in, then quick recharge).
 */
private fun showNextHint(showcase: ShowcaseBuilder) {
    // The hint list is looked up per activity, so a button whose context is not an Activity ends
    // the chain.
    val activity = showcase.showcaseButton.context as? Activity ?: return
    val hints = ShowcaseBuilder.of(activity)
    val index = hints.indexOf(showcase)
    // A hint missing from the list (index -1) or the last one has no successor. With three hints,
    // closing index 1 shows index 2, and closing index 2 shows nothing.
    if (index >= 0 && index + 1 < hints.size) {
        hints[index + 1].showcaseView.show()
    }
}

/** Service-client hint closed: the card cash-in hint follows. */
class ShowcaseSc1Listener : ShowcaseBuilder.Listener {
    override fun onDismiss(showcase: ShowcaseBuilder) {
        showNextHint(showcase)
    }
}

/** Card cash-in hint closed: the quick-recharge hint follows. */
class ShowcaseSc2Listener : ShowcaseBuilder.Listener {
    override fun onDismiss(showcase: ShowcaseBuilder) {
        showNextHint(showcase)
    }
}

/** Quick-recharge hint closed: last of the chain. */
class ShowcaseSc4Listener : ShowcaseBuilder.Listener {
    override fun onDismiss(showcase: ShowcaseBuilder) {}
}
