/*
 * Static helpers that convert between hex text, bytes and bit strings, escape text for HTML, CSV
 * cells and LaTeX, match SQL LIKE-style patterns, read ';'-separated key=value lists, mask card
 * numbers, pad strings and rewrite HEX[...] markers. Hex decoding goes through
 * twoHexaStringToByte, twoHexaStringToUnisgnedByte or twoHexaStringToint, which all look symbols
 * up with getValueOfHexaSymbole in the Hexhars table. The shared data are Hexhars and
 * specialCharactersRepresentation, which the static block fills once and which both XSS escapers
 * read.
 */
package ma.iam.xpi.wallet.lib.internal.payqrcode.tlv;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

public class AsciiTool {

    /**
     * Position in this table is the digit's value: encoding indexes it with a nibble from 0 to 15,
     * and getValueOfHexaSymbole searches it to turn a symbol back into its value.
     */
    protected static final byte[] Hexhars = { 0x30, 0x31, 0x32, 0x33, 0x34,
            0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };

    /**
     * Indexed by character code; the 63 slots cover codes 0 to 62, '>' being the highest escaped
     * character, which is why the escapers skip codes above 62 before indexing. Slots left null
     * mean the character is copied unchanged.
     */
    public static char[][] specialCharactersRepresentation = new char[63][];
    static {
        specialCharactersRepresentation['&'] = "&amp;".toCharArray();
        specialCharactersRepresentation['<'] = "&lt;".toCharArray();
        specialCharactersRepresentation['>'] = "&gt;".toCharArray();
        specialCharactersRepresentation['"'] = "&#034;".toCharArray();
        specialCharactersRepresentation['\''] = "&#039;".toCharArray();
    }

    public static String CSVToString(String pChar) {
        if (pChar == null) {
            return "";
        }
        String[] searchList = { "\\", ",", ";", "#", "$", "%", "&", "~", "_",
                "^", "{", "}" };
        String[] replacementList = { "\\", ";", ",", "\\#", "\\$", "\\%",
                "\\&", "\\~", "\\_", "\\^", "\\{", "\\}" };
        // Index 0 maps a backslash to itself, and index 1 swaps commas and semicolons in one pass,
        // because two chained replace calls would turn the new semicolons back into commas; index
        // 2 is skipped because that swap is already done. Example: "a,b;c#" becomes "a;b,c\#".
        for (int i = 0; i < searchList.length; i++) {
            if (i == 1) {
                pChar = swapCommaSemicolon(pChar);
            } else if (i != 2) {
                pChar = pChar.replace(searchList[i], replacementList[i]);
            }
        }
        // Only non-null input gets wrapped, as ="...", so "x" gives =\"x\"; null returns "" with
        // no wrapping.
        pChar = "=\"" + pChar + "\"";
        return (pChar);
    }

