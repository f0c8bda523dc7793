/*
 * Builds two sync-frame requests through FrameCodec and unpacks reply payloads whose first byte is
 * a status, where 0 means success. The methods return an int code and pass lengths or bytes back
 * through one-element arrays.
 */
package com.pelvobex.Protocol;

import com.pelvobex.tools.util.CommenUtil;

public final	class	PacketUtil {
	//----------------------------------------------------------	
	//	非通信协议的不可抗拒异常数据解包
	//----------------------------------------------------------	
	public static
	int unpackIdCardRead(final byte from[], int src_len, short new_len[], byte to[])
	{
		if (from[0] != 0x00)
		{
			return -1;
		}
		// The status byte is dropped, so the copied data is src_len - 1 bytes.
		new_len[0] = (short)(src_len-1);

		System.arraycopy(from, 1, to, 0, new_len[0]);

		return 0;
	}

	//----------------------------------------------------------	
	//	状态查询数据解包
	//----------------------------------------------------------	
	public static
	int unpackStatus(byte []sub_cmd, byte []buffer, int len)
	{
		if( buffer[0] !=  0) return buffer[0];
		
		// A nonzero status is returned as is; the 8 bytes after the status are copied only when
		// len exceeds 8, otherwise sub_cmd is left unchanged.
		if (len > 8)
		{
			System.arraycopy(buffer, 1, sub_cmd, 0, 8);
		}
		
		return 0;
	}

	//----------------------------------------------------------	
	//	长帧数据解包
	//----------------------------------------------------------	
	public static 
	int unpackLongFrame(final byte buffer[], byte to_buf[], int to_len[])
	{
		if( buffer[0] !=  0) return -1;
		
		byte[] len_h = new byte[2]; 
		len_h[0] = buffer[1];
		len_h[1] = buffer[2];

		to_len[0] = CommenUtil.bytes2int(len_h);
		// The copy length comes from the two bytes after the status, and data starts at offset 3.
		System.arraycopy(buffer, 3, to_buf, 0, to_len[0]);
		
		return 0;
	}

	//----------------------------------------------------------	
	//	获取终端基本信息请求
	//----------------------------------------------------------	
	public static 
	int buildIdCardRead(byte []buffer, int[] len)
	{
		byte sub_cmd = 0x04;
		byte []Data = new byte[256];
		int[] nDataLen = {0};
	
		// With no payload the sync frame is 17 bytes; the method always returns 0.
		len[0] = FrameCodec.buildSyncFrame((byte)0x0A, sub_cmd, Data, nDataLen[0], buffer);

		return 0;
	}

	//----------------------------------------------------------	
	//	发送解密密文指令构建
	//----------------------------------------------------------	
	public static 	
	int buildExtended(byte[] Member, byte []buffer, int len[])
	{
		int nDataLen = 0;
		byte sub_cmd = (byte) 0x0B;
		byte[] Data = new byte[256];

		// The first 8 bytes of Member are the whole payload, giving a 25-byte frame.
		System.arraycopy(Member, 0, Data, nDataLen, 8);
		nDataLen += 8;
		len[0] = FrameCodec.buildSyncFrame((byte)0x0F, sub_cmd, Data, nDataLen, buffer);

		return 0;
	}	
}
