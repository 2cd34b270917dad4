/*
 * Holds one entry of the "offersList" JSON array and passes it between Android components as a
 * Parcelable or Serializable. writeToParcel and Creator.createFromParcel share a fixed order of
 * six strings. parse reads the array with Gson and lets JSONException reach the caller.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class XOffer(val fromDate:String,val englishPriceDescription:String,val englishDescription:String,val toDate:String,val productName:String,val productId:String):Parcelable,Serializable {

    /**
     * Gson can leave these non-null properties null when a key is missing. A null written here
     * then makes the matching !! in createFromParcel throw.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromDate)
        parcel.writeString(englishPriceDescription)
        parcel.writeString(englishDescription)
        parcel.writeString(toDate)
        parcel.writeString(productName)
        parcel.writeString(productId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XOffer> {
        override fun createFromParcel(parcel: Parcel): XOffer {
            return XOffer(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<XOffer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XOffer> = Creator()

        @Throws(JSONException::class)
        fun parse(data:JSONObject):List<XOffer>{
            // Throws JSONException when "offersList" is missing or is not an array.
            val array = data.getJSONArray("offersList")
            val type = object : TypeToken<List<XOffer>>() {}.type
            return Gson().fromJson<Any>(array.toString(), type) as List<XOffer>
        }
    }
}
