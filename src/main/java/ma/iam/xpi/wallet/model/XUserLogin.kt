/*
 * Holds a logged-in user's profile, address, wallet cards, accounts and total balance, built from
 * server JSON with Gson and passed between Android components as a Parcel. setProfile creates the
 * object, and updateBalance later replaces only totalBalance from a newer response. writeToParcel
 * and Creator.createFromParcel must stay in step: customer, both wordings, address, the flag as an
 * int, each list preceded by its size, then the balance.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONObject
import java.io.Serializable

data class XUserLogin(
        val customer: XCustomer,
        val entityProfileWording: String? = "",
        val entityStatusWording: String? = "",
        val address: XAddress,
        val checkDefaultWallet: Boolean = false,
        var cardsArray: ArrayList<XCard> = ArrayList(),
        var list_accounts: ArrayList<XAccount> = ArrayList(),
        var totalBalance: String? = "0.0"
) : Parcelable, Serializable {


    companion object {
        /**
         * When the response wraps the profile, as in {"USER":{...}}, only the inner object is
         * parsed; otherwise the whole object is treated as the profile.
         */
        fun setProfile(userData: JSONObject): XUserLogin {
            var value = userData.toString()
            if (userData.has("USER")) {
                value = userData.getJSONObject("USER").toString()
            }
            return Gson().fromJson(value, XUserLogin::class.java) as XUserLogin
        }
        @JvmField val CREATOR: Parcelable.Creator<XUserLogin> = XUserLogin.Creator()
    }

    override fun describeContents(): Int {
        return 0
    }


    fun updateBalance(jsonObject: JSONObject){
        // optString gives an empty string when the key is absent, so a response without
        // totalBalance leaves the current balance untouched.
        val optBalance = jsonObject.optString("totalBalance")
        if (!optBalance.isNullOrEmpty()){
            val balance = jsonObject.getString("totalBalance")
            // A whitespace-only value such as " " passes the first check but is rejected here, so
            // the old balance is kept.
            if (!balance.isNullOrBlank()){
                this.totalBalance = balance
            }
        }
    }

    class Creator : Parcelable.Creator<XUserLogin> {
        override fun createFromParcel(
                parcel: Parcel
        ): XUserLogin {
            val customer = XCustomer.CREATOR.createFromParcel(parcel) as XCustomer
            val entityProfileWording = parcel.readString()
            val entityStatusWording = parcel.readString()
            val address = parcelCreator<XAddress>().createFromParcel(parcel) as XAddress
            // Read as 1 or 0 from writeToParcel; any nonzero value counts as true.
            val checkDefaultWallet = parcel.readInt() != 0
            // The size written before the cards tells how many entries to read, so a list of 3
            // cards reads exactly 3 entries before the accounts size.
            val cardsCount = parcel.readInt()
            val cardsArray = ArrayList<XCard>(cardsCount)
            repeat(cardsCount) {
                cardsArray.add(XCard.CREATOR.createFromParcel(parcel) as XCard)
            }
            val accountsCount = parcel.readInt()
            val listAccounts = ArrayList<XAccount>(accountsCount)
            repeat(accountsCount) {
                listAccounts.add(parcelCreator<XAccount>().createFromParcel(parcel) as XAccount)
            }
            val totalBalance = parcel.readString()
            return XUserLogin(customer, entityProfileWording, entityStatusWording, address,
                    checkDefaultWallet, cardsArray, listAccounts, totalBalance)
        }

        override fun newArray(
                size: Int
        ): Array<XUserLogin?> = arrayOfNulls(size)
    }

    override fun writeToParcel(
            parcel: Parcel,
            flags: Int
    ) {
        customer.writeToParcel(parcel, 0)
        parcel.writeString(entityProfileWording)
        parcel.writeString(entityStatusWording)
        address.writeToParcel(parcel, 0)
        parcel.writeInt(if (checkDefaultWallet) 1 else 0)
        parcel.writeInt(cardsArray.size)
        cardsArray.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(list_accounts.size)
        list_accounts.forEach{
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(totalBalance)
    }
}
