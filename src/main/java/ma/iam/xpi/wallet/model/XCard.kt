/*
 * Wallet card record that can pass between Android components as a Parcel or be Java-serialized.
 * writeToParcel writes the fields in a fixed order: three strings, an account count followed by
 * each account, a 0/1 flag and the optional default account, then thirteen strings.
 * createFromParcel in the companion reads them back in exactly that order, so the two must always
 * change together.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class XCard(
    val cardId: String,
    val autoStatus: String,
    val cardCategory: String,
    var accountsArray: ArrayList<XAccount> = ArrayList(),
    var defaultAccount: XAccount? = null,
    var defaultWallet: String = "T",
    val cardBrand: String,
    val cardStatus: String,
    val productId: String,
    val productType: String,
    val cardSeq: String,
    val phoneNumber: String,
    val embossingName: String,
    val binId: String,
    val atc: String,
    val openDate: String,
    val cardNumber: String,
) : Parcelable, Serializable {

    /**
     * Every string field is non-null, so the reader's !! calls succeed only on parcels this writer
     * produced.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardId)
        parcel.writeString(autoStatus)
        parcel.writeString(cardCategory)
        // The count goes before the elements so the reader can size the list and loop. For
        // example, two accounts write 2 and then two account records, while an empty list writes
        // just 0.
        parcel.writeInt(accountsArray.size)
        accountsArray.forEach { it.writeToParcel(parcel, 0) }
        // Presence flag for the optional default account
        if (defaultAccount != null) {
            parcel.writeInt(1)
            defaultAccount!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(defaultWallet)
        parcel.writeString(cardBrand)
        parcel.writeString(cardStatus)
        parcel.writeString(productId)
        parcel.writeString(productType)
        parcel.writeString(cardSeq)
        parcel.writeString(phoneNumber)
        parcel.writeString(embossingName)
        parcel.writeString(binId)
        parcel.writeString(atc)
        parcel.writeString(openDate)
        parcel.writeString(cardNumber)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Arguments are passed by position in constructor order, which matches the write order,
     * including defaultWallet as the first string after the default account.
     */
    companion object CREATOR : Parcelable.Creator<XCard> {
        override fun createFromParcel(parcel: Parcel): XCard {
            return XCard(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<XAccount>(size).apply {
                        // Reads exactly as many accounts as the count says. A mismatch with the
                        // writer would shift every field read after it.
                        for (i in 0 until size) add(parcelCreator<XAccount>().createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() != 0) parcelCreator<XAccount>().createFromParcel(parcel) else null,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Array slots start as null until they are filled.
         */
        override fun newArray(size: Int): Array<XCard?> = arrayOfNulls(size)
    }
}
