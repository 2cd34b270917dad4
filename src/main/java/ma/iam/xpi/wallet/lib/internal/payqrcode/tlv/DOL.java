package ma.iam.xpi.wallet.lib.internal.payqrcode.tlv;

/**
 * The whole element is held as a hex string holding the tag followed by the length. All lengths
 * below count hex characters, not bytes.
 */
public class DOL {

    /**
     * tag et longueur de l'element DOL.
     */
    private String Cdol;

    /**
     * correspond longeur de d'un element DOL.
     */
    private int dolLength;

    /**
     * position du DOL dans le FCI.
     */
    private int Index;

    /**
     * correspond longeur de l'offset du DOL.
     */
    private int Offset;

    private String value;

    public DOL(final String cdol, final int index, final int offset) {
        super();
        this.dolLength = cdol.length();
        this.Cdol = cdol;
        this.Index = index;
        this.Offset = offset;
    }

    /**
     *
     * @return tag et longueur
     */
    public String getCdol() {
        return Cdol;
    }

    /**
     *
     * @return longueur du DOL
     */
    public int getDolLength() {
        // This is in hex characters. For example, tag "9F02" with length "06" gives 4+2=6.
        return this.getTagLength() + this.getLengthLength();
    }

    /**
     *
     * @return position du DOL dans le FCI
     */
    public int getIndex() {
        return Index;
    }

    /**
     * recuperer la longeur de l'element du DOL.
     * @return longeur de l'element
     */
    public String getLength() {
        // la longueur suit directement le tag
        return Cdol.substring(this.getTagLength(), this.getTagLength()
                + this.getLengthLength());
    }

    /**
     * returne longeur de la longeur ou la longeur tout seule si elle depasse
     * 0x80.
     * @return nombre de caracteres hexa de la longueur
     */
    public int getLengthLength() {
        int lengthLength = 1;
        // bit to binary string
        String lengthString = Integer.toBinaryString(Integer.parseInt(Cdol
                .substring(this.getTagLength(), this.getTagLength() + 2), 16));
        // An 8-bit value with the top bit set means a long-form length. Its low 7 bits give the
        // count of following length bytes, and the result includes the first byte. For example,
        // "81" gives (1+1)*2=4 chars.
        if ((lengthString.startsWith("1")) && (lengthString.length() == 8)) {
            // 1000 1111 premier byte hexa
            // 0 1111 --> 15 en 1 byte sans le premier 1
            // (15 + 1) * 2 la longeur totale
            return (Integer.parseInt(lengthString.substring(1), 2) + 1) * 2;
        } else {
            return lengthLength * 2;
        }
    }

    public int getOffset() {
        return Offset;
    }

    /**
     * le tag de l'element DOL.
     * @return tag de l'element DOL
     */
    public String getTag() {
        int tLength = this.getTagLength();
        return Cdol.substring(0, tLength);
    }

    /**
     *
     * @return longeur du tag
     */
    public int getTagLength() {
        String bits = Integer.toBinaryString(Integer.parseInt(Cdol.substring(0,
                2), 16));

        // Low five bits all set means a two-byte tag. For example, 0x9F is 10011111, so the tag is
        // 4 hex chars; anything else gives 2.
        if (bits.endsWith("11111")) {
            return 4;
        }
        return 2;
    }

    /**
     *
     * @return valeur de l'element DOL
     */
    public String getValue() {
        return this.value;
    }

    /**
     *
     * @param length : pour changer la longeur du DOL.
     */
    public void setLength(final int length) {
        Cdol = Cdol.substring(0, this.getTagLength());
        // The new length is written in hex with two digits. For example, 16 is written as
        // "10".
        Cdol = new StringBuffer(Cdol).append(String.format("%02X", length))
                .toString();

    }

    /**
     *
     * @param offset : pour changer la valeur du offset
     */
    public void setOffset(final int offset) {
        this.Offset = offset;
    }

    /**
     *
     * @param tag : pour changer la valeur du tag de element DOL
     */
    public void setTag(final String tag) {
        // This keeps the current length field whole. The new tag is then placed in front of it.
        Cdol = this.getLength();
        StringBuffer cdol = new StringBuffer(Cdol);
        cdol.insert(0, tag);
        Cdol = cdol.toString();
    }

    /**
     *
     * @param value to set for selected element
     */
    public void setValue(final String value) {
        this.value = value;
    }

}
