/*
 * Builds and reads payment QR payloads as TLV strings, through the TLV helper. generate turns this
 * object's fields into a TLV string, encrypting the phone number with XAESEncrypt and also storing
 * a masked copy. getAmount, getClearPhoneNumber, getCrc and verifyCrc each parse a given TLV
 * string on their own and never read the instance fields. Encryption and decryption both use the
 * static cipherKey shared by every instance.
 */
package ma.iam.xpi.wallet.lib.internal.payqrcode

import android.arch.lifecycle.MutableLiveData

import ma.iam.xpi.wallet.lib.internal.CRC
import ma.iam.xpi.wallet.lib.internal.XAESEncrypt
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.payqrcode.tlv.TLV

class PayQRCode {
    private val merchantPayCode = "12"
    private val p2pCode = "12"

    companion object {
        /**
         * Shared by all instances, so codes built under one key can only be read back by
         * getClearPhoneNumber while the same key is set.
         */
        var cipherKey = "YOUR_CIPHER_KEY"
    }

    //format
    val NO_ENCRYPT = "0"
    val ENCRYPT = "1"

    object OperationType {
        val P2P = "0"
        val F2F = "1"
        val E_COMMERCE = "2"
        val D_F2F = "3"
        val STATIC = "9"
    }

    private fun cipher(string: String): String {
        return XAESEncrypt.encrypt(cipherKey, string)
    }

    private fun deCipher(encrypted: String): String {
        return XAESEncrypt.decrypt(cipherKey, encrypted)
    }

    var pIMethod: String? = ""
    var gUniqueIdentifier: String? = "5bb66a92d69c0ea742dd4f754590fa0a"
    var formatEncrypt: String? = ENCRYPT
    var formatReference: String? = "0"
    lateinit var referencePayed: String
    lateinit var referencePayedMasked: String
    var phoneNumber: String? = ""
    var merchantCode: String? = "9999"
    var transactionCurrency: String? = "504"
    var transactionAmount: String? = null
    var countryCode: String? = "MA"
    var merchantName: String? = ""
    var merchantCity: String? = ""
    var trxPropose: String? = "QR Dynamic"
    var unreservedUI: String? = "37b3a355b830b3bf0974d23608a6f162"
    var typeOperation: String? = ""
    var formatSignature: String? = "0"
    var merchantQRcodeVersion: String? = "010002"
    var merchantQRcodeInstance: String? = "01"

    var cRC: String? = null

    // Hides characters 5 to 10 of a 13-character international phone number
    private fun maskedPhone(phone: String?): String {
        // A null phone gives a null length, which is not 13, so null is rejected here too. A
        // 13-character input comes back 12 characters long, because six characters (indexes 5 to
        // 10) become five '#'.
        if (phone?.length != 13) throw Throwable("Incorrect phone number")
        return phone.replaceRange(5, 11, "#####")
    }

    fun generate(operationType: String): String {
        val tlv = TLV("000201")

        tlv.setTagValue("01", this.merchantPayCode)
        tlv.setTagValue("26.00", this.gUniqueIdentifier)
        // Always writes ENCRYPT, whatever formatEncrypt holds.
        tlv.setTagValue("26.02", this.ENCRYPT)
        tlv.setTagValue("26.05", formatReference)

        // The !! throws on a null phone before maskedPhone can reject it. Tag 26.06 is the
        // ciphertext that getClearPhoneNumber later decrypts.
        tlv.setTagValue("26.06", this.cipher(this.phoneNumber!!))
        tlv.setTagValue("26.07", this.maskedPhone(this.phoneNumber))

        // Only F2F codes carry the merchant code, country, name and city tags.
        if (operationType == OperationType.F2F) {
            tlv.setTagValue("52", this.merchantCode)
            tlv.setTagValue("58", this.countryCode)
            tlv.setTagValue("59", this.merchantName)
            tlv.setTagValue("60", this.merchantCity)
        }
        tlv.setTagValue("53", this.transactionCurrency)

        if (this.transactionAmount != null && this.transactionAmount != "") {
            XLog.debug("transactionAmount >> " + this.transactionAmount)
            // toFloat throws on non-numeric text. "0" or "-5" parses but leaves tag 54 out, so
            // getAmount then returns "".
            if (this.transactionAmount?.toFloat()!! > 0) {
                tlv.setTagValue("54", this.transactionAmount)
            }
        }

        tlv.setTagValue("62.08", this.trxPropose)
        tlv.setTagValue("80.00", this.unreservedUI)
        tlv.setTagValue("80.01", operationType)
        tlv.setTagValue("80.04", this.formatSignature)
        tlv.setTagValue("80.05", this.merchantQRcodeVersion)
        tlv.setTagValue("80.06", this.merchantQRcodeInstance)

        return tlv.getTLVstring()
    }


    fun getAmount(tlvString: String): String {
        val tlv = TLV(tlvString)
        val amount = tlv.getTagValue("54")
        return amount ?: ""
    }


    fun getClearPhoneNumber(tlvString: String): String {
        val tlv = TLV(tlvString)

        // The value is decrypted with the current cipherKey. The replace swaps every "+212" in the
        // plaintext for "0", not only a leading one.
        val phoneNumber: String = tlv.getTagValue("26.06")

        var phoneDecrypted = deCipher(phoneNumber)
        phoneDecrypted = phoneDecrypted.replace("+212", "0")
        return phoneDecrypted
    }

    fun getCrc(tlvString: String): String {
        val tlv = TLV(tlvString)
        val crc = tlv.getTagValue("63")
        return crc
    }

    /**
     * Checks the CRC (tag 63) of an incoming TLV string.
     */
    fun verifyCrc(tlvString: String): Boolean {
        val tlv = TLV(tlvString)
        XLog.debug("TLV WITH 63 TAG >>> " + tlv.getTLVstring())
        var crcString = tlv.getTagValue("63")
        // Tag 63 is removed first, because the stored checksum cannot cover its own value.
        tlv.removeTag("63")
        XLog.debug("TLV WITHOUT 63 TAG >>> " + tlv.getTLVstring())

        // Hashes the remaining TLV text with the literal "6304" appended. Any change to what is
        // appended here changes every computed checksum.
        val tlvToCheck = tlv.getTLVstring() + "6304"
        val checkCrc = CRC.crc16(tlvToCheck.toByteArray())

        XLog.debug("TLV checkCrc >>> " + checkCrc)
        XLog.debug("TLV crc >>> " + crcString)

        // The comparison is plain string equality, so CRC.crc16 must produce text in exactly the
        // format stored in tag 63.
        return checkCrc == crcString
    }

    val tlvLiveData = MutableLiveData<PayQRCode>();
    override fun toString(): String {
        // Reading referencePayed and referencePayedMasked throws if either lateinit field has not
        // been set yet, so calling toString before they are assigned fails.
        return "PayQRCode(pIMethod=$pIMethod, gUniqueIdentifier=$gUniqueIdentifier, formatEncrypt=$formatEncrypt, formatReference=$formatReference, referencePayed=$referencePayed, referencePayedMasked=$referencePayedMasked, merchantCode=$merchantCode, transactionCurrency=$transactionCurrency, transactionAmount=$transactionAmount, countryCode=$countryCode, merchantName=$merchantName, merchantCity=$merchantCity, unreservedUI=$unreservedUI, typeOperation=$typeOperation, formatSignature=$formatSignature, QRVersion=$merchantQRcodeVersion, QRInstance=$merchantQRcodeInstance, cRC=$cRC)"
    }


}
