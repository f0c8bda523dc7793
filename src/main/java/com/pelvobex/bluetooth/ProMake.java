/*
 * Frames payloads for sending and checks received frames. The byte-triple servicePacketMake writes
 * eight 0x55 bytes, STX, a little-endian length, three header bytes, the payload, a CRC low byte
 * first and ETX. servicePacketGet validates and strips a frame of that layout starting at STX. The
 * int overload builds another header that carries a send sequence number from the static mSendSeq,
 * which every call shares.
 */
package com.pelvobex.bluetooth;

import android.util.Log;

public class ProMake {
    // 包头
    private static final byte STX = 0x04;
    // 包尾
    private static final byte ETX = 0x06;

    /**
     * Wraps as a signed byte, so 127 is followed by -128, sent as 0x80; shared by every call of
     * the int overload.
     */
    private static byte mSendSeq;

    // servicePacketMake
    // in1:in_App
    // in2:in_Package
    // in3:in_Command
    // in4:TxDataBuf[]
    // in5:TxDataLen
    // in6:ProBuf[]
    // out:PacketLen
    public static int servicePacketMake(byte in1, byte in2, byte in3,
                                         byte in4[], int in5, byte[] in6) {
        int i = 0;
        int PacketLen = 0;
        char CrcValue = 0;

        for (i = 0; i < 8; i++) {
            in6[PacketLen++] = (byte) 0X55;
        }

        in6[PacketLen++] = STX;

        // The length field is the payload length plus 5, which is also the span the CRC covers; a
        // 3-byte payload gives 8, written as 0x08, 0x00.
        in5 += 5;

        in6[PacketLen++] = (byte) (in5 >> 0);
        in6[PacketLen++] = (byte) (in5 >> 8);

        in6[PacketLen++] = in1;
        in6[PacketLen++] = in2;
        in6[PacketLen++] = in3;

        if (in5 - 5 != 0) {
            System.arraycopy(in4, 0, in6, PacketLen, in5 - 5);
            PacketLen += in5 - 5;
        }

        // The CRC starts at index 9, after the preamble and STX, and spans the length bytes, the
        // header and the payload.
        CrcValue = CalcCrc.CalcCrcValue(in6, 9, 0, PacketLen - 9);

        in6[PacketLen++] = (byte) CrcValue;
        in6[PacketLen++] = (byte) (CrcValue >> 8);

        in6[PacketLen++] = ETX;

        return PacketLen;
    }

    /*==============================================================
     * servicePacketMake() : 技术服务包组装函数
     * App_ID 		: 应用ID
     * flag 		: 协议类别
     * Project 		: 项目
     * Commands 	: 操作命令
     * PacketLen 	: 需要组装数据大小
     * out Buffer   : 组装后的数据缓冲区
     * return 		: 组装后数据大小
     *================================================================
     */
    public static int servicePacketMake(int Transfer, int App_ID, int flag,
                                         int Project, int Commands, byte in4[], int PacketLen,
                                         byte[] out) {
        int i = 0;
        int LenBuf = PacketLen;
        out[i] = STX;
        i += 1;
        PacketLen += 6;
        out[i] = (byte) ((PacketLen >> 0) & 0x00ff);
        i += 1;
        out[i] = (byte) ((PacketLen >> 8) & 0x00ff);
        i += 1;
        out[i] = (byte) (Transfer);
        i += 1;
        out[i] = (byte) (App_ID);
        i += 1;
        out[i] = (byte) (flag);
        i += 1;
        // 发送序号，跳过0
        ++mSendSeq;
        // Skipping 0 keeps the sequence within 1..255 unsigned, so 0xFF is followed by 0x01.
        if (0 == mSendSeq) {
            mSendSeq = 1;
        }
        out[i] = mSendSeq;

        i += 1;
        out[i] = (byte) (Commands);
        i += 1;
        out[i] = (byte) (Project);
        i += 1;
        System.arraycopy(in4, 0, out, i, LenBuf);
        int temp;
        temp = i + LenBuf;
        // Here the CRC starts at index 3, past STX and both length bytes, unlike the other
        // overload.
        char crc = CalcCrc.CalcCrcValue(out, 3, 0, temp - 3);
        out[temp++] = (byte) (crc & 0xff);
        out[temp++] = (byte) ((crc >> 8) & 0xff);
        out[temp++] = ETX;
        return temp;
    }

    public static int servicePacketGet(byte[] in_buf, int in_PacketLen,
                                        byte[] out_buf, int[] out_len) {
        int PacketLen = 0;
        String TAG = "";
        // 包头判断
        if (in_buf[PacketLen] != STX) {
            Log.e(TAG, "packet header illegal!");
            return -2;
        }
        // 包尾判断
        if (in_buf[in_PacketLen - 1] != ETX) {
            Log.e(TAG, "packet ender illegal!");
            return -3;
        }
        PacketLen = (in_buf[1] & 0xFF) | ((in_buf[2] & 0xFF) << 8);
        // 数据包大小判断
        if (in_PacketLen != 4 + PacketLen) {
            Log.e(TAG, "packet length illegal!");
            return -4;
        }

        char Crc = CalcCrc.CalcCrcValue(in_buf, 1, 0, PacketLen);
        // crc判断
        if (in_buf[in_PacketLen - 3] != ((byte) ((Crc) & 0xFF))
                || in_buf[in_PacketLen - 2] != ((byte) ((Crc >> 8) & 0xFF))) {
            Log.e(TAG, "packet crc illegal!");
            return -5;
        }
        // Removing the 2 length bytes and 3 header bytes leaves the payload, which starts at
        // offset 6.
        PacketLen = PacketLen - 5;
        System.arraycopy(in_buf, 6, out_buf, 0, PacketLen);
        out_len[0] = PacketLen;
        return 0;
    }
}
