/*
 * Holds the parts of one frame, namely command, sub-command, payload and its length, sequence, and
 * start and end flag bytes, and computes a CRC-16 over the command part. The flags take no
 * argument: setStartFlag and setEndFlag write the fixed values 126 and 127. When dataLength is
 * positive, encodeFrame copies dataLength bytes from data, so setData must have supplied at least
 * that many bytes first.
 */
package com.pelvobex.SYDReader;

import com.pelvobex.Protocol.Crc16;

public final class Packet
{
	private byte startFlag;

	private byte cmd;

	private byte subCmd;

	private int dataLength;

	private byte[] data;

	private int sequence;

	private byte endFlag;

	/**
	 * Lays out cmd, subCmd, the low and high bytes of dataLength, then the payload, and returns
	 * Crc16.crc16 over all dataLength + 4 bytes; the laid-out bytes themselves are not kept.
	 * dataLength 300 gives length bytes 44 and 1.
	 */
	public final int encodeFrame()
	{
		byte[] buf = new byte[this.dataLength + 4];
		buf[0] = this.cmd;
		buf[1] = this.subCmd;
		if (this.dataLength > 0)
		{
			buf[2] = (byte) (this.dataLength & 0xFF);
			buf[3] = (byte) (this.dataLength >> 8);
			System.arraycopy(this.data, 0, buf, 4, this.dataLength);
		}
		else
		{
			buf[2] = 0;
			buf[3] = 0;
		}
		return Crc16.crc16(buf, 0, this.dataLength + 4);
	}

	public final void setCmd(byte value)
	{
		this.cmd = value;
	}

	public final void setDataLength(int value)
	{
		this.dataLength = value;
	}

	/**
	 * Only the first length bytes of source are copied, so later changes to source do not reach
	 * the packet.
	 */
	public final void setData(byte[] source, int length)
	{
		this.data = new byte[length];
		System.arraycopy(source, 0, this.data, 0, length);
	}

	public final byte getStartFlag()
	{
		return this.startFlag;
	}

	public final void setSubCmd(byte value)
	{
		this.subCmd = value;
	}

	public final void setSequence(int value)
	{
		this.sequence = value;
	}

	public final void setStartFlag()
	{
		this.startFlag = 126;
	}

	public final byte getCmd()
	{
		return this.cmd;
	}

	public final byte getSubCmd() {
		return this.subCmd;
	}

	public final int getDataLength()
	{
		return this.dataLength;
	}

	public final byte[] getData()
	{
		return this.data;
	}

	public final int getSequence()
	{
		return this.sequence;
	}

	public final byte getEndFlag()
	{
		return this.endFlag;
	}

	public final void setEndFlag()
	{
		this.endFlag = 127;
	}
}
