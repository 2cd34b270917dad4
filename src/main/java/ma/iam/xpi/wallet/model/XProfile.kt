/*
 * Holds a user profile that is built from JSON with Gson and passed between Android components
 * through a Parcel. setProfile is the entry point from JSON, and it can also publish the result to
 * GlobalVariables. updateBalance and updateDefaultWallet change the nested entity rather than the
 * flat fields. writeToParcel and Creator.createFromParcel share one field order, with int flags
 * marking the nullable entity and isEntityDist, so any field added or reordered in one must be
 * mirrored in the other.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.toS
import java.io.Serializable
import org.json.JSONObject

data class XProfile(
    var entity: XEntity? = null,
    var list_accounts: ArrayList<XAccount> = ArrayList(),
    var phoneNumber: String? = "",
    var entitytype: String? = "",
    var education: String? = "",
    var statusDate: String? = "",
    var idNumber: String? = "",
    var gender: String? = "",
    var birthDate: String? = "",
    var EntityProfileType: String? = null,
    var entityProfile: String? = "",
    var userName: String? = "",
    var firstName: String? = "",
    var lastName: String? = "",
    var email: String? = "",
    var adress: String? = "",
    var hostEntityNumber: String? = "",
    var entityType: String? = "",
    var checkDefaultWallet: Boolean = false,
    var entityId: String? = "",
    var entityStatus: String? = "",
    var entitySubType: String? = "",
    var nationality: String? = "",
    var userProfile: String? = "",
    var userProfileWording: String? = "",
    var isEntityDist: Boolean? = false,
    var emailVerificationFlag: String? = "F",
    var totalBalance: String? = "",
    var entityPlafond: String? = "",
) : Parcelable, Serializable {

    /**
     * Returning 0 reports that the flattened form carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * optString yields an empty string for a missing key, so getString is reached only when the
     * key exists and cannot throw. A blank value such as " " is then ignored. The balance lands on
     * entity.totalBalance, not on this object's own totalBalance field, and nothing happens when
     * entity is null.
     */
    fun updateBalance(jsonObject: JSONObject) {
        val statusBalance = jsonObject.optString("totalBalance")
        if (statusBalance.isNotEmpty()) {
            jsonObject.getString("totalBalance").let { balance ->
                if (balance.isNotBlank()) {
                    entity?.totalBalance = balance
                }
            }
        }
    }

    /**
     * Only the first card is changed, and the Boolean is stored in the form toS gives it. If
     * entity or its cardsArray is null, the elvis branch throws NullPointerException instead of
     * silently doing nothing.
     */
    fun updateDefaultWallet(newDefaultCard: Boolean) {
        entity?.cardsArray?.let {
            it[0].defaultWallet = toS(newDefaultCard)
        } ?: throw NullPointerException()

    }

    /**
     * The write order here is the read order in Creator.createFromParcel. The entity gets a 1/0
     * presence flag before its own payload, and the accounts get a count before their items.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        entity?.let {
            dest.writeInt(1)
            entity!!.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        dest.writeInt(list_accounts.size)
        for (Account in list_accounts) {
            Account.writeToParcel(dest, 0)
        }
        dest.writeString(phoneNumber)
        dest.writeString(entitytype)
        dest.writeString(education)
        dest.writeString(statusDate)
        dest.writeString(idNumber)
        dest.writeString(gender)
        dest.writeString(birthDate)
        dest.writeString(EntityProfileType)
        dest.writeString(entityProfile)
        dest.writeString(userName)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeString(adress)
        dest.writeString(hostEntityNumber)
        dest.writeString(entityType)
        dest.writeInt(if (checkDefaultWallet) 1 else 0)
        dest.writeString(entityId)
        dest.writeString(entityStatus)
        dest.writeString(entitySubType)
        dest.writeString(nationality)
        dest.writeString(userProfile)
        dest.writeString(userProfileWording)
        // Two ints keep three states apart: null writes 0, false writes 1 then 0, and true writes
        // 1 then 1.
        isEntityDist?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        dest.writeString(emailVerificationFlag)
        dest.writeString(totalBalance)
        dest.writeString(entityPlafond)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XProfile> = Creator()

        /**
         * With a top-level "USER" key only that nested object is parsed, for example
         * {"USER":{"firstName":"A"}} gives firstName "A". Otherwise the whole object is parsed.
         * When setGlobal is true, the new profile is stored in GlobalVariables.profile before it
         * is returned.
         */
        fun setProfile(userData: JSONObject, setGlobal: Boolean = false): XProfile {
            var userInfo = userData.toString()
            if (userData.has("USER")) {
                userInfo = userData.getJSONObject("USER").toString()
            }
            return (Gson().fromJson(userInfo, XProfile::class.java) as XProfile).apply {
                if (setGlobal)
                    GlobalVariables.profile = this
            }
        }
    }

    class Creator : Parcelable.Creator<XProfile> {
        /**
         * The arguments are positional and follow the constructor order, so each read must line up
         * with the matching write in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): XProfile {
            return XProfile(
                if (parcel.readInt() != 0) XEntity.CREATOR.createFromParcel(parcel) else null,
                ArrayList<XAccount>().apply {
                    // Counts down from the written size, reading one account per step, so a size
                    // of 0 leaves the list empty.
                    var mutableSize = parcel.readInt()
                    while (mutableSize != 0) {
                        add(parcelCreator<XAccount>().createFromParcel(parcel))
                        mutableSize -= 1
                    }
                },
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        /**
         * Parcelable.Creator needs an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<XProfile?> {
            return arrayOfNulls(size)
        }
    }
}
