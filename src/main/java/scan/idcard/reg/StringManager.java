package scan.idcard.reg;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between Java strings and the zero-terminated byte strings of the native engine.
 */
public class StringManager {

	/**
	 * The string's bytes followed by a terminating 0 (UTF-8, which is plain ASCII for ASCII text).
	 */
	public static byte[] convertUnicodeToAscii(String s) {
		byte[] src = s.getBytes(StandardCharsets.UTF_8);
		byte[] dst = new byte[src.length + 1];
		System.arraycopy(src, 0, dst, 0, src.length);
		return dst;
	}

	/**
	 * Decodes GBK bytes up to the first 0 byte (or the end of the array).
	 */
	public static String convertGbkToUnicode(byte[] bytes) {
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, Charset.forName("GBK"));
	}
}
