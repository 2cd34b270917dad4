/*
 * Shows the billers grouped by category and a grid of favorite billers, and sends taps on them to
 * the next screens. getBillers asks the BillerManager view model for data on its ioScope. It then
 * switches to the main thread to store the parsed lists in the manager and build the expandable
 * list adapter, plus the favorite grid when favorites exist. A biller tap opens
 * DynamicFormViewController, and a favorite tap first fetches that biller's bills, then opens
 * FactureViewController. Each network call sits between startLoading and endLoading, which drive
 * both the overlay and the swipe refresh spinner.
 */
package ma.iam.xpi.wallet.ui.menu.paybill

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.pay_bill_view_controller_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.XLoader
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.actionsheet.XUIActionSheet
import ma.iam.xpi.wallet.ui.getParent
import ma.iam.xpi.wallet.ui.menu.billhistory.BillHistoryViewController
import ma.iam.xpi.wallet.ui.menu.paybill.billers.BillsExpandableAdapter
import ma.iam.xpi.wallet.ui.menu.paybill.billers.FavBillsRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormViewController
import ma.iam.xpi.wallet.ui.menu.paybill.factures.FactureViewController
import ma.iam.xpi.wallet.ui.menu.paybill.model.Biller
import ma.iam.xpi.wallet.ui.menu.paybill.model.FavBiller
import ma.iam.xpi.wallet.ui.menu.paybill.model.SubList

