/*
 * Holds a biller's id, code, name, icon, category and SubList entries, which can cross Android
 * components in a Parcel or be built in bulk from a JSON array via Gson. writeToParcel and CREATOR
 * must keep the same field order: five strings, an entry count, then the entries.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONArray

class Biller(
    var billerId: String,
    var billerCode: String? = "",
    var billerName: String? = "",
    var billerIcon: String? = "",
    var category: String,
    var subList: ArrayList<SubList> = ArrayList()
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(billerId)
        parcel.writeString(billerCode)
        parcel.writeString(billerName)
        parcel.writeString(billerIcon)
        parcel.writeString(category)
        // The count lets createFromParcel know how many SubList records follow; with three entries
        // it writes 3 and then three records.
        parcel.writeInt(subList.size)
        subList.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Biller> {
            override fun createFromParcel(parcel: Parcel): Biller {
                // Values go to the constructor by position, so the second to fourth strings land
                // in billerCode, billerName and billerIcon; billerId and category use !!, so a
                // null in either slot throws.
                val billerId = parcel.readString()!!
                val popularCode = parcel.readString()
                val billerFullName = parcel.readString()
                val billerShortName = parcel.readString()
                val category = parcel.readString()!!

                val subListLength = parcel.readInt()
                val subList = ArrayList<SubList>(subListLength)

                for (i in 0 until subListLength) subList.add(SubList.CREATOR.createFromParcel(parcel))

                return Biller(
                    billerId,
                    popularCode,
                    billerFullName,
                    billerShortName,
                    category,
                    subList
                )
            }

            override fun newArray(size: Int): Array<Biller?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson fills each Biller by matching the keys in the array's JSON text to property names.
         */
        fun getBiller(billerArray: JSONArray): List<Biller> {
            val listType = object : TypeToken<List<Biller>>() {}.type
            return Gson().fromJson<Any>(billerArray.toString(), listType) as MutableList<Biller>
        }
    }
}
