/*
 * Describes one form field by tag, type, label, text, list values and a component of any type, and
 * parcels it so it can pass between Android components. writeToParcel writes four strings, the
 * list size, each list value and then the component, and CREATOR reads them back in that order.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class XForm(
    var tag: String? = "",
    var type: String? = "",
    var label: String? = "",
    var text: String? = "",
    var listVals: List<Any?> = ArrayList(),
    var component: Any? = null
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeString(type)
        parcel.writeString(label)
        parcel.writeString(text)
        parcel.writeInt(listVals.size)
        // writeValue records each value's type with it, so every value must be of a type Parcel
        // can marshal or writing throws.
        listVals.forEach { parcel.writeValue(it) }
        parcel.writeValue(component)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XForm> {
            override fun createFromParcel(parcel: Parcel): XForm {
                val tag = parcel.readString()
                val type = parcel.readString()
                val label = parcel.readString()
                val text = parcel.readString()

                val listValsLength = parcel.readInt()
                val listVals = ArrayList<Any?>(listValsLength)
                for (i in 0 until listValsLength) listVals.add(parcel.readValue(Any::class.java.classLoader))

                return XForm(
                    tag,
                    type,
                    label,
                    text,
                    listVals,
                    parcel.readValue(Any::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<XForm?> {
                return arrayOfNulls(size)
            }
        }
    }
}