class BillerViewController : Fragment(), BillsExpandableAdapter.BillerListener,
	FavBillsRecyclerAdapter.FavBillerListener {

	/**
	 * Assigned only in showFavoriteBillers; the removal callback that reads it comes from the grid
	 * created there.
	 */
	lateinit var adapterFav: FavBillsRecyclerAdapter

	/**
	 * Scoped to this fragment through ViewModelProviders, so the lists it holds outlive
	 * configuration changes of this fragment.
	 */
	private val manager: BillerManager by lazy {
		ViewModelProviders.of(this).get(BillerManager::class.java)
	}

	/**
	 * Lazy so the activity is read on first use, after the fragment is attached.
	 */
	private val overlay: XLoader by lazy { XLoader(activity as Activity) }

	private val alert: XUIAlert by lazy {
		XUIAlert(activity as Activity)
	}

	/**
	 * Runs from onActivityCreated, once the layout's views exist, and triggers the first load.
	 */
	private fun init() {
		val parent = getParent()
		parent.setTitle(titleText)

		imageBackHome.setOnClickListener {
			getParent().backPress()
		}

		getBillers()

		imageAction.setOnClickListener {
			startActivity(Intent(activity, BillHistoryViewController::class.java))
		}
	}

	private fun getBillers() {
		startLoading()
		manager.ioScope.launch {
			val response = manager.getBillers()
			// ERROR equal to "000" marks success; any other code is shown with ERROR_DESC and no
			// list is rebuilt.
			if (response.getString("ERROR") == "000") {
				withContext(Dispatchers.Main) {
					// billerList and favList are stored, and loadCategory runs, before the adapter
					// reads listDataHeader and listDataChild.
					manager.billerList = Biller.getBiller(response.getJSONArray("Bill_list"))
					manager.favList = FavBiller.getBiller(response.getJSONArray("ListFavoritFacture"))
					manager.loadCategory(response.getJSONArray("BillerCategoryList"))

					val adapter = BillsExpandableAdapter(
						activity as Activity,
						this@BillerViewController.lvExp,
						manager.listDataHeader,
						manager.listDataChild,
						this@BillerViewController
					)

					this@BillerViewController.lvExp.setAdapter(adapter)
					adapter.setExpandableListViewHeight()

					// The grid is built only for a non-empty list; an empty result does not change
					// the grid's current visibility.
					if (!manager.favList.isEmpty())
						showFavoriteBillers()

				}
			} else alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))

			// Reached on both the success and error paths, after the main-thread block above has
			// finished.
			withContext(Dispatchers.Main) {
				endLoading()
			}

		}
	}

	override fun onBillerFavRemoved(biller: FavBiller) {

		val message = getString(R.string.text_delete_favori)

		alert.displayConfirmationAlert(message) {

			startLoading()

			manager.ioScope.launch {
				val jsonObject = manager.onRemoveFavori(biller)

				if (jsonObject.getString("ERROR") == "000") {

					withContext(Dispatchers.Main) {
						alert.displaySuccess(jsonObject.getString("ERROR_DESC")) {

							(manager.favList as MutableList<FavBiller>).remove(biller)
							// The entry is removed only inside the success alert's callback, and
							// the cast requires favList to be mutable.
							adapterFav.notifyDataSetChanged()

							// Removing the last favorite hides both the grid and its label.
							if (manager.favList.isEmpty())
								hideFavBillers()

						}
					}
				} else alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))

				withContext(Dispatchers.Main) {
					endLoading()
				}

			}

		}

	}

	override fun onBillerClicked(biller: Biller) {

		// With more than one sub-entry, an action sheet lists their wordings in order, and the
		// tapped position selects the same index. For example, with three entries, tapping the
		// second passes subList[1]. With a single entry, subList[0] is used directly.
		if (biller.subList.size > 1) {

			val data: ArrayList<String> = ArrayList()

			biller.subList.forEach { data.add(it.wording) }

			val actionSheet = XUIActionSheet(activity, data).setTitle(getString(R.string.title_select))

			actionSheet.listView.setOnItemClickListener { _, _, position, _ ->
				redirectToForm(biller.subList[position], biller)
				actionSheet.dismiss()
			}

			actionSheet.show()

		} else redirectToForm(biller.subList[0], biller)

	}

	private fun redirectToForm(list: SubList, biller: Biller) {

		// The loading calls wrap only startActivity, which returns at once, so the overlay is
		// started and ended immediately.
		startLoading()

		val intent = Intent(activity, DynamicFormViewController::class.java)
		intent.putExtra("subList", list as Parcelable)
		intent.putExtra("billerName", biller.billerName)
		intent.putExtra("billerIcon", biller.billerIcon)
		intent.putExtra("billerCode", biller.billerCode)

		startActivity(intent)

		endLoading()
	}

	override fun onBillerFavClicked(biller: FavBiller) {

		startLoading()

		manager.ioScope.launch {
			// On success the whole response is forwarded as a JSON string under "jsonFactures".
			val jsonObject = manager.getFactureFavori(biller.billerCode)

			if (jsonObject.getString("ERROR") == "000") {
				withContext(Dispatchers.Main) {
					redirectToFactures(jsonObject.toString(), biller)
				}
			} else alert.displayError(jsonObject.getString("ERROR"), jsonObject.getString("ERROR_DESC"))


			withContext(Dispatchers.Main) {
				endLoading()
			}

		}

	}

	private fun redirectToFactures(jsonFactures: String, biller: FavBiller) {

		val intent = Intent(activity, FactureViewController::class.java)
		// The favorite's contactSubType travels as the billerFavName extra.
		intent.putExtra("billerFavName", biller.contactSubType)
		intent.putExtra("icon", biller.icon)
		intent.putExtra("billerCode", biller.billerCode)
		intent.putExtra("jsonFactures", jsonFactures)
		startActivity(intent)

	}

	private fun hideFavBillers() {
		recyclerFavBillers.visibility = View.GONE
		textFav.visibility = View.GONE
	}

	private fun showFavoriteBillers() {
		adapterFav = FavBillsRecyclerAdapter(manager.favList, this)
		// Favorites are laid out three per row.
		recyclerFavBillers.layoutManager = GridLayoutManager(activity, 3)
		recyclerFavBillers.adapter = adapterFav
		recyclerFavBillers.visibility = View.VISIBLE
		textFav.visibility = View.VISIBLE
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.pay_bill_view_controller_fragment, container, false)

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		init()

		val c1 = activity?.resources?.getColor(R.color.colorPrimary)!!
		val c2 = activity?.resources?.getColor(R.color.colorAccent)!!
		// The spinner cycles primary, accent, primary; pulling to refresh reloads everything
		// through getBillers.
		swipeFavContainer.setColorSchemeColors(c1, c2, c1)
		swipeFavContainer.setOnRefreshListener {
			getBillers()
		}
	}

	private fun startLoading() {
		// The spinner is toggled only while the swipe container is visible, but the overlay is
		// started every time.
		if (swipeFavContainer.visibility == View.VISIBLE)
			swipeFavContainer.isRefreshing = true
		overlay.start()
	}

	private fun endLoading() {
		if (swipeFavContainer.visibility == View.VISIBLE)
			swipeFavContainer.isRefreshing = false
		overlay.end()
	}

	companion object {

		/**
		 * Creates the fragment with no arguments.
		 */
		fun newInstance(): BillerViewController = BillerViewController()

	}

}
