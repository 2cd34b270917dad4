/*
 * Represents one bill payment history entry: ten string fields plus a nested list of XFacture
 * items. It can be passed through a Parcel and decoded from JSON with Gson. The Parcel layout is
 * the ten strings in constructor order, then the biller count, then each XFacture in turn.
 * createFromParcel reads that same sequence and hands each nested item to XFacture.CREATOR.
 * getBillHistoryList decodes the "accountactivityList" array into a mutable list.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.Type

class XBillHistory(val reference: String? = "",
                   val dateTime: String? = "",
                   val transactionType: String? = "",
                   val referenceFatourati: String? = "",
                   val refReglement: String? = "",
                   val amount: String? = "",
                   @SerializedName(value = "biller_code") val billeCode: String? = "",
                   val accountSrc: String? = "",
                   val accountactivityId: String? = "",
                   val billerName: String? = "",
                   val billers: List<XFacture> = ArrayList()): Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reference)
        parcel.writeString(dateTime)
        parcel.writeString(transactionType)
        parcel.writeString(referenceFatourati)
        parcel.writeString(refReglement)
        parcel.writeString(amount)
        parcel.writeString(billeCode)
        parcel.writeString(accountSrc)
        parcel.writeString(accountactivityId)
        parcel.writeString(billerName)
        // The size goes before the items so the reader knows how many XFacture records to consume.
        // For example, two billers are written as the int 2 followed by two XFacture records.
        parcel.writeInt(billers.size)
        for(facture in billers) facture.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XBillHistory> {
        override fun createFromParcel(parcel: Parcel): XBillHistory {
            return XBillHistory(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                mutableListOf<XFacture>().apply {
                    // Reads the count written by writeToParcel. A count of 0 gives an empty list
                    // and reads no XFacture data.
                    val count = parcel.readInt()
                    for(idx in 0 until count) add(
                        XFacture.CREATOR.createFromParcel(parcel) as XFacture
                    )
                }
            )
        }

        override fun newArray(size: Int): Array<XBillHistory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XBillHistory> = Creator()

        @Throws(JSONException::class)
        fun getBillHistoryList(billHistoryData: JSONObject): MutableList<XBillHistory> {
            // getJSONArray throws JSONException when "accountactivityList" is missing or is not an
            // array.
            val jsonArray = billHistoryData.getJSONArray("accountactivityList")
            val listType: Type = object : TypeToken<List<XBillHistory>>() {}.type
            return Gson().fromJson<Any?>(jsonArray.toString(), listType) as MutableList<XBillHistory>
        }
    }
}
