/*
 * Bundles a customer, an address, lists of cards and accounts and two text fields, and flattens
 * them into a Parcel and back. The customer and address are nested directly with no presence flag,
 * so both must be non-null. Each list is written as its size followed by its elements. The creator
 * uses those sizes as loop counters, so writer and reader must keep the same order.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class XEntity(val customer: XCustomer, var entityProfileWording: String? = null,
				   val address: XAddress,
				   var cardsArray: ArrayList<XCard> = arrayListOf(),
				   var accountsArray: ArrayList<XAccount> = arrayListOf(),
				   var totalBalance: String? = null,
				   var CRC: String? = "") : Parcelable, Serializable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		customer.writeToParcel(dest, 0)
		dest.writeString(entityProfileWording)
		address.writeToParcel(dest, 0)
		// Size prefix: for 2 cards this writes 2, then each card's data, and the reader loops
		// twice.
		dest.writeInt(cardsArray.size)
		cardsArray.forEach { it.writeToParcel(dest, 0) }
		dest.writeInt(accountsArray.size)
		accountsArray.forEach { it.writeToParcel(dest, 0) }
		dest.writeString(totalBalance)
		dest.writeString(CRC)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<XEntity> = object : Parcelable.Creator<XEntity> {
			override fun createFromParcel(parcel: Parcel): XEntity {

				val customer = XCustomer.CREATOR.createFromParcel(parcel)
				val entityProfileWording = parcel.readString()
				val address = parcelCreator<XAddress>().createFromParcel(parcel)
				var nb = parcel.readInt()
				val cardsArray = ArrayList<XCard>(nb)
				// Counts down to zero, reading one card per pass; an empty list writes 0, so the
				// loop does not run.
				while (nb != 0) {
					cardsArray.add(XCard.CREATOR.createFromParcel(parcel))
					nb--
				}
				// The same counter is reused for the accounts list, which is read only after all
				// the cards.
				nb = parcel.readInt()
				val accountsArray = ArrayList<XAccount>(nb)
				while (nb != 0) {
					accountsArray.add(parcelCreator<XAccount>().createFromParcel(parcel))
					nb--
				}
				val totalBalance = parcel.readString()
				val CRC = parcel.readString()

				return XEntity(customer, entityProfileWording, address, cardsArray, accountsArray, totalBalance, CRC)
			}

			override fun newArray(size: Int): Array<XEntity?> {
				return arrayOfNulls(size)
			}
		}
	}
}
