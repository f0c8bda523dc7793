/*
 * Builds and checks two byte-frame formats, writing lengths and CRCs low byte first and
 * checksumming with Crc16. buildSyncFrame writes eight 0x55 bytes, 0x04, length, a zero byte, two
 * command bytes, payload, CRC and 0x06. buildFrame writes 0x7E, two command bytes, payload length,
 * payload, CRC and 0x7F, and parseFrame checks such a frame and extracts its payload. Callers must
 * size output arrays for the whole frame.
 */
package com.pelvobex.Protocol;

import android.util.Log;

public final class FrameCodec {
	private static final int SYNC_LEN = 8;
	private static final byte SYNC_DATA_MARK = 0x55;
	private static final byte SYNC_CHAR_STX = 0x04;
	private static final byte SYNC_CHAR_ETX = 0x06;
	private static final byte APP_CHAR_STX = 0x7E;
	private static final byte APP_CHAR_ETX = 0x7F;
	private static final int APP_HEADER_LEN = 4;

	//----------------------------------------------------------	
	//	构建协议同步数据帧
	//----------------------------------------------------------	
	public static
	int buildSyncFrame(byte main_cmd, byte sub_cmd, byte[] to, int to_len, byte[] buf)
	{
		int i, pos;
		int sync_len;
		char crc;

		// 构建同步帧
		pos = 0;
		for (i = 0; i < SYNC_LEN; i ++) {
			buf[pos++] = SYNC_DATA_MARK;
		}
		buf[pos++] = SYNC_CHAR_STX;
		// The length field is the payload size plus 5; e.g. a 2-byte payload gives 7, and the
		// finished frame is 19 bytes, 11 of them from 0x04 through 0x06.
		sync_len = to_len + 5;
		buf[pos++] = (byte)(sync_len >> 0);
		buf[pos++] = (byte)(sync_len >> 8);
		buf[pos++] = 0x00; // reserved byte
		buf[pos++] = main_cmd;
		buf[pos++] = sub_cmd;

		if (to_len != 0) {
			System.arraycopy(to, 0, buf, pos, to_len);
			pos += to_len;
		}

		// 计算同步CRC
		crc = Crc16.crc16(buf, SYNC_LEN+1, pos - (SYNC_LEN+1));
		// The CRC covers the bytes from the length field through the payload, skipping the
		// preamble and 0x04.
		buf[pos++] = (byte)(crc&0xff);
		buf[pos++] = (byte)((crc>>8)&0xff);
		// 结束标识
		buf[pos++] = SYNC_CHAR_ETX;

		return pos;
	}

	//----------------------------------------------------------	
	//	解析协议数据
	//----------------------------------------------------------	
	public static
	int parseFrame(final byte[] fr_in, int len_in, byte[] fr_out, int[] len_out)
	{
		// 格式: STX(1byte) + <DATA>(n bytes) + CRC(2bytes) + ETX(1byte)
		// APP头CRC从mcmd开始
		char crc;
		int frlen;
	
		if (fr_in[0] != APP_CHAR_STX) {
			Log.e("", "packet header illegal!");
			return -2;
		}
		
		if (fr_in[len_in - 1] != APP_CHAR_ETX) {
			Log.e("", "packet ender illegal!");
			return -3;
		}
		
		// The payload length sits at offsets 3 and 4, low byte first; a valid frame is that length
		// plus 8 bytes (0x7E, four header bytes, CRC, 0x7F), e.g. 11 for a 3-byte payload.
		frlen = (int)fr_in[3] & 0x000000ff;				// LSB
		frlen += ((int)fr_in[4] & 0x000000ff) << 8;		// MSB
		if (len_in != frlen + 3 + 5) {
			Log.e("", "packet length illegal!");
			return -4;
		}
		
		// 计算CRC
		crc = Crc16.crc16(fr_in, 1, APP_HEADER_LEN+frlen);
		// The CRC is recomputed over header and payload from offset 1 and compared with the two
		// bytes before 0x7F.
		if (fr_in[len_in - 3] != (byte)(crc&0xff) ||
			fr_in[len_in - 2] != (byte)((crc>>8)&0xff)) {
			Log.e("", "packet crc illegal!");
			return -5;
		}

		// 有效数据
		System.arraycopy(fr_in, 1 + APP_HEADER_LEN, fr_out, 0, frlen);
		len_out[0] = frlen;

		return 0;
	}

	//----------------------------------------------------------	
	//	构建协议数据帧
	//----------------------------------------------------------	
	public static
	int buildFrame(byte mcmd, byte subcmd, byte from_user[], int from_len, byte[] to)
	{
		int pos = 0;
		char crc;

		// 构建APP数据帧
		to[0] = APP_CHAR_STX;
		pos += 1;
		
		to[pos++] = mcmd; 
		to[pos++] = subcmd; 
		to[pos++] = (byte)(from_len >> 0);
		to[pos++] = (byte)(from_len >> 8);

		// 拷贝数据
		System.arraycopy(from_user, 0, to, pos, from_len);
		pos += from_len;
		
		// 计算CRC
		crc = Crc16.crc16(to, 1, pos-1);
		// The CRC covers everything after 0x7E up to here, which is the same range parseFrame
		// checks.
		to[pos++] = (byte)(crc&0xff);		// LSB
		to[pos++] = (byte)((crc>>8)&0xff);	// MSB
		// 结束标识符
		to[pos++] = APP_CHAR_ETX;

		return pos;
	}

	private static byte reserved = 0x00;
}
