package com.pelvobex.Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    private static byte[] frame(byte[] payload) {
        byte[] buf = new byte[payload.length + 8];
        int len = FrameCodec.buildFrame((byte) 0x0F, (byte) 0x0B, payload, payload.length, buf);
        return Arrays.copyOf(buf, len);
    }

    @Test
    public void aFrameTheLockBuildsParsesBackToItsPayload() {
        byte[] payload = {0x00, 0x11, 0x22, 0x33};
        byte[] fr = frame(payload);
        byte[] out = new byte[64];
        int[] outLen = new int[1];
        assertEquals(0, FrameCodec.parseFrame(fr, fr.length, out, outLen));
        assertArrayEquals(payload, Arrays.copyOf(out, outLen[0]));
    }

    @Test
    public void parseFrameRejectsBadHeaderEnderLengthAndCrc() {
        byte[] out = new byte[64];
        int[] outLen = new int[1];
        byte[] fr = frame(new byte[]{0x00, 0x01});

        byte[] badHeader = fr.clone();
        badHeader[0] = 0x55;
        assertEquals(-2, FrameCodec.parseFrame(badHeader, badHeader.length, out, outLen));

        byte[] badEnder = fr.clone();
        badEnder[fr.length - 1] = 0x06;
        assertEquals(-3, FrameCodec.parseFrame(badEnder, badEnder.length, out, outLen));

        byte[] badLength = fr.clone();
        badLength[3] = 9;
        assertEquals(-4, FrameCodec.parseFrame(badLength, badLength.length, out, outLen));

        byte[] badCrc = fr.clone();
        badCrc[5] ^= 0x01;
        assertEquals(-5, FrameCodec.parseFrame(badCrc, badCrc.length, out, outLen));
    }

    @Test
    public void syncFrameCarriesCommandDataAndCrcOverItsBody() {
        byte[] buf = new byte[64];
        int len = FrameCodec.buildSyncFrame((byte) 0x0A, (byte) 0x04, new byte[]{0x01, 0x02}, 2, buf);
        assertEquals(19, len);
        assertEquals(0x55, buf[0]);
        assertEquals(0x04, buf[8]);
        assertEquals(7, buf[9]);
        assertEquals(0x0A, buf[12]);
        assertEquals(0x04, buf[13]);
        char crc = Crc16.crc16(buf, 9, len - 12);
        assertEquals((byte) (crc & 0xff), buf[len - 3]);
        assertEquals((byte) (crc >> 8), buf[len - 2]);
        assertEquals(0x06, buf[len - 1]);
    }
}
