/*
 * Holds the biller data for the bill-payment menu and builds the JSON requests for it. The caller
 * fills billerList first. loadCategory then groups those billers by category into listDataHeader
 * and listDataChild, the two structures an expandable list adapter reads. The request builders
 * each put a function name and module key into a JSONObject and hand it to XJson.post. Coroutines
 * started in ioScope are tied to jobJson, which is cancelled when the ViewModel is cleared.
 */
package ma.iam.xpi.wallet.ui.menu.paybill

import android.arch.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XBillHistory
import ma.iam.xpi.wallet.model.XOperationType
import ma.iam.xpi.wallet.ui.menu.paybill.model.Biller
import ma.iam.xpi.wallet.ui.menu.paybill.model.FavBiller

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BillerManager : ViewModel() {
	var pageNumber: Int = 0
	/**
	 * Parent job of ioScope, so cancelling it in onCleared also cancels every coroutine launched
	 * in ioScope.
	 */
	var jobJson: Job = Job()
	val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO.plus(jobJson));

	public  var listDataHeader: MutableList<XOperationType> = ArrayList()
	public   var listDataChild: HashMap<XOperationType, List<Biller>> = HashMap<XOperationType, List<Biller>>()
	var  historyList: List<XBillHistory> = ArrayList()
	var billerList: List<Biller> =  ArrayList()
	var favList: List<FavBiller> =  ArrayList()

	/**
	 * Each array entry is expected to hold "label" and "value", with "value" matched against
	 * Biller.category. Categories with no billers are skipped. For example, entries with values
	 * "3" and "5", where only two billers have category "3", give one header with two children. If
	 * a parse error occurs, the headers added so far are kept.
	 */
	fun loadCategory(BillerCategoryList: JSONArray){
		listDataChild.clear()
		listDataHeader.clear()
		try {
			val categories = BillerCategoryList.length();
			for (i in 0 until categories) {
				val node = BillerCategoryList.get(i) as JSONObject
				val billers = getBillerByCategory(node.getString("value"))
				if (billers.count() > 0) {
					val type = XOperationType(node.getString("label"), value = node.getString("value"));
					listDataChild.put(type, getBillerByCategory(node.getString("value")));
					listDataHeader.add(type)
				}
			}
		} catch (ignored: Exception ) {}

		// Replaces the list with a new sorted copy, so callers must read listDataHeader again
		// after this call returns.
		listDataHeader = listDataHeader.sortedBy { it.value }.toMutableList()

	}
	override fun onCleared() {
		super.onCleared()
		jobJson.cancel()
	}

	/**
	 * Makes a linear pass over billerList using exact equality, and returns an empty list when
	 * nothing matches.
	 */
	fun getBillerByCategory(category: String) : List<Biller> {
		var billers = ArrayList<Biller>()
		this.billerList.forEach {
			if(it.category == category)
                billers.add(it)
		}
     return billers
	}

	@Throws(InterruptedException::class, JSONException::class)
	fun getBillers() : JSONObject
	{
		val jso = JSONObject();
		jso.put(XKFunctionName, "loadLisBiller")
		jso.put(XKModule,  "display.EntityJSON")
		return XJson.post(jso);
	}

	@Throws(InterruptedException::class, JSONException::class)
	fun getFactureFavori(factureId: String) : JSONObject
	{
		val jso = JSONObject();
		jso.put(XKFunctionName, "getFactureFavori")
		jso.put(XKModule,  "display.EntityJSON")
		jso.put("factureId", factureId);
		return XJson.post(jso);
	}

	@Throws(InterruptedException::class, JSONException::class)
	fun onRemoveFavori(biller: FavBiller) : JSONObject
	{
		val jso = JSONObject();
		jso.put(XKFunctionName, "removeFavori")
		jso.put(XKModule,  "wallet.UserJSON")
		// The request names the favourite to remove through the biller's billerCode.
		jso.put("factureId", biller.billerCode)
		return XJson.post(jso);
	}


}
