/*
 * Computes the EMV QR checksum one byte at a time, eight bit steps per byte, and returns it as
 * four uppercase hex digits.
 */
package ma.iam.xpi.wallet.lib.internal

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final xor), the
 * checksum of EMV QR payloads (tag 63).
 */
object CRC {

    fun crc16(data: ByteArray): String {
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            for (i in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                crc = crc and 0xFFFF
            }
        }
        // Empty data returns "FFFF"; a single zero byte gives 0xE1F0, so the output is "E1F0".
        return String.format("%04X", crc)
    }
}
