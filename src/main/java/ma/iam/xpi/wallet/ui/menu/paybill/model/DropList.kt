/*
 * A value and label pair, passable as a Parcelable or Serializable.
 */
package ma.iam.xpi.wallet.ui.menu.paybill.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
data class DropList(
    val value: String,
    val label: String
) : Parcelable, Serializable
