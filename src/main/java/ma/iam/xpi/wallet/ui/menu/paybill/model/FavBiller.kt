/*
 * Holds a biller code, contact subtype, icon and SubList entries, passable as a Parcelable or
 * Serializable.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.model

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray
import java.io.Serializable

@Parcelize
class FavBiller(
    var billerCode: String,
    var contactSubType: String,
    var icon: String,
    var subList: ArrayList<SubList> = ArrayList<SubList>()
) : Parcelable, Serializable {

    companion object {
        fun getBiller(billerArray : JSONArray): List<FavBiller> {
            // The TypeToken keeps the list's element type at runtime, so Gson builds FavBiller
            // objects rather than generic maps.
            val listType = object : TypeToken<List<FavBiller?>?>() {}.getType()
            val obj = Gson().fromJson<Any>(billerArray.toString(), listType) as MutableList<FavBiller>
            return obj
        }
    }
}
