/*
 * Shows a refreshable list of offers held by an OffersManager view model. Once the activity
 * exists, the fragment sets the title and back button, then loads the offers and loads them again
 * on each pull-to-refresh. Loading runs in the manager's ioScope and switches to Dispatchers.Main
 * for every view change. The parsed offers are stored on the manager, and a new adapter is built
 * from a copy of them.
 */
package ma.iam.xpi.wallet.ui.menu.offers

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.offers_view_controller_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.model.XOffer
import ma.iam.xpi.wallet.ui.parent
import ma.iam.xpi.wallet.ui.menu.offers.adapter.OffersRecyclerAdapter

class OffersViewController : Fragment() {

    companion object {
        fun newInstance(): OffersViewController =
                OffersViewController()
    }

    /**
     * The view model is scoped to this fragment and is created lazily on first use, which is
     * inside loadOffers.
     */
    private val manager by lazy {ViewModelProviders.of(this).get(OffersManager::class.java)}
    private val alert by lazy {
        XUIAlert(
                activity as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.offers_view_controller_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        parent.setTitle(view!!.titleText)
        view!!.imageBackHome.setOnClickListener { parent.backPress() }

        loadOffers()
        // Throws if the fragment is no longer attached to an activity.
        val colorPrimary = activity?.resources?.getColor(R.color.colorPrimary) ?: throw NullPointerException()
        val colorAccent = activity?.resources?.getColor(R.color.colorAccent) ?: throw NullPointerException()
        view!!.swipeContainer.setColorSchemeColors(colorPrimary,
                colorAccent,
                colorPrimary)
        // Each pull calls loadOffers again, which builds a new layout manager and adapter.
        view!!.swipeContainer.setOnRefreshListener { loadOffers() }
    }

    private fun loadOffers() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.swipeContainer?.isRefreshing = true
            }
            // The offersList read stays in the ioScope; only view updates move to the main thread.
            val resp = manager.offersList
            // Only an ERROR value of "000" is parsed; any other value is shown through the alert
            // with ERROR_DESC.
            if (resp.getString("ERROR") == "000") {
                manager.offerList = XOffer.parse(resp)
                withContext(Dispatchers.Main) {
                    // This skips binding if the view was destroyed during loading; the spinner
                    // reset below still runs, through safe calls.
                    if (view == null) return@withContext
                    view!!.offersRecycler?.layoutManager = LinearLayoutManager(activity)
                    view!!.offersRecycler?.adapter = OffersRecyclerAdapter(manager.offerList.toList())
                    view!!.offersRecycler?.setEmptyView(
                            view!!.viewEmpty,
                            getString(R.string.title_offer)
                    )
                }
            } else alert.displayError(resp.getString("ERROR"), resp.getString("ERROR_DESC"))
            withContext(Dispatchers.Main) { view?.swipeContainer?.isRefreshing = false }
        }
    }
}
