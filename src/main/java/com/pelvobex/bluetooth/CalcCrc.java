package com.pelvobex.bluetooth;

/**
 * CRC-16 with polynomial 0x1021 (the same table as Protocol.Crc16), continued from a given value.
 */
public final class CalcCrc {

    private static final char[] CRC_TABLE = {
        0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50A5, 0x60C6, 0x70E7,
        0x8108, 0x9129, 0xA14A, 0xB16B, 0xC18C, 0xD1AD, 0xE1CE, 0xF1EF
    };

    /**
     * CRC of len bytes of buf from offset, starting from crc (0 for a new CRC).
     */
    public static char CalcCrcValue(byte[] buf, int offset, int crc, int len) {
        char value = (char) crc;
        for (int i = offset; i < offset + len; i++) {
            value = (char) ((value << 4) ^ CRC_TABLE[((value >> 12) ^ (buf[i] >> 4)) & 0x0f]);
            value = (char) ((value << 4) ^ CRC_TABLE[((value >> 12) ^ buf[i]) & 0x0f]);
        }
        return value;
    }
}
