/*
 * Holds one entry of the "accountingOperationTypeList" JSON array as five strings, so it can pass
 * between Android components as a Parcelable or Serializable. The parcel writer and Creator must
 * keep the same field order. getAccountActivityList parses the array with Gson and passes
 * JSONException to the caller.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Because every parameter defaults to "", Kotlin generates a no-arg constructor that Gson uses, so
 * keys absent from the JSON keep "" rather than null.
 */
class XOperationType(
    val label: String = "",
    val lastUpdate: String = "",
    val xoptionId: String = "",
    val value: String = "",
    val createDate: String = ""
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(lastUpdate)
        parcel.writeString(xoptionId)
        parcel.writeString(value)
        parcel.writeString(createDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XOperationType> {
        /**
         * Each !! throws if the matching string was written as null, for example after an explicit
         * JSON null.
         */
        override fun createFromParcel(parcel: Parcel): XOperationType {
            return XOperationType(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<XOperationType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XOperationType> = Creator()

        @Throws(JSONException::class)
        fun getAccountActivityList(data:JSONObject):List<XOperationType>{
            // Throws JSONException when the key is missing or its value is not an array.
            val array = data.getJSONArray("accountingOperationTypeList")

            val type = object : TypeToken<List<XOperationType>>() {}.type
            return Gson().fromJson<Any>(array.toString(), type) as List<XOperationType>
        }
    }
}
