package ma.iam.xpi.wallet.ui.menu.paybill.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * A service of a biller: its product code, its label and the fields of its search form.
 */
@Parcelize
class SubList(
    var code: String,
    var wording: String,
    var form: ArrayList<XForm> = ArrayList()
) : Parcelable, Serializable
