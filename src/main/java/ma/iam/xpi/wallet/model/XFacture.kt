/*
 * Holds one entry of the "impayeslist" JSON array and passes it between Android components as a
 * Parcelable or Serializable. writeToParcel and Creator.createFromParcel must handle the six
 * fields in the same order, and getList builds the whole list with Gson.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONObject

class XFacture(val idArticle:String, val typeArticle:Int, val prixTTC:String, val dateFacture:String, val description:String?=null, val Ohxact:String):Parcelable,Serializable {

    /**
     * This field order is the order createFromParcel reads back, so reordering either side shifts
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idArticle)
        parcel.writeInt(typeArticle)
        parcel.writeString(prixTTC)
        parcel.writeString(dateFacture)
        parcel.writeString(description)
        parcel.writeString(Ohxact)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XFacture> {
        /**
         * The !! calls throw if a required string was written as null; only description may come
         * back null.
         */
        override fun createFromParcel(parcel: Parcel): XFacture {
            return XFacture(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<XFacture?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XFacture> = Creator()

        fun getList(userData: JSONObject):ArrayList<XFacture>{
            // Any exception, such as a missing key or a type mismatch, gives an empty list instead
            // of propagating.
            return try{
                val navigationJson = userData.getJSONArray("impayeslist")
                val type = object : TypeToken<ArrayList<XFacture>>() {}.type
                // There is no no-arg constructor, so Gson builds instances without running the
                // Kotlin constructor, and non-null properties can hold null when their JSON keys
                // are missing.
                Gson().fromJson<Any>(navigationJson.toString(), type) as ArrayList<XFacture>
            }catch(e:Exception){ ArrayList<XFacture>()}
        }
    }
}
