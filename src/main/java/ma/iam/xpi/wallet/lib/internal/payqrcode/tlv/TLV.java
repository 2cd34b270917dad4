package ma.iam.xpi.wallet.lib.internal.payqrcode.tlv;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds a TLV string as fixed-width fields: a tag of tagLength chars, a decimal length of
 * tagLenghtLenght chars, then that many value chars. Defaults are 2 and 2, so "0103abc" is tag
 * "01", length 3, value "abc".
 */
public class TLV {
    protected String TLVstring;
    private int tagLength;
    private int tagLenghtLenght;

    public TLV(String tlv_values) {
        this.TLVstring = tlv_values;
        this.tagLength = 2;
        this.tagLenghtLenght = 2;
    }

    public TLV(String tlv_values, int tagLength, int tagLenghtLenght) {
        this.TLVstring = tlv_values;
        this.tagLength = tagLength;
        this.tagLenghtLenght = tagLenghtLenght;
    }

    /**
     * @param tags Known tags, keyed by their position
     * @return Returns the decoded entries of the TLV string, keyed by the position of their tag in tags (-1 if unknown)
     */
    public TreeMap<Integer, DOL> TLVDecoder(TreeMap<Integer, DOL> tags) {
        String tlv_values = this.TLVstring;
        DOL dol = new DOL(tlv_values, 0, 0);
        TreeMap<Integer, DOL> dols = new TreeMap<Integer, DOL>();
        if (tlv_values != null) {
            int datalen = tlv_values.length();
            int start = 0;
            int i = 0;
            while (datalen > 0) {
                dol = new DOL(tlv_values, i, start);
                // The value starts after the tag and length fields; with defaults and "0103abc"
                // that is substring(4, 7). A non-numeric length throws NumberFormatException and a
                // short string throws StringIndexOutOfBoundsException.
                dol.setValue(tlv_values.substring(dol.getTagLength() + dol.getLength().length(), dol.getTagLength() + dol.getLength().length() + parseTLVTagLen(dol.getLength())));

                // Tags not found in tags all map to -1, so a later unknown tag overwrites an
                // earlier one; a repeated known tag also keeps only its last entry.
                dols.put(getTagPosition(dol.getTag(), tags), dol);

                // Both datalen and the remaining string shrink by one whole entry, header plus
                // value, so the loop ends when the input is used up. It only ends cleanly if every
                // entry length matches the data.
                datalen = datalen - dol.getDolLength() - parseTLVTagLen(dol.getLength());
                start = start + dol.getDolLength() + parseTLVTagLen(dol.getLength());
                if (datalen > 0) {
                    // The string is cut only while data remains, so the last entry never calls
                    // substring past the end.
                    tlv_values = tlv_values.substring(dol.getDolLength() + parseTLVTagLen(dol.getLength()));
                }
                i++;
            }
        }
        return dols;
    }

    /**
     * @param tlv_Data Input string containing the data for all available TLVs
     * @return Returns the length of the value in the first TLV
     */
    public int getFirstTLVLength(String tlv_Data) {
        // The length field sits right after the tag, so with defaults "0103abc" gives
        // parseInt("03") = 3.
        return this.parseTLVTagLen(tlv_Data.substring(this.getFirstTLVTagLength(tlv_Data),
                this.getFirstTLVTagLength(tlv_Data) + this.getFirstTLVTagLenghtLenght(tlv_Data)));
    }

