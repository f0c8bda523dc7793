package com.pelvobex.SYDReader;

import com.pelvobex.tools.util.CommenUtil;

/**
 * CommenUtil under the names the reader classes call.
 */
public class Commen extends CommenUtil {

    /**
     * Logs the first length bytes of buffer as hex at level lv ('v', 'd', 'w', 'i', else 'e').
     */
    public static void printhax(byte[] buffer, int length, String tag, char lv) {
        printHexArray(buffer, length, tag, lv);
    }

    /**
     * Logs buffer from index start to its end as hex, at debug level.
     */
    public static void printHex(byte[] buffer, short start) {
        printHexArray(buffer, start, buffer.length, "Commen", 'd');
    }

    /**
     * len bytes from offset as two lowercase hex digits each, with no separator.
     */
    public static String hax2str(byte[] buffer, int offset, int len) {
        return formatHexArray(buffer, offset, len);
    }

    /**
     * Packs hex digits two to a byte, the first digit in the high nibble: "12AB" gives 0x12, 0xAB.
     */
    public static byte[] str2bcdhfirst(byte[] ascii) {
        return hexstr2byte(new String(ascii));
    }
}
