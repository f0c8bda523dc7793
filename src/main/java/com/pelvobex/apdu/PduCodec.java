package com.pelvobex.apdu;

import com.pelvobex.Protocol.Crc16;
import com.pelvobex.SYDReader.ResponseFrame;
import com.pelvobex.SYDReader.TlvResponse;

import java.nio.charset.StandardCharsets;

/**
 * Frames exchanged with the ID-card platform server, both ways:
 * 0x7E, length (2 bytes, low first: the bytes from the length itself through the CRC), type,
 * status, TLV units (see TlvResponse), CRC16 (2 bytes, low first, over the length bytes up to the
 * last unit byte), 0x7F. A request carries the units 0001 (device ID, ASCII), 0002 (mode, 1 byte),
 * 0003 (session, ASCII) and 0301 (its payload).
 */
public final class PduCodec {
    /** 0 while a reader reads the card, 1 while the phone's NFC does. */
    public static int mode = 0;

    /**
     * Builds the request (type 0x02) that hands the reader's reply frame[0..len) to the server,
     * into out; returns its length.
     */
    public static int buildRequest(byte[] frame, int len, String deviceId, byte[] out, String session, boolean end) {
        return build((byte) 0x02, frame, len, deviceId, session, end, out);
    }

    /**
     * Builds a request of the given type with payload[0..len) as unit 0301, into out; the status
     * byte is 0x01 when end is set (the phone ends the session), else 0x00. Returns its length.
     */
    public static int build(byte type, byte[] payload, int len, String deviceId, String session, boolean end, byte[] out) {
        int pos = 3;
        out[0] = 0x7E;
        out[pos++] = type;
        out[pos++] = (byte) (end ? 0x01 : 0x00);
        byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
        pos = putUnit(out, pos, 0x0001, id, id.length);
        pos = putUnit(out, pos, 0x0002, new byte[]{(byte) mode}, 1);
        byte[] sessionBytes = session.getBytes(StandardCharsets.US_ASCII);
        pos = putUnit(out, pos, 0x0003, sessionBytes, sessionBytes.length);
        pos = putUnit(out, pos, 0x0301, payload, len);
        int length = pos + 1;
        out[1] = (byte) (length & 0xFF);
        out[2] = (byte) ((length >> 8) & 0xFF);
        char crc = Crc16.crc16(out, 1, pos - 1);
        out[pos++] = (byte) (crc & 0xFF);
        out[pos++] = (byte) ((crc >> 8) & 0xFF);
        out[pos++] = 0x7F;
        return pos;
    }

    /**
     * Reads one whole server frame; throws IllegalArgumentException when its header, ender, length
     * or CRC is wrong.
     */
    public static ResponseFrame parseResponse(byte[] buf) {
        int total = buf.length;
        if (total < 8 || buf[0] != 0x7E || buf[total - 1] != 0x7F) {
            throw new IllegalArgumentException("not a platform frame");
        }
        int length = (buf[1] & 0xFF) | ((buf[2] & 0xFF) << 8);
        if (length != total - 2) {
            throw new IllegalArgumentException("platform frame length " + length + " for " + total + " bytes");
        }
        char crc = Crc16.crc16(buf, 1, total - 4);
        if (buf[total - 3] != (byte) (crc & 0xFF) || buf[total - 2] != (byte) ((crc >> 8) & 0xFF)) {
            throw new IllegalArgumentException("platform frame CRC");
        }
        TlvResponse tlv = new TlvResponse(buf, 5, total - 3);
        byte[] session = tlv.get("0003");
        return new ResponseFrame(String.format("%02X", buf[3] & 0xFF), String.format("%02X", buf[4] & 0xFF),
                session == null ? "" : new String(session, StandardCharsets.US_ASCII), tlv);
    }

    private static int putUnit(byte[] out, int pos, int tag, byte[] value, int len) {
        out[pos++] = (byte) (tag >> 8);
        out[pos++] = (byte) tag;
        out[pos++] = (byte) (len & 0xFF);
        out[pos++] = (byte) ((len >> 8) & 0xFF);
        System.arraycopy(value, 0, out, pos, len);
        return pos + len;
    }
}
