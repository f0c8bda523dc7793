/*
 * Talks to an NFC type B card through the wrapped NfcB tag by sending fixed command byte arrays
 * and copying the card's replies into buffers the caller supplies. readBlocks sends its exchanges
 * through transceive, which copies each reply and reports its length through a one-element int
 * array. readUidAndInfo and readFileData call the tag directly, and each returns a status while
 * filling an out array and its length. readUidAndInfo also writes the static uid field, so one
 * value is shared by every instance.
 */
package com.pelvobex.SYDReader;

import android.nfc.tech.NfcB;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NfcCardReader
{
	private String tag = "NfcBTool";
	private NfcB nfcTag = null;
	/**
	 * Set only by readUidAndInfo. It is empty when the reply to uidCmd is shorter than 8 bytes,
	 * and otherwise holds the first 16 characters of toHex of that reply, which is two characters
	 * for each of 8 bytes.
	 */
	public static String uid;

	public NfcCardReader(NfcB nfcB)
	{
		this.nfcTag = nfcB;
	}

	/**
	 * Each byte adds two digits entries, first for its high nibble and then for its low nibble;
	 * for byte 0x37, j is 55, which selects entries 3 and 7.
	 */
	private static String toHex(byte... bytes)
	{
		String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "", "", "", "", "", "" };
		String str = "";
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking with 0xFF turns a negative byte into 0..255, so both shifted values below
			// index 0..15.
			int j = bytes[i] & 0xFF;
			str = str + digits[(j >> 4 & 0xF)];
			str = str + digits[(j & 0xF)];
		}
		return str;
	}

	/**
	 * On a fresh ByteArrayInputStream, available() is the number of unread bytes, so this returns
	 * data.length; the 0 fallback runs only after a caught IOException.
	 */
	private static int availableLength(byte[] data)
	{
		InputStream stream = new ByteArrayInputStream(
				data);
		try
		{
			return stream.available();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Selects the file given by fileId, reads blockCount chunks of 60 bytes at offsets 0, 60, 120
	 * and so on, then does one last read of lastLength bytes. Each reply is trimmed and appended
	 * to out. With mode 3, a further 16-byte read follows at offset bytes 3, -16 (0x03F0). Returns
	 * the number of bytes written, or 0 if any exchange fails, if the select reply does not start
	 * with -112, 0, or if a trimmed chunk is empty. With blockCount 2, the last read uses offset
	 * 120.
	 */
	public final int readBlocks(byte[] out, byte mode,
								byte lastLength, byte blockCount, byte fileId)
	{
		byte[] selectCmd = { 0, -92, 0, 0, 2, 96, 17 };
		byte[] readCmd = { -128, -80, 0, 0, 60 };
		byte[] selectResp = new byte[24];
		byte[] readResp = new byte[1024];
		int[] respLength = new int[1];
		// The last byte of the select command is replaced by fileId.
		selectCmd[6] = fileId;
		if (transceive(selectCmd, selectResp, respLength) == -1) { return 0; }
		if ((selectResp[0] != -112) || (selectResp[1] != 0)) { return 0; }
		int fileOffset = 0;
		// 0 表示首块尚未检查；否则为已数到的零字节数加一
		int zeroCount = 0;
		int outLength = 0;
		for (int block = 0; block < blockCount; block = (byte) (block + 1))
		{
			// The offset is split high byte first into command bytes 2 and 3; offset 300 gives 1
			// and 44.
			readCmd[2] = (byte) (fileOffset >> 8 & 0xFF);
			readCmd[3] = (byte) (fileOffset & 0xFF);
			if (transceive(readCmd, readResp, respLength) == -1)
			{
				return 0;
			}
			if (zeroCount == 0)
			{
				// The first reply is scanned only for fileId 33, and the method gives up with 0
				// when its first 33 bytes are all zero, because zeroCount then reaches 34.
				if (fileId == 33)
				{
					zeroCount = 1;
					for (int m = 0; m < 34; m = (byte) (m + 1))
					{
						if (readResp[(outLength + m)] == 0)
						{
							zeroCount = (byte) (zeroCount + 1);
							if (zeroCount == 34)
							{
								return 0;
							}
						}
						else
						{
							m = (byte) respLength[0];
						}
					}
				}
				else
				{
					zeroCount = 1;
				}
			}
			fileOffset = (short) (fileOffset + 60);
			// transceive counts one extra byte for a reply ending in -112, 0, so a 62-byte reply
			// gives 63 here, and 60 bytes are copied without the two status bytes.
			respLength[0] -= 3;
			if (respLength[0] <= 0) { return 0; }
			System.arraycopy(readResp, 0, out, outLength,
					respLength[0]);
			outLength += respLength[0];
		}
		readCmd[2] = (byte) (fileOffset >> 8 & 0xFF);
		readCmd[3] = (byte) (fileOffset & 0xFF);
		// The final read asks for lastLength bytes instead of 60.
		readCmd[4] = lastLength;
		if (transceive(readCmd, readResp, respLength) == -1)
		{
			return 0;
		}
		respLength[0] -= 3;
		if (respLength[0] > 0)
		{
			System.arraycopy(readResp, 0, out, outLength,
					respLength[0]);
			outLength += respLength[0];
			if (mode == 3)
			{
				readCmd[2] = 3;
				readCmd[3] = -16;
				readCmd[4] = 16;
				if (transceive(readCmd, readResp, respLength) == -1)
				{
					return 0;
				}
				respLength[0] -= 3;
				if (respLength[0] <= 0) { return 0; }
				System.arraycopy(readResp, 0, out, outLength,
						respLength[0]);
				outLength += respLength[0];
			}
			// Reached only when the final read returned data; the extra 16-byte read happens only
			// when mode is 3.
			return outLength;
		}
		return 0;
	}

	/**
	 * Sends command, copies the reply into response and returns 1, or returns -1 if the exchange
	 * or the copy throws. responseLength gets the reply length plus one when the reply ends in
	 * -112, 0, and readBlocks relies on that extra one when it subtracts 3.
	 */
	public final int transceive(byte[] command,
								byte[] response, int[] responseLength)
	{
		try
		{
			byte[] result = this.nfcTag.transceive(command);
			byte b = (byte) availableLength(result);
			System.arraycopy(result, 0, response, 0, b);
			if ((result[(result.length - 1)] == 0)
					&& (result[(result.length - 2)] == -112))
			{
				responseLength[0] = (b + 1);
			}
			else
			{
				responseLength[0] = b;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	/**
	 * Runs two sequences on the tag. The first is reqbCmd, attribCmd and uidCmd, which sets uid.
	 * The second repeats reqbCmd and attribCmd, then sends selectCmd and a 32-byte readCmd. out is
	 * then filled with 0, 36, the read reply, one or two length bytes and the 19-byte trailer, and
	 * outLength gets the total. Returns 1, or -1 on an IOException or a failure while filling out.
	 */
	public final int readUidAndInfo(byte[] out,
									int[] outLength)
	{
		StringBuffer log = new StringBuffer();
		byte[] fileData;
		try
		{
			byte[] reqbCmd = { 5, 0, 0 };
			this.nfcTag.transceive(reqbCmd);

			byte[] attribCmd = { 29, 0, 0, 0, 0, 0, 8, 1, 8 };
			this.nfcTag.transceive(attribCmd);

			byte[] uidCmd = { 0, 54, 0, 0, 8 };
			byte[] uidResp = this.nfcTag.transceive(uidCmd);//关键 读卡号
			log.append("").append(
					"" + toHex(uidCmd) + "\n");
			log.append("").append("" + toHex(uidResp) + "\n");
			if (uidResp.length < 8) {
				uid = "";
			}else {
				uid = (toHex(uidResp)).substring(0,16);
			}

			reqbCmd = new byte[] { 5, 0, 0 };
			this.nfcTag.transceive(reqbCmd);
	
			attribCmd = new byte[] { 29, 0, 0, 0, 0, 0, 8, 1, 8 };
			this.nfcTag.transceive(attribCmd);
	
			byte[] selectCmd = { 0, -92, 0, 0, 2, 96, 2 };
			this.nfcTag.transceive(selectCmd);
	
			byte[] readCmd = new byte[] { -128, -80, 0, 0, 32 };
			fileData = this.nfcTag.transceive(readCmd);
	
			log.append("").append("" + toHex(readCmd) + "\n");
			log.append("").append("" + toHex(fileData) + "\n");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		try
		{
			out[0] = 0;
			byte length = (byte) availableLength(fileData);
			
			out[1] = 36;//取包头
			System.arraycopy(fileData, 0, out, 2,
					length);
			
			int pos;
			// The length byte is written twice when the reply ends in -112, 0; for a 34-byte reply
			// that fills out[2..35], puts 34 at out[36] and out[37], and starts the trailer at 38,
			// giving outLength 57.
			if ((fileData[(fileData.length - 1)] == 0)
					&& (fileData[(fileData.length - 2)] == -112))
			{
				int lengthPos = length + 2;
				out[lengthPos] = length;//取包长
				out[lengthPos + 1] = length;
				pos = lengthPos + 2;
			}
			else
			{
				out[length + 2] = length;
				pos = length + 3;
			}
			byte[] trailer = { 14, 80, 0, 0, 0, 0, -47, 3, -122, 5,
					0, -128, -128, 66, -110, 3, 8, 48, 124 };
			
			System.arraycopy(trailer, 0, out,
					pos, 19);
			outLength[0] = (pos + 19);//总字节长度
			return 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sends challengeCmd, copies the reply into out and appends two bytes of 26. A reply ending in
	 * -112, 0, 0 loses its last byte, so 11 bytes give length 10 and outLength 12. Returns -1 only
	 * on an IOException.
	 */
	public final int readFileData(byte[] out,
								  int[] outLength)
	{
		byte[] response;
		try
		{
			byte[] challengeCmd = { 0, -124, 0, 0, 8 };
			response = this.nfcTag.transceive(challengeCmd);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		int length;
		if ((response[(response.length - 1)] == 0)
				&& (response[(response.length - 2)] == 0)
				&& (response[(response.length - 3)] == -112))
		{
			System.arraycopy(response, 0, out, 0,
					response.length - 1);
			length = response.length - 1;
		}
		else
		{
			System.arraycopy(response, 0, out, 0,
					response.length);
			length = response.length;
		}
		out[length] = 26;
		out[length + 1] = 26;
		outLength[0] = length + 2;
		return 1;
	}
}
