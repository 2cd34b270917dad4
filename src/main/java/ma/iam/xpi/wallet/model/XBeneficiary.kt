/*
 * Holds one beneficiary contact as four nullable strings. It can be passed between Android
 * components as a Parcel and built from a server JSONObject through Gson. The Parcel carries
 * values by position only, so writeToParcel and Creator.createFromParcel must keep the same field
 * order.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.Type

data class XBeneficiary(var publicUserContactId: String? = null,
                        var contactPhoneNumber: String? = null,
                        var contactRib: String? = null,
                        var contactName: String? = null) : Parcelable, Serializable {

    /**
     * Writes the fields in constructor order. createFromParcel passes its four reads to the
     * constructor in that same order, so any reordering or new field must change both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publicUserContactId)
        parcel.writeString(contactPhoneNumber)
        parcel.writeString(contactRib)
        parcel.writeString(contactName)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XBeneficiary> {
        override fun createFromParcel(parcel: Parcel): XBeneficiary {
            return XBeneficiary(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<XBeneficiary?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XBeneficiary> = Creator()

        @Throws(JSONException::class)
        fun getListBenif(userData: JSONObject): List<XBeneficiary> {
            // getJSONArray throws JSONException when "userContacts" is missing or is not an array.
            // Gson then maps each element's keys onto the matching property names.
            val jsonArray = userData.getJSONArray("userContacts")
            val listType: Type = object : TypeToken<List<XBeneficiary>>() {}.type
            return Gson().fromJson<Any?>(jsonArray.toString(), listType) as List<XBeneficiary>
        }
    }
}
