/*
 * Describes a form field by tag, type, label and text; @RawValue lets Parcelize accept the untyped
 * list values and component.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue
import java.io.Serializable

@Parcelize
data class XForm(
    var tag: String? = "",
    var type: String? = "",
    var label: String? = "",
    var text: String? = "",
    var listVals: List<@RawValue Any?> = ArrayList(),
    var component: @RawValue Any? = null
) : Parcelable, Serializable
