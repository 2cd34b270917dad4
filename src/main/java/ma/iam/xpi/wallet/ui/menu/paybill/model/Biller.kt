/*
 * Models a biller with its ids, name, icon, category and SubList entries, passable as a Parcelable
 * or Serializable.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.model

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray
import java.io.Serializable

@Parcelize
class Biller(
    var billerId: String,
    var billerCode: String,
    var billerName: String,
    var billerIcon: String,
    var category: String,
    var subList: ArrayList<SubList> = ArrayList<SubList>()
) : Parcelable, Serializable {

    companion object {
        fun getBiller(billerArray: JSONArray): List<Biller> {
            val listType = object : TypeToken<List<Biller?>?>() {}.getType()
            // Round-trips the JSONArray through its text so Gson can map each element onto Biller
            // fields by name.
            val obj = Gson().fromJson<Any>(billerArray.toString(), listType) as MutableList<Biller>
            return obj
        }

    }
}
