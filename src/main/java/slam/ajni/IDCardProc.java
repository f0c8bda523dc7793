/*
 * Decodes a fixed-layout card record into an IDCardInfo: a big-endian photo length sits at bytes
 * 10–11, a fingerprint length at bytes 12–13, and UTF-16LE text fields run from byte 14. Both
 * Parse_card_info overloads fill the same text fields through ConvertUTF16, which turns each field
 * into NUL-padded bytes in the platform charset. The two overloads differ only in what they copy
 * to rawOut. GetSubString trims such text at its first NUL once it is wrapped in a String.
 */
package slam.ajni;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IDCardProc {

    public IDCardProc() {
    }

    /**
     * cardData needs at least 270 bytes, or arraycopy throws. info is filled before the length
     * checks, so it holds the text fields even when false is returned. When both lengthOut and
     * rawOut are given, the whole record is copied: the 14-byte header, the photo, the fingerprint
     * data and one more byte.
     */
    public boolean Parse_card_info(byte[] cardData, IDCardInfo info, short[] lengthOut, byte[] rawOut) {
        byte[] rsrch = new byte[1024];
        byte[] field = new byte[64];

        // Two bytes are read as an unsigned big-endian value, so 0x04,0x00 gives 1024.
        int li_photo_len = ((cardData[10] & 0xFF) << 8) | (cardData[11] & 0xFF);
        int fp_data_len = ((cardData[12] & 0xFF) << 8) | (cardData[13] & 0xFF);
        // rsrch is re-zeroed before each field so that leftover bytes from an earlier, longer
        // field do not join the next one.
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 14, rsrch, 0, 30);
        // The 30 bytes hold 15 UTF-16 characters; the maxLength of 90 only caps the re-encoded
        // copy.
        ConvertUTF16(info.name, rsrch, 90);
        Arrays.fill(rsrch, (byte) 0);
        Arrays.fill(field, (byte) 0);
        System.arraycopy(cardData, 44, rsrch, 0, 2);
        ConvertUTF16(field, rsrch, 2);
        // Sex is a single digit character, so '1' gives 1.
        info.sex = (byte) (field[0] - '0');
        Arrays.fill(rsrch, (byte) 0);
        Arrays.fill(field, (byte) 0);
        System.arraycopy(cardData, 46, rsrch, 0, 4);
        ConvertUTF16(field, rsrch, 4);
        // Two digit characters are combined, so "05" gives 0*10+5 = 5.
        info.nation = (byte) (((field[0] - '0') * 10) + (field[1] - '0'));
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 50, rsrch, 0, 16);
        ConvertUTF16(info.birthdate, rsrch, 16);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 66, rsrch, 0, 70);
        ConvertUTF16(info.address, rsrch, 210);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 136, rsrch, 0, 36);
        ConvertUTF16(info.id_number, rsrch, 36);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 172, rsrch, 0, 30);
        ConvertUTF16(info.organize, rsrch, 90);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 202, rsrch, 0, 32);
        ConvertUTF16(info.valid_period, rsrch, 32);
        Arrays.fill(rsrch, (byte) 0);
        // The reserved bytes are copied raw, without decoding.
        System.arraycopy(cardData, 234, info.reserved_words, 0, 36);

        if (lengthOut != null && rawOut != null) {
            // For example, a photo of 1024 and a fingerprint of 0 give 14+1024+0+1 = 1039 bytes.
            int li_id_cert_len = 14 + li_photo_len + fp_data_len + 1;
            // The length is bounded by Short.MAX_VALUE because it is stored in a short.
            if (li_id_cert_len > Short.MAX_VALUE || li_id_cert_len > cardData.length
                    || li_id_cert_len > rawOut.length)
                return false;
            lengthOut[0] = (short) li_id_cert_len;
            System.arraycopy(cardData, 0, rawOut, 0, lengthOut[0]);
        }

        return true;
    }

    /**
     * Parses the same way as the short[] overload, but rawOut receives only the fingerprint block
     * that follows the photo, and its length goes into lengthOut.
     */
    public boolean Parse_card_info(byte[] cardData, IDCardInfo info, int[] lengthOut, byte[] rawOut) {
        byte[] rsrch = new byte[1024];
        byte[] field = new byte[64];

        int li_photo_len = ((cardData[10] & 0xFF) << 8) | (cardData[11] & 0xFF);
        int fp_data_len = ((cardData[12] & 0xFF) << 8) | (cardData[13] & 0xFF);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 14, rsrch, 0, 30);
        ConvertUTF16(info.name, rsrch, 90);
        Arrays.fill(rsrch, (byte) 0);
        Arrays.fill(field, (byte) 0);
        System.arraycopy(cardData, 44, rsrch, 0, 2);
        ConvertUTF16(field, rsrch, 2);
        info.sex = (byte) (field[0] - '0');
        Arrays.fill(rsrch, (byte) 0);
        Arrays.fill(field, (byte) 0);
        System.arraycopy(cardData, 46, rsrch, 0, 4);
        ConvertUTF16(field, rsrch, 4);
        info.nation = (byte) (((field[0] - '0') * 10) + (field[1] - '0'));
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 50, rsrch, 0, 16);
        ConvertUTF16(info.birthdate, rsrch, 16);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 66, rsrch, 0, 70);
        ConvertUTF16(info.address, rsrch, 210);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 136, rsrch, 0, 36);
        ConvertUTF16(info.id_number, rsrch, 36);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 172, rsrch, 0, 30);
        ConvertUTF16(info.organize, rsrch, 90);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 202, rsrch, 0, 32);
        ConvertUTF16(info.valid_period, rsrch, 32);
        Arrays.fill(rsrch, (byte) 0);
        System.arraycopy(cardData, 234, info.reserved_words, 0, 36);

        if (lengthOut != null && rawOut != null) {
            if (14 + li_photo_len + fp_data_len > cardData.length || fp_data_len > rawOut.length)
                return false;
            lengthOut[0] = (short) fp_data_len;
            // Fingerprint data starts right after the 14-byte header and the photo, for example at
            // 1038 when the photo is 1024 bytes.
            System.arraycopy(cardData, 14 + li_photo_len, rawOut, 0, fp_data_len);
        }

        return true;
    }

    /**
     * Decodes source as UTF-16LE, re-encodes it with the platform default charset, copies at most
     * maxLength bytes into dest, and writes a 0 after them, so dest needs maxLength + 1 bytes. A
     * zeroed 1024-byte rsrch decodes to 512 NUL characters, so with a UTF-8 default the copy runs
     * to maxLength and the padding fills the rest.
     */
    public void ConvertUTF16(byte[] dest, byte[] source, int maxLength) {
        try {
            byte[] bytes = (new String(source, "utf-16le")).getBytes();
            int i = bytes.length;
            int j = i > maxLength ? maxLength : i;
            for (int k = 0; k < j; ++k) {
                dest[k] = bytes[k];

                // Spaces become 0 so that padding acts as a terminator; a space inside a value
                // also ends it for GetSubString.
                if (dest[k] == 32)
                    dest[k] = 0;
            }
            dest[j] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text before the first NUL, or the whole string when there is none; "AB\0\0"
     * gives "AB".
     */
    public String GetSubString(String cString) {
        int li_len = cString.indexOf('\0');

        if (li_len == -1)
            return cString;

        return cString.substring(0, li_len);
    }
}