    private static String swapCommaSemicolon(String s) {
        char[] chars = s.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            if (chars[k] == ',') {
                chars[k] = ';';
            } else if (chars[k] == ';') {
                chars[k] = ',';
            }
        }
        return new String(chars);
    }

    /**
     * Each pair of characters becomes one byte; with an odd length the last character is ignored,
     * and a symbol missing from Hexhars counts as 0.
     */
    public static byte[] HexaStringToByteArray(String hexa) {
        int len = hexa.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = AsciiTool.twoHexaStringToByte(hexa.substring(i, i + 2));
        }
        return data;
    }

    public static byte[] HexaStringToUnsignedByteArray(String hexa) {
        int len = hexa.length();
        // Lowercases before lookup, unlike HexaStringToByteArray, and decodes each pair without
        // the sign branch of twoHexaStringToByte.
        hexa = hexa.toLowerCase();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = AsciiTool.twoHexaStringToUnisgnedByte(hexa.substring(
                    i, i + 2));
        }
        return data;
    }

    public static String HexaToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        // Integer.parseInt with radix 16 reads each pair as a character code, so "4142" gives
        // "AB"; a trailing odd character is ignored and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i + 1 < hexStr.length(); i += 2) {

            String str = hexStr.substring(i, i + 2);

            output.append((char) Integer.parseInt(str, 16));

        }

        return output.toString();
    }

    public static String LatexToString(String pChar) {
        if (pChar == null) {
            return "";
        }
        String[] searchList = { "\\", "<", ">", "#", "$", "%", "&", "~", "_",
                "^", "{", "}" };
        String[] replacementList = { "\\textbackslash ", "\\textless ",
                "\\textgreater ", "\\#", "\\$", "\\%", "\\&", "\\~", "\\_",
                "\\^", "\\{", "\\}" };
        // The backslash is replaced first so the backslashes added by later entries are not
        // escaped again; "#" therefore ends as "\#", not "\textbackslash #".
        for (int i = 0; i < searchList.length; i++) {
            pChar = pChar.replace(searchList[i], replacementList[i]);
        }
        return (pChar);
    }

    public static String byteArrayToHexaString(byte[] bytes) {
        StringBuilder hexBuffer = new StringBuilder(2 * bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF gives 0 to 255 even for negative bytes, so value >> 4 and value &
            // 0x0F both stay within 0 to 15; 0x3C appends Hexhars[3] then Hexhars[12].
            int value = bytes[i] & 0xFF;
            int nibble;
            nibble = Hexhars[value >> 4];
            hexBuffer.append((char) nibble);
            nibble = Hexhars[value & 0x0F];
            hexBuffer.append((char) nibble);
        }
        return hexBuffer.toString();
    }

    /**
     * Entries follow the map's iteration order and keys and values are inserted as their toString
     * text; an empty map gives "<elements></elements>".
     */
    public static String convertMapToXML(Map<String, String> bm) {
        String bmStr = "<elements>";

        Iterator hmIterator = bm.entrySet().iterator();

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            bmStr += "<element><key>" + mapElement.getKey() + "</key><value>"
                    + mapElement.getValue() + "</value></element>";
        }
        bmStr += "</elements>";

        return bmStr;

    }

    public static String errorPreventXss(final String input) {
        if (input == null) {
            return null;
        }

        // These exact, case-sensitive tags are deleted before escaping, so they vanish instead of
        // showing up as escaped text.
        String s = input.replace("<label>", "");
        s = s.replace("<UL>", "");
        s = s.replace("<LI>", "");
        s = s.replace("</LI>", "");
        s = s.replace("</UL>", "");
        s = s.replace("</label>", "");

        int nbchars = 0;
        int skippedchars = 0;
        nbchars = s.length();
        StringBuffer sb = null;
        char[] charinput = s.toCharArray();
        for (int i = 0; i < nbchars; i++) {
            int pos = charinput[i];
            if (pos > 62) {
                // characters above '>' never need escaping
                continue; // OPTIMIZATION
            }
            char[] replacement = specialCharactersRepresentation[pos];
            if (replacement != null) {
                // it's just a special character, replace it
                // lazy instantiation of the string buffer, based on input
                // length
                if (skippedchars == 0) {
                    sb = new StringBuffer(nbchars + 5);
                }
                // Copies the unescaped run since the previous special character; for "a<b" the
                // buffer gets "a", then "&lt;", and the tail step adds "b".
                if (skippedchars < i) {
                    sb.append(charinput, skippedchars, i - skippedchars);
                }
                skippedchars = i + 1;
                sb.append(replacement);
            }
        }
        /* no changes needed, optimize and do nothing */
        if (skippedchars == 0) {
            return s;
        }

        if (skippedchars < nbchars) {
            sb.append(charinput, skippedchars, nbchars - skippedchars);
        }
        return sb.toString();
    }

    /**
     * Tokens are the segments between consecutive ';' characters, and the first one whose key
     * equals or contains strIdAttribut gives the trimmed value. Example: for ";a=1;b=2;" and "b",
     * the token "a=1" fails, then "b=2" returns "2".
     */
    public static String getAttribut(final String strBaseList,
                                     final String strIdAttribut) {
        int iPrec = 0;
        int iSuiv = 0;
        String strVal = null;

        while (true) {
            // On the first pass the token starts after index 0, so the first character is treated
            // as the opening separator.
            if (iPrec == 0) {
                iPrec = 0;
                iSuiv = strBaseList.indexOf(";", 1);
            } else {
                iPrec = strBaseList.indexOf(";", iSuiv);
                iSuiv = strBaseList.indexOf(";", iPrec + 1);
            }

            // A last segment without a closing ';' is never read, and the loop ends when no
            // further separator is found.
            if (iPrec <= -1 || iSuiv <= -1 || iPrec >= iSuiv
                    || iPrec >= strBaseList.length()) {
                break;
            }

            final String strToken = strBaseList.substring(iPrec + 1, iSuiv);
            final int iInd = strToken.indexOf("=");
            if (iInd > 0) {
                final String strId = strToken.substring(0, iInd).trim();

                final String strVariable = strToken.substring(iInd + 1,
                        strToken.length()).trim();
                if (strIdAttribut.equals(strId)) {
                    strVal = strVariable;
                    break;
                }
                // A key that only contains the searched id also matches, so "b" matches key "ab"
                // if that token comes first.
                if (strId.contains(strIdAttribut)) {
                    strVal = strVariable;
                    break;
                }
            }

            iPrec = iSuiv;
        }

        // Not found, or a found value that is empty, both give "".
        if (strVal == null || strVal.length() <= 0) {
            strVal = "";
        }

        return strVal;
    }

    public static String getOSCompatibleFileName(final String file) {
        if (file == null || file.length() == 0) {
            return "";
        }
        final String os = System.getProperty("os.name");
        // Checks os.name case-insensitively for "win" and swaps between the two fixed root folders
        // with the literal replace helper; other systems get both separator forms mapped back to
        // the Unix root.
        if (os.toLowerCase().indexOf("win") >= 0) {
            return replace(file, "/home/card24", "C:/Card24");
        } else { // Linux, Solaris, ...
            return replace(replace(file, "C:/Card24",
                    "/home/card24"), "C:\\Card24", "/home/card24");
        }
    }

    /**
     * Scans the whole table and keeps the index of the last match; a symbol not in Hexhars yields
     * 0, the same as the zero digit.
     */
    public static int getValueOfHexaSymbole(char symbole) {
        int i;
        int numeric = 0;
        for (i = 0; i < AsciiTool.Hexhars.length; i++) {
            if (AsciiTool.Hexhars[i] == symbole) {
                numeric = i;
            }
        }
        return numeric;
    }

    public static String hexToBinary(String hex) {
        String temp = "";
        String bin = "";
        char[] ch = hex.toCharArray();
        String out = "";
        for (int i = 0; i < ch.length; i++) {
            // Each hex digit becomes four bits; BigInteger throws NumberFormatException on a
            // non-hex character.
            BigInteger in = new BigInteger(Character.toString(ch[i]), 16);
            out = in.toString(2);
            bin = "0000";
            // Left-pads the digit's bits to four: "3" gives "11", padded with "00" to "0011", so
            // "a3" yields "10100011".
            temp += bin.substring(0, bin.length() - out.length()) + out;
        }
        return temp;
    }

    public static String hexaToBinaryString(String hexa) {
        int i = 0;
        hexa = hexa.trim();
        // Removes the first "0x" wherever it occurs, not only at the start.
        hexa = hexa.replaceFirst("0x", "");
        String bin = "";
        String binFragment = "";
        int iHex;
        for (i = 0; i < hexa.length(); i++) {
            iHex = Integer.parseInt("" + hexa.charAt(i), 16);
            binFragment = Integer.toBinaryString(iHex);

            while (binFragment.length() < 4) {
                binFragment = "0" + binFragment;
            }
            bin += binFragment;
        }
        return bin;
    }

    /**
     * Keeps the first six characters, adds six asterisks, and for inputs of at least 16 characters
     * appends characters 12 to 15; "1234567890123456" gives "123456******3456" and inputs under
     * six characters give "".
     */
    public static String hideCardNumber(String cardNumber) {
        String maskedPan = "";
        if (cardNumber.length() >= 6) {
            maskedPan = cardNumber.substring(0, 6) + "******";
        }
        if (cardNumber.length() >= 16) {
            maskedPan = maskedPan + cardNumber.substring(12, 16);
        }
        return maskedPan;
    }

    public static String paddingString(final String _st, final int _reqLen,
                                       final char _paddingChar, final boolean _left) {
        StringBuffer sbString;
        if (_st == null) {
            sbString = new StringBuffer("");
        } else {
            sbString = new StringBuffer(_st);
        }
        final int iLen = sbString.length();
        if ((_reqLen > 0) && (_reqLen > iLen)) {
            // The loop runs _reqLen + 1 times but pads exactly _reqLen - iLen times on either
            // side; "ab" padded right to 5 appends at i = 3, 4 and 5, giving three characters.
            for (int i = 0; i <= _reqLen; i++) {
                if (_left) {
                    if (i < (_reqLen - iLen)) {
                        sbString.insert(0, _paddingChar);
                    }
                } else if (i > iLen) {
                    sbString.append(_paddingChar);
                }
            }
        } else {
            if (_reqLen < iLen) {
                // Longer input is cut to _reqLen characters; a negative _reqLen makes substring
                // throw.
                return sbString.substring(0, _reqLen);
            }
        }
        return sbString.toString();
    }

    /**
     * Return a copy of the <code>input</code> string with HTML escape
     * sequences for the special characters listed in
     * specialCharactersRepresentation (all with ASCII code <= 62).
     * The returned string shall be safer for the user when included
     * as-is in an HTML page (server side).
     *
     * @param input
     *            the string to be included in some HTML page as-is.
     *
     * @return a written HTML string with no risk of cross-site scripting
     *         injection.
     */
    public static String preventXss(final String input) {

        if (input == null) {
            return null;
        }

        String s = input.replace("<label>", "");
        s = s.replace("<UL>", "");
        s = s.replace("<LI>", "");
        s = s.replace("</LI>", "");
        s = s.replace("</UL>", "");
        s = s.replace("</label>", "");

        int nbchars = 0;
        int skippedchars = 0;
        nbchars = s.length();
        StringBuffer sb = null;
        char[] charinput = s.toCharArray();
        for (int i = 0; i < nbchars; i++) {
            // used in the replacements arrays, Unicode code point
            int pos = charinput[i];
            if (pos > 62) { // characters above '>' never need escaping
                continue; // OPTIMIZATION
            }
            char[] replacement = specialCharactersRepresentation[pos];
            if (replacement != null) { // it's just a special character,
                // replace it
                // lazy instantiation of the string buffer, based on input
                // length
                if (skippedchars == 0) {
                    sb = new StringBuffer(nbchars + 5);
                }
                if (skippedchars < i) {
                    sb.append(charinput, skippedchars, i - skippedchars);
                }
                skippedchars = i + 1;
                sb.append(replacement);
            }
        }
        if (skippedchars == 0) { // no changes needed, optimize and do nothing
            return s;
        }

        if (skippedchars < nbchars) {
            sb.append(charinput, skippedchars, nbchars - skippedchars);
        }
        return sb.toString();
    }

    /**
     * Text outside HEX[...] markers is written as hex codes, while the marker contents are copied
     * as-is without the brackets; "AB HEX[0d]" gives "4142200d". null and "" are returned
     * unchanged.
     */
    public static String putHexaPrintableTags(String entry) {
        String result = "";
        String endHEX = "";
        int inc = 0;
        int ind;
        int HexInd;
        int finHexInd;
        int indEndHEXTemp2;
        String toHEX;
        if (entry != null) {
            if (!"".equals(entry)) {
                while (true) {
                    HexInd = entry.indexOf("HEX[");
                    if (HexInd != -1) {
                        for (int i = 0; i < HexInd; i++) {
                            // %02X formats the UTF-16 code unit, so characters above 0xFF produce
                            // more than two digits.
                            result += String.format("%02X", (int) entry.charAt(i));
                        }
                        finHexInd = entry.indexOf("]", HexInd);
                    } else {
                        for (int i = 0; i < entry.length(); i++) {
                            result += String.format("%02X", (int) entry.charAt(i));
                        }
                        finHexInd = -1;
                    }

                    // With an opening "HEX[" but no closing "]", only the text before the marker
                    // is encoded and the rest is dropped.
                    if (HexInd == -1 || finHexInd == -1) {
                        break;
                    }
                    toHEX = entry.substring(HexInd + 4, finHexInd);
                    for (inc = 0; inc < toHEX.length(); inc++) {
                        result += toHEX.charAt(inc);
                    }
                    indEndHEXTemp2 = finHexInd + 1;
                    endHEX = entry.substring(indEndHEXTemp2);
                    entry = endHEX;
                }
                return result;
            }
        }
        return entry;
    }

    /**
     * Literal, non-regex replacement of every non-overlapping occurrence, scanning left to right;
     * the input is returned as-is when strFrom does not occur.
     */
    public static String replace(final String strInit, final String strFrom,
                                 final String strTo) {
        int i = strInit.indexOf(strFrom);
        if (i == -1) {
            return strInit;
        }

        final int xFrom = strFrom.length();
        final char[] charArray = strInit.toCharArray();
        final StringBuffer strBuf = new StringBuffer();

        int k = 0;
        while (i != -1) {
            strBuf.append(charArray, k, i - k);
            strBuf.append(strTo);
            k = i + xFrom;
            i = strInit.indexOf(strFrom, k);
        }
        strBuf.append(charArray, k, charArray.length - k);
        return strBuf.toString();
    }

    /**
     * Matches like SQL LIKE: '%' stands for any run of characters and '_' for one character. A
     * null pattern becomes "%", matching everything, and a null string becomes "".
     */
    public static boolean strlike(String str, String pattern) {
        try {
            if (pattern == null) {
                pattern = "%";
            }
            if (str == null) {
                str = "";
            }
            int i = 0;
            int j = 0;

            // literal prefix up to the first wildcard
            while (str.length() >= i + 1 && pattern.length() > j + 1
                    && pattern.charAt(j) != '%') {
                if (pattern.charAt(j) != str.charAt(i)
                        && pattern.charAt(j) != '_') {
                    return false;
                }
                i++;
                j++;
            }

            int bt = 0;
            int cpt = 0;
            while (str.length() >= i + 1 && pattern.length() >= j + 1) {
                if (pattern.charAt(j) == '%') {
                    if (pattern.length() == j + 1) {
                        return true;
                    }
                    j++;
                    // bt holds the pattern position after the latest '%' and cpt the next string
                    // position to retry from; bt stays 0 only when no '%' was seen, since it is
                    // set after j++.
                    bt = j;
                    cpt = i + 1;
                } else if (pattern.charAt(j) == str.charAt(i)
                        || pattern.charAt(j) == '_') {
                    i++;
                    j++;
                } else {
                    if (bt == 0) {
                        return false;
                    }
                    j = bt;
                    // On a mismatch after a '%', the pattern restarts just after it and the string
                    // one character further on. Example "abc" with "a%c": 'c' fails against 'b',
                    // restarts at i = 2, then matches, giving true.
                    i = cpt++;
                }
            }

            // Trailing '%' characters match the empty rest, so the result is true only when both
            // string and pattern are fully consumed.
            while (pattern.length() >= j + 1 && pattern.charAt(j) == '%') {
                j++;
            }

            return (str.length() == i && pattern.length() == j);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Computes high * 16 + low and wraps it into a signed byte. For a high digit of 8 or more the
     * two's-complement negation times -1 gives back the same value: "ff" gives -1, then 1, then
     * -1.
     */
    public static byte twoHexaStringToByte(String twoHexa) {
        byte oneByte = (byte) '0';
        byte minusByte;
        oneByte = (byte) (getValueOfHexaSymbole(twoHexa.charAt(0)) * 16 + getValueOfHexaSymbole(twoHexa
                .charAt(1)));
        if ((getValueOfHexaSymbole(twoHexa.charAt(0)) >= 8)) {
            minusByte = (byte) (~oneByte + 1);
            minusByte *= -1;
            return minusByte;
        }
        return oneByte;
    }

    /**
     * Same computation without the sign branch; values 128 to 255 still wrap to negative bytes.
     */
    public static byte twoHexaStringToUnisgnedByte(String twoHexa) {
        byte oneByte = (byte) '0';
        oneByte = (byte) (getValueOfHexaSymbole(twoHexa.charAt(0)) * 16 + getValueOfHexaSymbole(twoHexa
                .charAt(1)));
        return oneByte;
    }

    /**
     * Returns the pair's value as an int from 0 to 255 with no wrapping, so "ff" gives 255.
     */
    public static int twoHexaStringToint(String twoHexa) {
        int oneByte;
        oneByte = getValueOfHexaSymbole(twoHexa.charAt(0)) * 16;
        oneByte += getValueOfHexaSymbole(twoHexa.charAt(1));
        return oneByte;
    }

    /**
     * Text outside HEX[...] markers is copied unchanged, while the marker contents are decoded
     * pair by pair: printable bytes become their character and the other pairs stay as HEX[xx].
     * null and "" are returned unchanged.
     */
    public static String uniformizeHEXintroducer(String entry) {
        String result = "";
        int HexInd;
        int finHexInd;
        int inc = 0;
        int indEndHEXTemp2;
        String endHEX = "";
        String toHEX;
        if (entry != null) {
            if (!"".equals(entry)) {
                while (true) {
                    HexInd = entry.indexOf("HEX[");
                    if (HexInd != -1) {
                        for (int i = 0; i < HexInd; i++) {
                            result += entry.charAt(i);
                        }
                        finHexInd = entry.indexOf("]", HexInd);
                    } else {
                        for (int i = 0; i < entry.length(); i++) {
                            result += entry.charAt(i);
                        }
                        finHexInd = -1;
                    }
                    if (HexInd == -1 || finHexInd == -1) {
                        break;
                    }
                    toHEX = entry.substring(HexInd + 4, finHexInd);
                    // An empty HEX[] stops processing, so it and everything after it are left out
                    // of the result.
                    if ((toHEX == null) || (toHEX.equals(""))) {
                        break;
                    }
                    if ((toHEX.length() % 2) == 1) {
                        // An odd digit count gets a leading zero, so "abc" is read as "0abc".
                        toHEX = "0" + toHEX;
                    }
                    for (inc = 0; inc < toHEX.length(); inc += 2) {
                        byte b = twoHexaStringToByte("" + toHEX.charAt(inc)
                                + toHEX.charAt(inc + 1));
                        // Only bytes from 0x20 to 0x7e are printed as characters; pairs whose high
                        // digit is 8 or more decode to negative bytes and so stay wrapped as
                        // HEX[xx].
                        if (b < 0x20 || b > 0x7e) {
                            result += "HEX[" + toHEX.charAt(inc)
                                    + toHEX.charAt(inc + 1) + "]";
                        } else {
                            result += (char) b;
                        }
                    }
                    indEndHEXTemp2 = finHexInd + 1;
                    endHEX = entry.substring(indEndHEXTemp2);
                    entry = endHEX;
                }
                return result;
            }
        }
        return entry;
    }
}