    /**
     * @param tlv_Data Input string containing the data for all available TLVs
     * @return Returns the first TLV's tag
     */
    public String getFirstTLVTag(String tlv_Data) {
        // A string shorter than the tag width yields null instead of throwing.
        try {
            return tlv_Data.substring(0, getFirstTLVTagLength(tlv_Data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param tlv_Data A string in a TLV format
     * @return Returns the length of the TLV length field
     */
    public int getFirstTLVTagLenghtLenght(String tlv_Data) {
        return this.getTagLenghtLenght();
    }

    /**
     * @param tlv_Data A string in a TLV format
     * @return Returns the TLV tag length
     */
    public int getFirstTLVTagLength(String tlv_Data) {
        return this.getTagLength();
    }

    /**
     * @param tlv_Data Input string containing the data for all available TLVs
     * @return Returns the first TLV's value
     */
    public String getFirstTLVValue(String tlv_Data) {
        return tlv_Data.substring(this.getFirstTLVTagLength(tlv_Data) + this.getFirstTLVTagLenghtLenght(tlv_Data),
                this.getFirstTLVTagLength(tlv_Data) + this.getFirstTLVTagLenghtLenght(tlv_Data)
                        + this.getFirstTLVLength(tlv_Data));
    }

    public String getTLVstring() {
        return this.TLVstring;
    }

    /**
     * @return Returns the tagLenghtLenght.
     */
    public int getTagLenghtLenght() {
        return tagLenghtLenght;
    }

    /**
     * @return Returns the tagLength.
     */
    public int getTagLength() {
        return tagLength;
    }

    /**
     * Returns the last key whose DOL has this tag, or -1. Every value in tags must be a
     * DOL or the cast fails.
     */
    public int getTagPosition(String elementKey, TreeMap tags) {
        int pos = -1;
        for (Map.Entry entry : (Set<Map.Entry>) tags.entrySet()) {

            if (elementKey.equals(((DOL) entry.getValue()).getTag())) {
                pos = Integer.parseInt(entry.getKey().toString());
            }
        }
        return pos;
    }

    public String getTagValue(String tag) {
        if (this.TLVstring == null || tag == null || "".equals(tag)) return "";
        return getTagValue(this.TLVstring, tag);
    }

    /**
     * Returns the value for tag; nested tags are separated by '.'.
     *
     * @param tlv_Data Input string containing the data for all available TLVs
     * @param tag      Input TLV tag
     * @return Returns the tag value
     */
    public String getTagValue(String tlv_Data, String tag) {
        if (tlv_Data != null && !"".equals(tlv_Data)) {
            // Only the last '.' counts: for "62.05" the value of "62" is looked up first, and "05"
            // is then searched inside it. Deeper paths resolve by recursion on the prefix.
            for (int i = tag.length() - 1; i > 0; i--) {
                if (tag.charAt(i) == '.') {

                    tlv_Data = (tlv_Data == null || "".equals(tlv_Data)) ? null : getTagValue(tlv_Data, tag.substring(0, i));
                    tag = tag.substring(i + 1);
                    i++;
                    break;

                }
            }
            // tlv_Data can be null here when the parent tag was missing, which gives null.
            return tlv_Data == null ? null : getTagValue_(tlv_Data, tag);
        }
        return null;
    }

    /**
     * @param tlv_Data Input string containing the data for all available TLVs
     * @param tag      Input TLV tag
     * @return Returns the tag value
     */
    public String getTagValue_(String tlv_Data, String tag) {
        // Steps whole entries from the start, so tag-like text inside a value never matches. The
        // bound stops once no full header fits.
        for (int i = 0; i <= tlv_Data.length() - this.getTagLength() - this.getTagLenghtLenght(); ) {
            String subTLV = tlv_Data.substring(i);
            if (subTLV == null || subTLV.equals("")) {
                break;
            }

            if (tag.equals(getFirstTLVTag(subTLV))) {
                return getFirstTLVValue(subTLV);
            }

            // A length field that does not parse throws NumberFormatException here rather than
            // returning null.
            i += getFirstTLVTagLength(subTLV) + getFirstTLVTagLenghtLenght(subTLV) + getFirstTLVLength(subTLV);
        }
        return null;
    }

    int parseTLVTagLen(String tlvTagLenStr) {
        return Integer.parseInt(tlvTagLenStr);
    }

    /**
     * @param cdol The CDOL1 template
     * @return Returns the concatenated values of the tags listed in the template
     */
    public String populateCDOL(String cdol) {
        // Builds the result by walking the template as DOL entries and appending the value of each
        // listed tag from TLVstring; a tag that is absent adds nothing.
        String CDOL1Formatted = "";

        if (cdol != null) {
            int datalen = cdol.length();
            int start = 0;
            int i = 0;
            while (datalen > 0) {
                DOL dol = new DOL(cdol, i, start);

                String value = getTagValue(dol.getTag());
                CDOL1Formatted += value == null ? "" : value;
                datalen = datalen - dol.getDolLength();
                start = start + dol.getDolLength();
                if (datalen > 0) {
                    cdol = cdol.substring(dol.getDolLength());
                }
                i++;
            }
        }
        return CDOL1Formatted;
    }

    /**
     * @param tlvDataLenStr TLV value whose length is formatted
     * @return Returns a String of lentgh of TLV data, in decimal format padded to getTagLenghtLenght()
     */
    String prapareTLVTagLen(String tlvDataLenStr) {
        // The value is written as a decimal char count, at least two digits, then padded with '0'
        // to the length-field width. A 5-char value gives "05" with the default width. A value
        // longer than the field can hold makes a field wider than the parser expects.
        return AsciiTool.paddingString(String.format(Locale.US, "%02d", tlvDataLenStr.length()), this.getTagLenghtLenght(),
                '0', true);
    }

    /**
     * Removes tag (and all there's subtags tlv_values, if set)
     *
     * @param tag Input TLV tag
     */
    public void removeTag(String tag) {
        // For a nested tag the parent's value is rewritten without the child and then stored back
        // into the parent (or the parent is removed when left empty), so every enclosing length
        // is recomputed.
        for (int i = tag.length() - 1; i > 0; i--) {
            if (tag.charAt(i) == '.') {
                String sub = removeTag_(getTagValue(tag.substring(0, i)), tag.substring(i + 1));
                if ("".equals(sub)) {
                    removeTag(tag.substring(0, i));
                } else {
                    setTagValue(tag.substring(0, i), sub);
                }
                return;
            }
        }
        this.TLVstring = removeTag_(this.TLVstring, tag);
    }

    /**
     * Removes tag from tlv_Data structure (and all there's subtags tlv_values, if set).
     *
     * @param tlv_Data Input string containing the data for all available TLVs
     * @param tag      Input TLV tag
     */
    public String removeTag_(String tlv_Data, String tag) {
        if (tlv_Data == null) {
            tlv_Data = "";
        }

        for (int i = 0; i <= tlv_Data.length() - this.getTagLength() - this.getTagLenghtLenght(); ) {
            String subTLV = tlv_Data.substring(i);
            if (subTLV == null || subTLV.equals("")) {
                break;
            }
            if (tag.equals(getFirstTLVTag(subTLV))) {
                int subTLVlen = getFirstTLVTagLength(subTLV) + getFirstTLVTagLenghtLenght(subTLV)
                        + getFirstTLVLength(subTLV);
                // Removes only the first matching entry: header, length and value together. Data
                // without the tag comes back unchanged.
                return tlv_Data.substring(0, i) + tlv_Data.substring(i + subTLVlen, tlv_Data.length());
            }
            i += getFirstTLVTagLength(subTLV) + getFirstTLVTagLenghtLenght(subTLV) + getFirstTLVLength(subTLV);
        }
        return tlv_Data;
    }

    public void setTLVstring(String tlv_Data) {
        TLVstring = tlv_Data;
    }

    /**
     * @param tagLenghtLenght The tagLenghtLenght to set.
     */
    public void setTagLenghtLenght(int tagLenghtLenght) {
        this.tagLenghtLenght = tagLenghtLenght;
    }

    /**
     * @param tagLength The tagLength to set.
     */
    public void setTagLength(int tagLength) {
        this.tagLength = tagLength;
    }

    /**
     * Sets tlv_Data as value for tag (and all there's subtags tlv_values, if set)
     *
     * @param tag      Input TLV tag
     * @param tlv_Data Value to set for the tag
     */

    public void setTagValue(String tag, String tlv_Data) {
        // Empty or null values are ignored, so this cannot be used to clear a tag; use removeTag.
        if (tlv_Data == null || "".equals(tlv_Data))
            return;
        for (int i = tag.length() - 1; i > 0; i--) {
            if (tag.charAt(i) == '.') {
                // The child is set inside the parent's current value, which is created if absent,
                // and the parent is then rewritten with its new length.
                String sub = setTagValue_(getTagValue(tag.substring(0, i)), tag.substring(i + 1), tlv_Data);
                setTagValue(tag.substring(0, i), sub);
                return;
            }
        }
        this.TLVstring = setTagValue_(this.TLVstring, tag, tlv_Data);
    }

    /**
     * Sets tlv_Data_sub as value for tag in the tlv structure in tlv_Data
     *
     * @param tlv_Data      Input string containing the data for all available TLVs
     * @param tag           Input TLV tag
     * @param tlv_Data_sub Input string containing the data that will be set for tag
     */
    public String setTagValue_(String tlv_Data, String tag, String tlv_Data_sub) {
        if (tlv_Data == null) {
            tlv_Data = "";
        }

        for (int i = 0; i <= tlv_Data.length() - this.getTagLength() - this.getTagLenghtLenght(); ) {
            String subTLV = tlv_Data.substring(i);
            if (subTLV == null || subTLV.equals("")) {
                break;
            }

            if (tag.equals(getFirstTLVTag(subTLV))) {
                int subTLVlen = getFirstTLVTagLength(subTLV) + getFirstTLVTagLenghtLenght(subTLV)
                        + getFirstTLVLength(subTLV);

                String tlvDataLenStr = prapareTLVTagLen(tlv_Data_sub);
                // Replaces the entry in place, so the order of the other entries is kept.
                return tlv_Data.substring(0, i) + tag + tlvDataLenStr + tlv_Data_sub
                        + tlv_Data.substring(i + subTLVlen, tlv_Data.length());
            }
            i += getFirstTLVTagLength(subTLV) + getFirstTLVTagLenghtLenght(subTLV) + getFirstTLVLength(subTLV);
        }
        // tag does not exist in tlv_Data and must be appended
        return tlv_Data + tag + this.prapareTLVTagLen(tlv_Data_sub) + tlv_Data_sub;

    }
}
