/*
 * Checks the phone-to-lock framing of `FrameCodec` and `FrameEncoder`, and `MyDES`, without any
 * link. `answer` builds a sync frame and drops its eight 0x55 bytes, which gives the form
 * `FrameEncoder.decode` is handed. Each error code of `decode` is provoked by corrupting one part
 * of such a frame. `encode` is checked by decoding its own output, and DES by a fixed key,
 * plaintext and ciphertext.
 */
package com.pelvobex.SYDReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvobex.Protocol.Crc16;
import com.pelvobex.Protocol.FrameCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The frames between phone and lock (the lock's answers as BleDevice hands them on, from 0x04),
 * and the DES of the lock's authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class LockFramesTest {

    /** A lock answer: a sync frame without its eight 0x55 bytes. */
    private static byte[] answer(byte[] data) {
        // 20 spare bytes leave room for the sync bytes, header, length, commands, CRC and end byte
        // around the data.
        byte[] buf = new byte[data.length + 20];
        int len = FrameCodec.buildSyncFrame((byte) 0x07, (byte) 0x14, data, data.length, buf);
        // `buildSyncFrame` returns the length including the 8 sync bytes, so the copy runs from 8
        // to that length.
        return Arrays.copyOfRange(buf, 8, len);
    }

    @Test
    public void aSyncFrameCarriesCommandDataAndCrcOverItsBody() {
        byte[] buf = new byte[64];
        int len = FrameCodec.buildSyncFrame((byte) 0x0A, (byte) 0x04, new byte[]{0x01, 0x02}, 2, buf);
        // Two data bytes give 19 bytes: 8 sync bytes, 0x04 at 8, length 7 at 9, the command bytes
        // at 12 and 13, the data at 14 and 15, the CRC at 16 and 17, and 0x06 at 18.
        assertEquals(19, len);
        assertEquals(0x55, buf[0]);
        assertEquals(0x04, buf[8]);
        assertEquals(7, buf[9]);
        assertEquals(0x0A, buf[12]);
        assertEquals(0x04, buf[13]);
        // The CRC covers `len - 12` = 7 bytes starting at the length byte (9 to 15), and it is
        // stored low byte first.
        char crc = Crc16.crc16(buf, 9, len - 12);
        assertEquals((byte) (crc & 0xff), buf[len - 3]);
        assertEquals((byte) (crc >> 8), buf[len - 2]);
        assertEquals(0x06, buf[len - 1]);
    }

    @Test
    public void decodeGivesTheAnswersDataStatusFirst() {
        byte[] data = {0, 3, 0, 0x18, 0x15};
        byte[] out = new byte[64];
        int[] outLen = new int[1];
        byte[] in = answer(data);
        // A well-formed answer decodes to 0, and the data comes out unchanged with its leading
        // status byte.
        assertEquals(0, FrameEncoder.decode(in, in.length, out, outLen));
        assertArrayEquals(data, Arrays.copyOf(out, outLen[0]));
    }

    @Test
    public void decodeRejectsABadHeaderEnderLengthOrCrc() {
        byte[] out = new byte[64];
        int[] outLen = new int[1];
        byte[] in = answer(new byte[]{0, 1, 2});

        // Each copy breaks one check: a start byte other than 0x04 gives -1, a changed end byte
        // gives -2, an output of 2 bytes for 3 data bytes gives -3, and a bit flipped in the first
        // data byte (offset 6 once the sync bytes are gone) gives -4.
        byte[] header = in.clone();
        header[0] = 0x7E;
        assertEquals(-1, FrameEncoder.decode(header, header.length, out, outLen));
        byte[] ender = in.clone();
        ender[in.length - 1] = 0x7F;
        assertEquals(-2, FrameEncoder.decode(ender, ender.length, out, outLen));
        assertEquals(-3, FrameEncoder.decode(in, in.length, new byte[2], outLen));
        byte[] crc = in.clone();
        crc[6] ^= 1;
        assertEquals(-4, FrameEncoder.decode(crc, crc.length, out, outLen));
    }

    @Test
    public void encodeRelaysAReaderFrameInsideASyncFrame() {
        byte[] reader = {0x7E, 0x05, 0x01, 0, 0, 0x75, (byte) 0x8B, 0x7F};
        byte[] out = new byte[64];
        // `encode` wraps the whole reader frame, 0x7E to 0x7F, as the data of a sync frame with
        // the command bytes 0x0D 0x01.
        int len = FrameEncoder.encode(reader, reader.length, out);
        byte[] data = new byte[64];
        int[] dataLen = new int[1];
        assertEquals(0, FrameEncoder.decode(Arrays.copyOfRange(out, 8, len), len - 8, data, dataLen));
        assertEquals(0x0D, out[12]);
        assertEquals(0x01, out[13]);
        assertArrayEquals(reader, Arrays.copyOf(data, dataLen[0]));
    }

    @Test
    public void desIsSingleDesAndItsOwnInverse() {
        // A standard single-DES test vector: the key, the plaintext and the expected ciphertext.
        byte[] key = {0x66, 0x20, 0x11, 0x6B, (byte) 0xAC, (byte) 0x86, (byte) 0xA0, (byte) 0xBC};
        byte[] plain = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
        byte[] cipher = {(byte) 0x85, (byte) 0xE8, 0x13, 0x54, 0x0F, 0x0A, (byte) 0xB4, 0x05};
        assertArrayEquals(cipher, MyDES.des_crypt(key, plain));
        assertArrayEquals(plain, MyDES.des_decrypt(key, cipher));
        // Empty input gives empty output.
        assertEquals(0, MyDES.des_crypt(key, new byte[0]).length);
    }
}
