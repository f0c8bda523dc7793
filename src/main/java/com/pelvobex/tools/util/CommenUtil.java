package com.pelvobex.tools.util;

public class CommenUtil {

	/**
	 * 打印byte数组的内容
	 * @param buffer 数组
	 * @param length 需要打印的长度
	 * @param tag 打印的标签
	 * @param lv 打印的等级
	 *            <ul>
	 *            <li>'v'</li>
	 *            <li>'d'</li>
	 *            <li>'w'</li>
	 *            <li>'i'</li>
	 *            <li>'e'</li>
	 *            </ul>
	 */
	public static void printHexArray(byte[] buffer, int length, String tag,
			char lv) {
		printHexArray(buffer, 0, length, tag, lv);
	}

	/**
	 * 在指令的范围类按照16进制显示byte数组
	 * 
	 * @param buffer
	 * @param start
	 * @param end
	 * @param tag
	 * @param lv
	 */
	public static void printHexArray(byte[] buffer, int start, int end,
			String tag, char lv) {
		if (buffer == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// end is an exclusive index, not a length.
		for (int i = start; i < end; i++) {
			String temp = Integer.toHexString(0xFF & buffer[i]);
			if (temp.length() == 1) {
				temp = '0' + temp;
			}
			sb.append(temp);
			sb.append(" ");
		}
		// 打印
		if (lv == 'i') {
			LogUtil.i(tag, sb.toString());
		} else if (lv == 'd') {
			LogUtil.d(tag, sb.toString());
		} else if (lv == 'v') {
			LogUtil.v(tag, sb.toString());
		} else if (lv == 'w') {
			LogUtil.w(tag, sb.toString());
		} else {
			LogUtil.e(tag, sb.toString());
		}
	}

	/**
	 * 将byte转化为int
	 * 
	 * @return 返回转化后的int值
	 */
	public static int bytes2int(byte src[]) {
		return bytes2int(src, src.length);
	}

	/**
	 * 将byte转化为int<br>
	 * 根据给定的长度进行转化
	 * 
	 * @param src
	 *            源数组
	 * @param len
	 *            长度
	 * @return 返回转化后的int值
	 */
	public static int bytes2int(byte src[], int len) {
		int result = 0; // 结果
		// Little-endian: {0x34, 0x12} gives 0x1234. With more than 4 bytes, the earlier bytes are
		// shifted out of the result.
		for (int i = len - 1; i >= 0; i--) {
			// 左移8位,再或上当前值
			result = (result << 8) | (0xFF & src[i]);
		}
		return result;
	}

	/**
	 * 将16进制字符串转化为byte数组
	 * 
	 * @param src
	 *            源字符串
	 * @return byte数组内容
	 */
	public static byte[] hexstr2byte(String src) {
		int i;
		int ss;
		byte temp[];
		// 字节数必须是双数
		if (src.length() % 2 != 0) {
			return null;
		}

		temp = new byte[src.length() / 2];

		for (i = 0; i < (src.length()) / 2; i++) {
			ss = Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
			temp[i] = (byte) (ss);
		}
		return temp;
	}

	/**
	 * 将16进制字符串转化为int数值
	 * 
	 * @param stringID
	 *            源字符串
	 * @return int内容
	 */
	public static int hexstr2int(String stringID) {
		byte[] temp = hexstr2byte(stringID);
		if (temp != null) {
			// Pairs are read low byte first, so "3412" gives 0x1234. -1 is returned both for odd
			// length and for "ffffffff".
			return bytes2int(temp);
		} else {
			return -1;
		}
	}

	/**
	 * 将byte数组标识为16进制,并且显示为String类型
	 * 
	 * @param buffer
	 *            源数组
	 * @return 显示后的String
	 */
	public static String formatHexArray(byte[] buffer) {
		return formatHexArray(buffer, 0, buffer.length, "");
	}

	/**
	 * 将byte数组标识为16进制,并且显示为String类型
	 * 
	 * @param buffer
	 *            源数组
	 * @param offset
	 *            偏移地址
	 * @param len
	 *            需要打印的长度
	 * @return 显示后的String
	 */
	public static String formatHexArray(byte[] buffer, int offset, int len) {
		return formatHexArray(buffer, offset, len, "");
	}

	/**
	 * 将byte数组标识为16进制,并且显示为String类型
	 * 
	 * @param buffer
	 *            源数组
	 * @param separator
	 *            分隔符
	 * @return 显示后的String
	 */
	public static String formatHexArray(byte[] buffer, String separator) {
		return formatHexArray(buffer, 0, buffer.length, separator);
	}

	/**
	 * 将byte数组标识为16进制,并且显示为String类型
	 * 
	 * @param buffer
	 *            源数组
	 * @param offset
	 *            偏移地址
	 * @param len
	 *            需要打印的长度
	 * @param separator
	 *            分隔符
	 * @return 显示后的String
	 */
	public static String formatHexArray(byte[] buffer, int offset, int len,
			String separator) {
		if (buffer == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = offset; i < offset + len; i++) {
			String temp = Integer.toHexString(0xFF & buffer[i]);
			if (temp.length() == 1) {
				temp = '0' + temp;
			}
			sb.append(temp);
			sb.append(separator);
		}
		return sb.toString();
	}

	/**
	 * 交换长度为2的字节数据中的位置I<br>
	 * 例如0xcc,0xdd 变为 0xdd,0xcc
	 * 
	 * @param src
	 *            原始数组
	 * @return 交换后的数组
	 */
	public static byte[] hexArraySwap(byte[] src) {
		if (src == null) {
			return null;
		}
		// Needs at least 2 bytes. The swap is done in place, and the same array is returned.
		byte temp = src[1];
		src[1] = src[0];
		src[0] = temp;
		return src;
	}

	/**
	 * 将bcd码转化为String
	 * 
	 * @param src
	 *            源byte数组
	 * @return 返回String
	 */
	public static String bcd2str(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			// The low nibble comes first in each byte: {0x21, 0x43} gives "1234". src must not be
			// empty, or the substring below throws. Only one leading "0" is dropped: {0x10} gives
			// "1".
			sb.append(Integer.toHexString((src[i] & 0x0F) >> 0)); // 低字节
			sb.append(Integer.toHexString((src[i] & 0xF0) >> 4)); // 高字节
		}
		String temp = sb.toString();
		if (temp.substring(0, 1).equalsIgnoreCase("0")) {
			temp = temp.substring(1);
		}
		return temp;
	}

