/*
 * Holds a value and its display label, written to a Parcel as value then label and read back by
 * CREATOR in that same order.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class DropList(
    val value: String,
    val label: String
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DropList> {
            override fun createFromParcel(parcel: Parcel): DropList {
                // Both reads use !!, so a parcel with a null in either slot throws a
                // NullPointerException.
                return DropList(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DropList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
