/*
 * Holds the shared constants and global state for the Bluetooth protocol layer. It defines result
 * codes, printer command and status codes, and a bitmap block size. It also keeps static, mutable
 * fields for the current PSAM card and the records waiting to print. copyPsamInfo copies one PSAM
 * information record into another that already exists.
 */
package com.pelvobex.bluetooth;

import java.util.ArrayList;

import com.pelvobex.Protocol.Psam_information_cls;

public class Def {
    /**
     * Zero means success. The negative codes report a malformed frame (header, ender, length, CRC
     * or command), so callers can test for any framing failure with a check below zero.
     */
    public static final int PROTOCOL_ERR_NONE = 0x00;
    public static final int PROTOCOL_ERR_FAIL = -1;
    public static final int PROTOCOL_ERR_HEADER = -2;
    public static final int PROTOCOL_ERR_ENDER = -3;
    public static final int PROTOCOL_ERR_LENGTH = -4;
    public static final int PROTOCOL_ERR_CRC = -5;
    public static final int PROTOCOL_ERR_CMD = -6;

    /**
     * Card-level errors use positive values from 0x31 to 0x39, which keeps them apart from the
     * negative framing codes. Both kinds can come back in the same int result.
     */
    public static final int PROTOCOL_ERR_NO_CARD = 0x31;
    public static final int PROTOCOL_ERR_RESET = 0x32;
    public static final int PROTOCOL_ERR_VOL_MODE = 0x33;
    public static final int PROTOCOL_ERR_APDU = 0x34;
    public static final int PROTOCOL_ERR_INS = 0x37;
    public static final int PROTOCOL_ERR_TS = 0x36;
    public static final int PROTOCOL_ERR_START = 0x35;
    public static final int PROTOCOL_ERR_PARITY = 0x39;
    public static final int PROTOCOL_ERR_END = 0x38;

    /* 发送数据错误位置 */
    public static final int STX_MISPOS = 0x04;
    public static final int ETX_MISPOS = 0x06;

    /* print */
    public static final int PRINTER_STR = 0x01;
    public static final int PRINTER_IMAGE = 0x02;
    public static final int PRINTER_HEADER_SET_HIGH = 0x11;
    public static final int PRINTER_HEADER_STR_BUF = 0x12;

    public static final int PRINTER_BLANK_LINE = 0x00;         //行数
    /**
     * Printer status codes run from 0x61 to 0x69, with 0x6f kept for unknown errors. A new status
     * code should avoid these values.
     */
    public static final int PRINTER_PARAM_ILLEGAL = 0x61;      //参数非法
    public static final int PRINTER_NOPAPER = 0x62;            //缺纸
    public static final int PRINTER_POWERDOWN = 0x63;          //由于电压过低引起打印停止
    public static final int PRINTER_TEMPOVER = 0x64;           //温度过高引起打印停止
    public static final int PRINTER_MOTOFAIL = 0x65;           //电机故障
    public static final int PRINTER_BUSY = 0x66;               //打印机繁忙
    public static final int PRINTER_TIMEROVER = 0x67;           //通信超时
    public static final int PRINTER_BUFFER_OVERFLOW = 0x68;     //缓存溢出
    public static final int PRINTER_FORMAT_ILLEGAL = 0x69;      //格式非法
    public static final int PRINTER_ERR_UNKNOWN = 0x6f;        //未知错误


    public final static int BITMAP_ONE_BLOCK_LEN = 3840;

    /**
     * These fields are static and mutable, so every caller in the process sees one shared value.
     * gProPsamID stays null until it is assigned.
     */
    public static byte[] gProPsamID = null;                                                                                             // 当前卡的psamID
    public static boolean gProPsamVerifyOk = false;                                                                                     // 当前卡的PSAM卡是否验证成功
    /**
     * The instance is created up front, so it can act as the destination of copyPsamInfo without
     * first being allocated.
     */
    public static Psam_information_cls gProPsamInfo = new Psam_information_cls();
    /* 需要打印的记录 */
    public static final ArrayList<String> gProPrintList = new ArrayList<>();

    /**
     * Scalars are assigned and arrays are copied into the destination's existing arrays, so dis
     * keeps its own array objects. Each array in both records must be at least the length given,
     * for example 21 for phone fields or 256 for addresses. A shorter array throws
     * IndexOutOfBoundsException, and a null one throws NullPointerException.
     */
    public static void copyPsamInfo(Psam_information_cls src, Psam_information_cls dis) {
        dis.type = src.type;
        System.arraycopy(src.FSK_tel, 0, dis.FSK_tel, 0, 21);
        System.arraycopy(src.FSK_tel_bak, 0, dis.FSK_tel_bak, 0, 21);
        System.arraycopy(src.apn, 0, dis.apn, 0, 31);
        System.arraycopy(src.user, 0, dis.user, 0, 31);
        System.arraycopy(src.password, 0, dis.password, 0, 31);

        System.arraycopy(src.SMSC, 0, dis.SMSC, 0, 21);
        System.arraycopy(src.SMSC_bak, 0, dis.SMSC_bak, 0, 21);

        // Each IP address is copied as exactly 4 bytes. The send and receive ports are plain
        // values, so they are simply assigned.
        System.arraycopy(src.master_ip, 0, dis.master_ip, 0, 4);
        dis.master_sendport = src.master_sendport;
        dis.master_recvport = src.master_recvport;
        System.arraycopy(src.master_ip_bak, 0, dis.master_ip_bak, 0, 4);
        dis.master_sendport_bak = src.master_sendport_bak;
        dis.master_recvport_bak = src.master_recvport_bak;

        System.arraycopy(src.upgrade_ip, 0, dis.upgrade_ip, 0, 4);
        dis.upgrade_sendport = src.upgrade_sendport;
        dis.upgrade_recvport = src.upgrade_recvport;
        System.arraycopy(src.upgrade_ipbak, 0, dis.upgrade_ipbak, 0, 4);
        dis.upgrade_sendport_bak = src.upgrade_sendport_bak;
        dis.upgrade_recvport_bak = src.upgrade_recvport_bak;

        System.arraycopy(src.binding_no, 0, dis.binding_no, 0, 21);
        System.arraycopy(src.service_id, 0, dis.service_id, 0, 16);
        System.arraycopy(src.service_addr, 0, dis.service_addr, 0, 256);
        System.arraycopy(src.agent_name, 0, dis.agent_name, 0, 31);
        System.arraycopy(src.service_name, 0, dis.service_name, 0, 51);

        System.arraycopy(src.service_tel, 0, dis.service_tel, 0, 21);
        System.arraycopy(src.user_tel, 0, dis.user_tel, 0, 21);
        System.arraycopy(src.user_addr, 0, dis.user_addr, 0, 256);
        System.arraycopy(src.psam_id, 0, dis.psam_id, 0, 17);
        System.arraycopy(src.date, 0, dis.date, 0, 8);

        System.arraycopy(src.modify_date, 0, dis.modify_date, 0, 7); //!< 重要参数修改日期
        System.arraycopy(src.modify_name, 0, dis.modify_name, 0, 10); //!< 重要参数修改人
        System.arraycopy(src.modify_txt, 0, dis.modify_txt, 0, 20); //!< 重要参数修改说明
        // Only the first 2 bytes of version are copied. Any longer field in dis keeps its
        // remaining bytes.
        System.arraycopy(src.version, 0, dis.version, 0, 2);
    }
}