	/**
	 * ASCII码转换成BCD码
	 * 
	 * @param ascii
	 *            ASCII码
	 * @return BCD码
	 */
	public static byte[] bytes2bcd(byte[] ascii) {
		int tmpLen = ascii.length;
		// bcdLen is the digit count halved and rounded up. Digits are paired with the first in the
		// low nibble, so "123" gives {0x21, 0x03}.
		int bcdLen = (tmpLen - 1) / 2 + 1;
		int i, j, k;
		tmpLen -= 1;
		byte[] bcd = new byte[bcdLen];
		for (i = 0; i < bcdLen; i++) {
			k = i * 2;
			j = k + 1;
			if (j == tmpLen + 1) {
				j = 0;
			} else {
				j = ascii[j] - '0';
				j = j << 4;
			}
			bcd[i] = (byte) (j | (ascii[k] - '0'));
		}
		return bcd;
	}

	/**
	 * 返回字节中字符串结束的位置<br>
	 * 如果没发现结尾标识,返回数组长度
	 * 
	 * @param src
	 * @return
	 */
	public static int endofstr(byte[] src) {
		// Null gives -1, which is distinct from any valid length.
		if (src == null)
			return -1;

		int length = src.length;
		int index = 0;
		while (index < length) {
			if (src[index] == '\0') {
				return index;
			}
			index++;
		}
		return length;
	}

	/**
	 * 将int类型转化为byte数组
	 * 
	 * @param res
	 *            int值
	 * @return 转化后的byte数组
	 */
	public static byte[] int2bytes(int res) {
		byte[] targets = new byte[4];
		// 低位在前,高位在后
		targets[0] = (byte) (res >> 0);
		targets[1] = (byte) (res >> 8);
		targets[2] = (byte) (res >> 16);
		targets[3] = (byte) (res >> 24);

		return targets;
	}
	
	public static byte[] short2bytes(short res) {
		byte[] targets = new byte[2];
		// 低位在前,高位在后
		targets[0] = (byte) (res >> 0);
		targets[1] = (byte) (res >> 8);

		return targets;
	}
}
