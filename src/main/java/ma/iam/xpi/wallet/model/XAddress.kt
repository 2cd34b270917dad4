/*
 * Mutable contact details (phones, care-of, email, first address line) that can be passed as a
 * Parcelable or Serializable.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import java.io.Serializable

@Parcelize
data class XAddress(
    var phone : String,
    var careOf : String,
    var mobilePhone : String,
    var email : String,
    var line1 : String
): Parcelable,Serializable
