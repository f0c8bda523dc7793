/*
 * Builds a request frame with PduCodec.buildRequest and reads it back with parseResponse, checking
 * that type, status, session and TLV fields survive the round trip. A frame with one flipped bit,
 * or one missing its last byte, must be refused with IllegalArgumentException.
 */
package com.pelvobex.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelvobex.SYDReader.ResponseFrame;

import org.junit.Test;

import java.util.Arrays;

/** Frames between the phone and the ID-card platform server. */
public class PduCodecTest {

    /**
     * Encodes into a 256-byte scratch buffer and trims it to the length buildRequest returns, so
     * the parser sees only frame bytes and no trailing zeros.
     */
    private static byte[] request(byte[] payload) {
        byte[] out = new byte[256];
        int len = PduCodec.buildRequest(payload, payload.length, "8341216084520", out, "s1", false);
        return Arrays.copyOf(out, len);
    }

    @Test
    public void aRequestCarriesItsTypeSessionAndPayload() {
        byte[] payload = {0x7E, 0x01, 0x01, 0, 0, 0x11, 0x22, 0x7F};
        ResponseFrame frame = PduCodec.parseResponse(request(payload));
        assertEquals("02", frame.getType());
        assertEquals("00", frame.getStatus());
        assertEquals("s1", frame.getData());
        assertArrayEquals(payload, frame.getTlv().get("0301"));
        assertArrayEquals("8341216084520".getBytes(), frame.getTlv().get("0001"));
    }

    @Test
    public void aDamagedFrameIsRefused() {
        byte[] frame = request(new byte[]{1, 2, 3});
        byte[] crc = frame.clone();
        // Flips the lowest bit of byte 8, which must be enough for the parser to refuse the frame.
        crc[8] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> PduCodec.parseResponse(crc));
        // A frame one byte short must be refused as well.
        assertThrows(IllegalArgumentException.class, () -> PduCodec.parseResponse(Arrays.copyOf(frame, frame.length - 1)));
    }
}
