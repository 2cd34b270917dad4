/*
 * Holds a favourite biller's code, contact subtype, icon and SubList entries, parcelled as three
 * strings, an entry count and the entries, or parsed in bulk from a JSON array with Gson.
 * createFromParcel reads in the same order that writeToParcel writes, so both must change
 * together.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONArray

class FavBiller(
    var billerCode: String,
    var contactSubType: String,
    var icon: String,
    var subList: ArrayList<SubList> = ArrayList()
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(billerCode)
        parcel.writeString(contactSubType)
        parcel.writeString(icon)
        // Writing the size first lets the reader size the list and read exactly that many SubList
        // records.
        parcel.writeInt(subList.size)
        subList.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FavBiller> {
            override fun createFromParcel(parcel: Parcel): FavBiller {
                val biller_code = parcel.readString()!!
                // This second string is passed as contactSubType; all three strings use !!, so a
                // null in any slot throws.
                val biller_desc = parcel.readString()!!
                val icon = parcel.readString()!!

                val subListLength = parcel.readInt()
                val subList = ArrayList<SubList>(subListLength)

                for (i in 0 until subListLength) subList.add(SubList.CREATOR.createFromParcel(parcel))

                return FavBiller(
                    biller_code,
                    biller_desc,
                    icon,
                    subList
                )
            }

            override fun newArray(size: Int): Array<FavBiller?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The array is turned into JSON text, and Gson fills each FavBiller by matching keys to
         * property names.
         */
        fun getBiller(billerArray: JSONArray): List<FavBiller> {
            val listType = object : TypeToken<List<FavBiller>>() {}.type
            return Gson().fromJson<Any>(billerArray.toString(), listType) as MutableList<FavBiller>
        }
    }
}
