package ma.iam.xpi.wallet.lib.internal

import android.util.Base64
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text, Base64 (no wrap). The AES-256 key is the SHA-256 of the
 * key string. Without an IV the output stays short enough for a QR payload's two-digit TLV length.
 */
object XAESEncrypt {

    // The in-memory PIN's key is made at each start, so no key for it ships in the app.
    val defaultKey = UUID.randomUUID().toString()

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    private fun secretKey(key: String): SecretKeySpec =
            SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    fun encrypt(key: String, plain: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(key: String, cipherText: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key))
        return String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
