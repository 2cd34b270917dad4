/*
 * Hand-written Parcelable for a biller service, so it can travel as the "subList" intent extra.
 * writeToParcel and CREATOR.createFromParcel must stay in step: a field added or reordered in one
 * must change the same way in the other, or every later read is shifted.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

import ma.iam.xpi.wallet.ui.menu.paybill.model.XForm

/**
 * A service of a biller: product code, label, then the search form fields. The parcel layout is
 * code, wording, then the form list.
 */
class SubList(
    var code: String,
    var wording: String,
    var form: ArrayList<XForm> = ArrayList()
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(wording)
        parcel.writeList(form as List<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubList> {
            override fun createFromParcel(parcel: Parcel): SubList {
                // A null string in the parcel becomes empty, since the constructor takes non-null
                // values.
                val code = parcel.readString() ?: ""
                val wording = parcel.readString() ?: ""
                val form = ArrayList<XForm>()
                // readList fills the given list in place; XForm's class loader is passed so its
                // elements can be rebuilt.
                parcel.readList(form as MutableList<Any?>, XForm::class.java.classLoader)
                return SubList(code, wording, form)
            }

            override fun newArray(size: Int): Array<SubList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
