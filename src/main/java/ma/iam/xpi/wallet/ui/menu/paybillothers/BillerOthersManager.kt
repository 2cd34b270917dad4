/*
 * Holds the data behind the screen for paying other billers and builds its server requests. Three
 * methods each put a function name and module into a JSONObject and pass it to XJson.post, which
 * can throw InterruptedException; ioScope, on Dispatchers.IO, is the scope offered for such
 * blocking calls. billerList must be filled before loadCategory runs, because the category
 * grouping filters that list. loadCategory then fills listDataHeader and listDataChild for
 * display.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XBillHistory
import ma.iam.xpi.wallet.model.XOperationType
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.Biller
import ma.iam.xpi.wallet.ui.menu.paybillothers.model.FavBiller
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BillerOthersManager : ViewModel(){
    var listDataHeader: MutableList<XOperationType> = mutableListOf()
    var listDataChild = HashMap<XOperationType, List<Biller>>()
    /**
     * Parent job of ioScope, so cancelling it in onCleared cancels every coroutine launched in
     * that scope.
     */
    var jobJson: Job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)
    var favList: List<FavBiller> = ArrayList()
    var billerList: List<Biller> = ArrayList()
    var historyList: List<XBillHistory> = ArrayList()
    var pageNumber: Int = 0

    @Throws(InterruptedException::class, JSONException::class)
    fun getFactureFavori(factureId: String) : JSONObject{
        val json = JSONObject()
        json.put(XKFunctionName, "getFactureFavori")
        json.put(XKModule, "display.EntityJSON")
        json.put("factureId", factureId)
        return XJson.post(json)
    }
    @Throws(InterruptedException::class, JSONException::class)
    fun onRemoveFavori(biller: FavBiller): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "removeFavori")
        json.put(XKModule, "wallet.UserJSON")
        // The favourite's billerCode is sent under the factureId key.
        json.put("factureId", biller.billerCode)
        return XJson.post(json)
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun getBillers(): JSONObject {
        val json = JSONObject()
        json.put(XKFunctionName, "loadLisBillerForOthers")
        json.put(XKModule, "display.EntityJSON")
        return XJson.post(json)
    }
    /**
     * Linear scan that keeps billerList order, and returns an empty list when nothing matches or
     * billerList is still empty.
     */
    fun getBillerByCategory(category : String) : List<Biller>{
        val result = mutableListOf<Biller>()
        this.billerList.forEach {
            if (it.category == category){
                result.add(it)
            }
        }
        return result
    }

    /**
     * Builds the headers and their biller lists; categories without billers are skipped.
     * Parsing stops silently at the first malformed entry.
     */
    fun loadCategory(array: JSONArray){
        listDataChild.clear()
        listDataHeader.clear()
        try {
            for (i in 0 until array.length()){
                val item = array.get(i) as JSONObject
                // getBillerByCategory runs twice for each kept entry, and each run is a full scan
                // of billerList.
                if (getBillerByCategory(item.getString("value")).isNotEmpty()) {
                    val type = XOperationType(item.getString("label"), value = item.getString("value"))
                    listDataChild[type] = getBillerByCategory(item.getString("value"))
                    listDataHeader.add(type)
                }
            }
        } catch (e:Exception){
        }
        // Sorts by value, not label, so values "b" and "a" give the header order "a", "b". The
        // property gets a new list object, so anything holding the earlier reference keeps the
        // unsorted list.
        listDataHeader = listDataHeader.sortedBy { it.value }.toMutableList()
    }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
