/*
 * Holds one account's identity, currency, balance, description and type as strings, plus a default
 * flag, and can be passed as a Parcelable or Serializable.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import java.io.Serializable

@Parcelize
data class XAccount(
    val accountId: String,
    var hostAccountNumber: String? = "",
    val currencyISOCode: String,
    val balance: String,
    val accountDesc: String,
    val accountType: String,
    val accountTypeWording: String,
    val checkDefault: Boolean
): Serializable, Parcelable
