package com.pelvobex.mid.link.channel;

/**
 * A link that carries bytes to the device.
 */
public interface Channel {

	/**
	 * Sends the first dataLen bytes of data; true when they were sent.
	 */
	boolean send(byte[] data, int dataLen);

	/**
	 * Writes cmd; returns the number of bytes written.
	 */
	int write(byte[] cmd);
}
