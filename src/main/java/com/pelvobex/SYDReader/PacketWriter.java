package com.pelvobex.SYDReader;

/**
 * Writes a Packet as a reader command: 0x7E, command, sub command, data length (2 bytes, low
 * first), data, sequence (2 bytes, low first), 0x7F, relayed to the reader by FrameEncoder.encode.
 */
public final class PacketWriter {

	/**
	 * Returns the length written into out. count and address are not part of the reader frame.
	 */
	public static int write(Packet packet, byte[] out, int count, String address) {
		int dataLength = packet.getDataLength();
		byte[] frame = new byte[dataLength + 8];
		frame[0] = packet.getStartFlag();
		frame[1] = packet.getCmd();
		frame[2] = packet.getSubCmd();
		frame[3] = (byte) (dataLength & 0xFF);
		frame[4] = (byte) (dataLength >> 8);
		if (dataLength > 0) {
			System.arraycopy(packet.getData(), 0, frame, 5, dataLength);
		}
		frame[dataLength + 5] = (byte) (packet.getSequence() & 0xFF);
		frame[dataLength + 6] = (byte) (packet.getSequence() >> 8);
		frame[dataLength + 7] = packet.getEndFlag();
		return FrameEncoder.encode(frame, frame.length, out);
	}
}
