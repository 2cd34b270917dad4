/*
 * Holds a customer record of seventeen nullable text fields plus an optional XNote, and flattens
 * it into an Android Parcel and back; it is also marked Serializable. writeToParcel writes the
 * strings in a fixed order, then an int flag and, when the flag is 1, the note's own data. CREATOR
 * reads the same sequence back in the same order. Any field added, removed or moved must change on
 * both sides together, or each later value lands in the wrong field.
 */
package ma.iam.xpi.wallet.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Each string defaults to "" when omitted, yet a value written as null goes through the Parcel and
 * comes back null.
 */
data class XCustomer(var mobilePhone: String? = "",
                     var entitytype: String? = "",
                     var education: String? = "",
                     var statusDate: String? = "",
                     var legalIdentification: String? = "",
                     var gender: String? = "",
                     var birthDate: String? = "",
                     var entityProfile: String? = "",
                     var firstName: String? = "",
                     var lastName: String? = "",
                     var hostEntityNumber: String? = "",
                     var entityType: String? = "",
                     var entityId: String? = "",
                     var entityStatus: String? = "",
                     var customerName: String? = "",
                     var entitySubType: String? = "",
                     var nationality: String? = "",

                     var note: XNote? = null) : Parcelable, Serializable {
	/**
	 * Returns 0, so the flattened data is declared to hold no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(mobilePhone)
		dest.writeString(entitytype)
		dest.writeString(education)
		dest.writeString(statusDate)
		dest.writeString(legalIdentification)
		dest.writeString(gender)
		dest.writeString(birthDate)
		dest.writeString(entityProfile)
		dest.writeString(firstName)
		dest.writeString(lastName)
		dest.writeString(hostEntityNumber)
		dest.writeString(entityType)
		dest.writeString(entityId)
		dest.writeString(entityStatus)
		dest.writeString(customerName)
		dest.writeString(entitySubType)
		dest.writeString(nationality)

		// Copied into a local so the smart cast to non-null holds, since note is a mutable
		// property.
		val note = this.note
		if (note != null) {
			// Presence flag: 1 means the note's fields follow and 0 means nothing follows; the
			// creator reads this int before deciding whether to read a note.
			dest.writeInt(1)
			note.writeToParcel(dest, 0)
		} else {
			dest.writeInt(0)
		}

	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<XCustomer> = object : Parcelable.Creator<XCustomer> {
			override fun createFromParcel(parcel: Parcel): XCustomer {
				// The named arguments are evaluated top to bottom, and that order must match the
				// write order above, ending with the note flag.
				return XCustomer(mobilePhone = parcel.readString(),
					entitytype = parcel.readString(),
					education = parcel.readString(),
					statusDate = parcel.readString(),
					legalIdentification = parcel.readString(),
					gender = parcel.readString(),
					birthDate = parcel.readString(),
					entityProfile = parcel.readString(),
					firstName = parcel.readString(),
					lastName = parcel.readString(),
					hostEntityNumber = parcel.readString(),
					entityType = parcel.readString(),
					entityId = parcel.readString(),
					entityStatus = parcel.readString(),
					customerName = parcel.readString(),
					entitySubType = parcel.readString(),
					nationality = parcel.readString(),
					note = if (parcel.readInt() != 0) XNote.CREATOR.createFromParcel(parcel) as XNote else null)
			}

			override fun newArray(size: Int): Array<XCustomer?> {
				return arrayOfNulls(size)
			}
		}
	}
}
