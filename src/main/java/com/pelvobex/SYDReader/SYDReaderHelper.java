/*
 * Drives a card-reader and printer device over one of four transports, chosen by getIdInfoMethod
 * (1 Bluetooth client, 2 USB host, 3 UART link, 4 BLE device), through the shared send and recv
 * methods. Most public Mini_ methods make the same round trip. They build a payload, wrap it with
 * FrameCodec.buildSyncFrame under a command and sub-command byte, send it and wait for a reply.
 * They unwrap the reply with FrameEncoder.decode, test the body's first byte as a status, and copy
 * fields into caller arrays used as out-parameters. Print requests are queued in RingBuffer and
 * Def.gProPrintList and reach the device only when Mini_printer_start replays the queue; lock and
 * card-record commands first run a DES challenge exchange keyed from KeyTable. readCard instead
 * lets listener callbacks handle replies on worker threads and polls the volatile status field
 * until it changes or the deadline passes.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.guoguang.jni.JniCall;
import com.pelvobex.Protocol.FrameCodec;
import com.pelvobex.Protocol.PacketUtil;
import com.pelvobex.Protocol.PrintReply;
import com.pelvobex.Protocol.Psam_information_cls;
import com.pelvobex.Protocol.RingBuffer;
import com.pelvobex.SYDReader.hodble.BLECommand;
import com.pelvobex.SYDReader.hodble.BLEDeviceCallback;
import com.pelvobex.SYDReader.hodble.BleDevice;
import com.pelvobex.apdu.PduCodec;
import com.pelvobex.bluetooth.CalcCrc;
import com.pelvobex.bluetooth.Def;
import com.pelvobex.bluetooth.ProPack;
import com.pelvobex.com.DeviceInfo;
import com.pelvobex.mid.util.HexUtil;
import com.pelvobex.tools.util.CommenUtil;
import com.pelvobex.tools.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import slam.ajni.IDCardInfo;
import slam.ajni.IDCardProc;


/**
 * Holds per-connection state: the transport objects, the selected method, the read status shared
 * with callback threads and the last APDU reply. The static deviceId and printerTimeoutMillis are
 * shared by every instance.
 */
public class SYDReaderHelper implements CommandListener {
    public static int defaultValue;
    /**
     * Filled by getDeviceId during construction and static so getstaticDeviceId can read it
     * without an instance; the most recently constructed helper sets it.
     */
    public static String deviceId = "0";
    /**
     * Reply wait used only by Pro_PrintString and Pro_Printbitmap; the other commands use fixed
     * waits.
     */
    private static int printerTimeoutMillis = 15000;
    IdArray idFromArray;
    IdentityCardZ identityCard;
    private Context context;
    private String serverAddress;
    private int serverPort;
    SocketClient server;
    private DeviceInfo deviceInfo;
    private String bluetoothAddress;
    UsbHost usbHost = null;
    BluetoothClient bluetoothClient = null;
    UartCominicat uartCommunicat = null;
    /**
     * Address string given to PacketWriter.write; readCard sets it to FFFF before each search
     * packet and close reuses it for the final USB packet.
     */
    String targetAddress = "FFFF";
    /**
     * Transport selector read by send, recv, readCard and err_tip: 1 Bluetooth client, 2 USB host,
     * 3 UART, 4 BLE. With any other value send returns false and recv returns 0, so every command
     * fails.
     */
    int getIdInfoMethod = 1;
    /**
     * Counts down in readCard; err_tip only posts a report and closes when this has reached zero
     * or below, or when realClose is true.
     */
    private int retryCount = 3;
    FrameEncoder packetParser = new FrameEncoder();
    public int readMode = 1;
    /**
     * Created by readCard on first use; close checks it to decide whether to send a closing packet
     * over USB.
     */
    CardDataParser cardReader = null;
    byte[] image = new byte[2048];
    short[] imageLength = new short[1];
    byte[] idCardAllInfo = null;
    /**
     * Read-loop state shared with the listener threads. readCard sets it to 0 before each send and
     * spins while it stays 0; 1 ends the read, and err_tip leaves it at -1. It is volatile so the
     * spin loop sees writes made on other threads.
     */
    volatile int status = 0;
    private int errType = 0;
    int maxAttempts = 5;
    /**
     * Receives results and errors as Messages from readCardForU61 and err_tip; setTheServer also
     * hands it to the SocketClient.
     */
    Handler handler = null;
    /**
     * Hex text of the output buffer after the last command of the latest writeByApdu call, reset
     * to empty when that call starts; the SIM readers decode digits from fixed character positions
     * in it.
     */
    private String lastApduData = "";
    BleDevice bleDevice;

    /**
     * Needs a Context that can supply the telephony service, because getDeviceId runs here; the
     * transport stays at 1 until setmGetIdInfoMethod or the other constructor changes it.
     */
    public SYDReaderHelper(Handler handle, Context context) {
        this.context = context;
        this.handler = handle;
        this.bluetoothAddress = null;
        getDeviceId();
    }

    /**
     * Like the two-argument constructor, but takes the transport number directly and creates and
     * initializes a BleDevice with the given callback; passing 4 routes send and recv through that
     * device.
     */
    public SYDReaderHelper(Handler handle, Context context, int bluetoothLe, BLEDeviceCallback bLECallback) {
        this.context = context;
        this.handler = handle;
        this.bluetoothAddress = null;
        getDeviceId();
        this.getIdInfoMethod = bluetoothLe;
        this.bleDevice = new BleDevice();
        this.bleDevice.initialize(context, bLECallback);
    }

    /**
     * Called from OnRecServerData; it hands reply handling to a new CardResponseTask thread so the
     * callback returns at once, starting one thread per call.
     */
    private void deal_socket_out() {
        new Thread(new CardResponseTask(this)).start();
    }

    /**
     * Called from OnRecUsbData; each arrival starts one ResponseTask thread bound to this helper.
     */
    private void deal_usb_out() {
        new Thread(new ResponseTask(this)).start();
    }

    /**
     * Reparses the date string and formats it again; a ParseException is printed and the input
     * comes back unchanged, so non-null input always yields a non-null result.
     */
    private String formatBirth(String birth) {
        try {
            Date date = new SimpleDateFormat("", Locale.CHINA).parse(birth);
            return new SimpleDateFormat("", Locale.CHINA).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return birth;
        }
    }

    /**
     * Splits the period at its first hyphen and parses the start, and where used the end, writing
     * dates as yyyy.MM.dd. Only ParseException is caught: with no hyphen, indexOf gives -1 and
     * substring(0, -1) throws StringIndexOutOfBoundsException to the caller.
     */
    private String formatPeriod(String period) {
        try {
            int separator = period.indexOf("-");
            String start = period.substring(0, separator);
            String end = period.substring(separator + 1);
            SimpleDateFormat inFormat = new SimpleDateFormat("", Locale.CHINA);
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            Date startDate = inFormat.parse(start);
            if (!end.contains("")) {
                Date endDate = inFormat.parse(end);
                return outFormat.format(startDate) + "-" + outFormat.format(endDate);
            }
            return outFormat.format(startDate) + "";
        } catch (ParseException e) {
            e.printStackTrace();
            return period;
        }
    }

    /**
     * Sends everything queued by the font, bitmap and parameter calls in the order it was queued;
     * Pro_PrintStart empties the queue whatever the outcome.
     */
    public int Mini_printer_start() {
        return Pro_PrintStart();
    }

    /**
     * Discards the queued print data without sending anything and always reports 1.
     */
    public int Mini_printer_stop() {
        Pro_PrintClrbuf();
        return 1;
    }

    /**
     * Asks for the printer state with an empty payload under command 6, sub-command 1, logged as
     * 0601. It returns PrintReply.parseStatus of the reply body as is, and -1 when the send, the
     * receive or the decode fails.
     */
    public int Mini_printer_status_get() {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        // The payload is a throwaway array and the length expression evaluates to 0, so the frame
        // carries no data.
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 6, (byte) 1, new byte[256], (new int[]{0})[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respBuffer, 15000);
            if (dataLength != 0) {
                // decode unwraps the received frame back into packetBuffer, reusing the send
                // buffer, and returns 0 for a valid frame; recv's 0 above already means nothing
                // arrived.
                if (FrameEncoder.decode(respBuffer, dataLength, packetBuffer, respLength) == 0) {
                    int status = PrintReply.parseStatus(packetBuffer);
                    LogUtil.error("GetIdInfoUtil", "0601(printer status) res=" + status);
                    return status;
                }
                LogUtil.error("GetIdInfoUtil", "analyse 0601(printer status) packet failed!");
                return -1;
            }
            LogUtil.error("GetIdInfoUtil", "recv 0601(printer status) reply failed!");
            return -1;
        }
        LogUtil.error("GetIdInfoUtil", "send 0601(printer status) packet failed!");
        return -1;
    }

    /**
     * Queues one bitmap as seven header bytes followed by width*height/8 data bytes, then tags the
     * queue with 2. The header holds width and height as little-endian 16-bit values, then align,
     * topSpace and bottomSpace. For width 384 and height 100 that is 4800 data bytes.
     */
    public int Mini_printer_bmp_print(short width, short height, byte[] bitmap, byte align, byte topSpace, byte bottomSpace) {
        int bitmapLength = (width * height) / 8;
        // The image ring needs strictly more than data plus seven header bytes free, 4807 in the
        // example above; refusing before writing keeps a partial image out of the ring.
        if (RingBuffer.getImageFree() <= bitmapLength + 7) {
            return -1;
        }
        LogUtil.debug("GetIdInfoUtil", "put image data...");
        RingBuffer.putImageByte((byte) (width >> 0));
        RingBuffer.putImageByte((byte) (width >> 8));
        RingBuffer.putImageByte((byte) (height >> 0));
        RingBuffer.putImageByte((byte) (height >> 8));
        RingBuffer.putImageByte(align);
        RingBuffer.putImageByte(topSpace);
        RingBuffer.putImageByte(bottomSpace);
        for (int i = 0; i < bitmapLength; i++) {
            RingBuffer.putImageByte(bitmap[i]);
        }
        // The tag order in gProPrintList is what Pro_PrintStart replays, so text, settings and
        // images print in the order they were queued.
        Def.gProPrintList.add("2");
        LogUtil.debug("GetIdInfoUtil", "put image data ok!");
        return 0;
    }

    /**
     * Queues a settings entry as three bytes in the word ring: the SET_HIGH marker, param[3] and
     * the marker again. Only param[3] is used, so param needs at least four elements;
     * Pro_PrintStart turns the entry into a ten-byte frame with that byte as its type.
     */
    public int Mini_printer_parameter_set(byte[] param) {
        RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_SET_HIGH);
        RingBuffer.putWordByte(param[3]);
        RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_SET_HIGH);
        Def.gProPrintList.add("0");
        return 0;
    }

    /**
     * Mode 1 queues the bytes of buffer between two STR_BUF markers, and mode 0 queues the single
     * byte 13 between them. buffer must not contain the PRINTER_HEADER_STR_BUF value, because
     * Pro_PrintStart ends the string at the first marker it meets.
     */
    public int Mini_printer_font_print(byte mode, byte[] buffer) {
        switch (mode) {
            case (byte) 0:
                RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_STR_BUF);
                RingBuffer.putWordByte((byte) 13);
                RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_STR_BUF);
                break;
            case (byte) 1:
                int bufLength = buffer.length;
                RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_STR_BUF);
                for (int i = 0; i < bufLength; i++) {
                    // On overflow the opening marker and the bytes already written stay in the
                    // ring and no tag is added, so calling Mini_printer_stop keeps later reads
                    // aligned with the tags.
                    if (!RingBuffer.putWordByte(buffer[i])) {
                        LogUtil.error("GetIdInfoUtil", "printer buffer overflow...");
                        return -1;
                    }
                }
                RingBuffer.putWordByte((byte) Def.PRINTER_HEADER_STR_BUF);
                break;
        }
        Def.gProPrintList.add("1");
        return 1;
    }

    /**
     * Resets both rings and the tag list together; they must stay in step because each tag tells
     * Pro_PrintStart how many ring bytes to consume.
     */
    private void Pro_PrintClrbuf() {
        RingBuffer.resetWordBuffer();
        RingBuffer.resetImageBuffer();
        Def.gProPrintList.clear();
    }

    /**
     * Sends the density byte as a one-byte payload under command 6, sub-command 5. Returns 1 when
     * PrintReply.parseDensity yields 0, the parser's nonzero value otherwise, and -1 on transport
     * or decode failure.
     */
    public int Mini_printer_density_set(byte density) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        byte[] frameBuffer = new byte[256];
        int[] frameLength = new int[]{0};
        // The read-then-increment on frameLength puts density at index 0 and leaves the length at
        // 1.
        int frameLength2 = frameLength[0];
        frameLength[0] = frameLength2 + 1;
        frameBuffer[frameLength2] = density;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 6, (byte) 5, frameBuffer, frameLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respBuffer, 15000);
            if (dataLength != 0) {
                if (FrameEncoder.decode(respBuffer, dataLength, packetBuffer, respLength) == 0) {
                    int res = PrintReply.parseDensity(packetBuffer);
                    if (res != 0) {
                        LogUtil.error("GetIdInfoUtil", "0605(print density) res=" + res);
                        return res;
                    }
                    return 1;
                }
                LogUtil.error("GetIdInfoUtil", "analyse 0605(print density) packet failed!");
                return -1;
            }
            LogUtil.error("GetIdInfoUtil", "recv 0605(print density) reply failed!");
            return -1;
        }
        LogUtil.error("GetIdInfoUtil", "send 0605(print density) packet failed!");
        return -1;
    }

    /**
     * Sends the byte money under command 2, sub-command 3 and returns 0, not 1, when the reply's
     * first byte is 0; every other outcome returns -1.
     */
    public int Mini_printer_MoneyLed(byte money) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        byte[] frameBuffer = new byte[256];
        int[] frameLength = new int[]{0};
        int frameLength2 = frameLength[0];
        frameLength[0] = frameLength2 + 1;
        frameBuffer[frameLength2] = money;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 2, (byte) 3, frameBuffer, frameLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respBuffer, dataLength, packetBuffer, respLength) == 0) {
                    if (packetBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                    }
                    if (res == 0) {
                        return 0;
                    }
                    LogUtil.error("", "0203(get_DeviceVersion) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0203(get_DeviceVersion) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0203(get_DeviceVersion) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0203(get_DeviceVersion) packet failed!");
        return -1;
    }

    /**
     * Queries command 6, sub-command 9 with no payload. When the reply's first byte is 0, temp[0]
     * gets byte 1 and 1 is returned; when it is 1, temp[0] is set to 0 and the same value 1 is
     * returned after a log line. Any other first byte is returned as the result, and an empty body
     * gives Def.PRINTER_ERR_UNKNOWN.
     */
    public int Mini_printer_TempDet(int[] temp) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 6, (byte) 9, new byte[256], (new int[]{0})[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respBuffer, dataLength, packetBuffer, respLength) == 0) {
                    if (respLength[0] > 0) {
                        res = packetBuffer[0];
                        if (packetBuffer[0] == (byte) 1) {
                            temp[0] = 0;
                        } else {
                            temp[0] = packetBuffer[1];
                        }
                    } else {
                        res = Def.PRINTER_ERR_UNKNOWN;
                    }
                    if (res != 0) {
                        LogUtil.error("GetIdInfoUtil", "0609(print tempdet) res=" + res);
                        return res;
                    }
                    return 1;
                }
                LogUtil.error("GetIdInfoUtil", "analyse 0609(print tempdet) packet failed!");
                return -1;
            }
            LogUtil.error("GetIdInfoUtil", "recv 0609(print tempdet) reply failed!");
            return -1;
        }
        LogUtil.error("GetIdInfoUtil", "send 0609(print tempdet) packet failed!");
        return -1;
    }

    /**
     * Replays the queue: tag 0 reads a settings entry from the word ring, tag 1 a marker-delimited
     * string, tag 2 an image from the image ring. Text and settings go into one 4096-byte buffer
     * that is sent as a single Pro_PrintString frame once it reaches 1024 bytes, before each
     * image, and at the end. Returns 1 on success or the first failing code, and every exit clears
     * the queue, so a failed job is dropped, not resumed.
     */
    public int Pro_PrintStart() {
        byte[] buffer = new byte[4096];
        int[] offset = new int[]{0};
        byte[] strInBuf = new byte[4096];
        byte[] szBuf = new byte[]{(byte) 0};
        byte[] spaceBuf = new byte[]{(byte) 0};
        LogUtil.debug("GetIdInfoUtil", "print start, count=" + Def.gProPrintList.size());
        for (String pTmp : Def.gProPrintList) {
            if (pTmp.equals("0")) {
                // A wrong opening byte means the rings and the tag list no longer agree, so the
                // whole job is dropped with PRINTER_FORMAT_ILLEGAL.
                RingBuffer.getWordByte(szBuf);
                if (szBuf[0] != Def.PRINTER_HEADER_SET_HIGH) {
                    Pro_PrintClrbuf();
                    return Def.PRINTER_FORMAT_ILLEGAL;
                }
                // The second read is the type byte and the third consumes the closing marker
                // without checking it.
                RingBuffer.getWordByte(spaceBuf);
                RingBuffer.getWordByte(szBuf);
                byte type = spaceBuf[0];
                // The settings frame is ten bytes: -86, then 7, 0, 3, 0, the type, three zeros and
                // -69. No flush check follows it, so it is sent with the next text flush.
                buffer[offset[0]++] = (byte) -86;
                buffer[offset[0]++] = (byte) 7;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = (byte) 3;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = type;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = (byte) -69;
                continue;
            }
            if (pTmp.equals("1")) {
                RingBuffer.getWordByte(szBuf);
                if (szBuf[0] != Def.PRINTER_HEADER_STR_BUF) {
                    Pro_PrintClrbuf();
                    return Def.PRINTER_FORMAT_ILLEGAL;
                }
                // Copies bytes until the closing marker with no length limit, so a queued string
                // plus its terminator must fit in the 4096-byte strInBuf.
                int i = 0;
                while (true) {
                    RingBuffer.getWordByte(szBuf);
                    if (szBuf[0] == Def.PRINTER_HEADER_STR_BUF) {
                        break;
                    }
                    strInBuf[i] = szBuf[0];
                    i++;
                }
                // For the text AB, i ends at 2, the terminator goes to strInBuf[2] and i becomes
                // 3. The frame is -52, 3, 0, A, B, 0, -35, seven bytes, so the length field counts
                // the terminator.
                strInBuf[i] = (byte) 0;
                buffer[offset[0]++] = (byte) -52;
                i += 1;
                buffer[offset[0]++] = (byte) (i >> 0);
                buffer[offset[0]++] = (byte) (i >> 8);
                System.arraycopy(strInBuf, 0, buffer, offset[0], i - 1);
                offset[0] += i - 1;
                buffer[offset[0]++] = (byte) 0;
                buffer[offset[0]++] = (byte) -35;
                // The check runs after appending, so the buffer can pass 1024 by up to one frame
                // before it is sent; the 4096-byte size leaves room for that.
                if (offset[0] >= 1024) {
                    int res = Pro_PrintString(buffer, offset[0]);
                    if (res != 1) {
                        Pro_PrintClrbuf();
                        return res;
                    }
                    offset[0] = 0;
                }
                continue;
            }
            if (pTmp.equals("2")) {
                byte[] szLocation = new byte[1];
                byte[] szTopSpace = new byte[1];
                byte[] szBottomSpace = new byte[1];
                // Text queued before the image is sent first
                if (offset[0] > 0) {
                    int res = Pro_PrintString(buffer, offset[0]);
                    if (res != 1) {
                        Pro_PrintClrbuf();
                        return res;
                    }
                    offset[0] = 0;
                }
                // Width and height are rebuilt as little-endian 16-bit values and masked to stay
                // unsigned, matching how Mini_printer_bmp_print wrote them.
                RingBuffer.getImageByte(szBuf);
                int width = szBuf[0] & 255;
                RingBuffer.getImageByte(szBuf);
                width |= (szBuf[0] & 255) << 8;
                RingBuffer.getImageByte(szBuf);
                int height = szBuf[0] & 255;
                RingBuffer.getImageByte(szBuf);
                height |= (szBuf[0] & 255) << 8;
                LogUtil.debug("GetIdInfoUtil", String.format("width=%d, height=%d...", new Object[]{Integer.valueOf(width), Integer.valueOf(height)}));
                RingBuffer.getImageByte(szLocation);
                RingBuffer.getImageByte(szTopSpace);
                RingBuffer.getImageByte(szBottomSpace);
                LogUtil.debug("GetIdInfoUtil", String.format("szLocation=%d, szTopSpace=%d, szBottomSpace=%d...", new Object[]{Byte.valueOf(szLocation[0]), Byte.valueOf(szTopSpace[0]), Byte.valueOf(szBottomSpace[0])}));
                int nBcdnum = (width * height) / 8;
                byte[] buff = new byte[nBcdnum];
                for (int i = 0; i < nBcdnum; i++) {
                    // A short read is only logged; szBuf keeps its previous byte and that is
                    // stored instead, so buff still gets its full length.
                    if (!RingBuffer.getImageByte(szBuf)) {
                        LogUtil.debug("GetIdInfoUtil", String.format("get bitmap data fail...", new Object[0]));
                    }
                    buff[i] = szBuf[0];
                }
                LogUtil.debug("GetIdInfoUtil", String.format("get bitmap data ok...", new Object[0]));
                // Pro_Printbitmap reports success as 0, unlike the text path's 1, hence the test
                // against 0 here.
                int res = Pro_Printbitmap(width, height, szLocation[0], szTopSpace[0], szBottomSpace[0], buff);
                if (res != 0) {
                    Pro_PrintClrbuf();
                    return res;
                }
            }
        }
        int res;
        // Text left over after the last tag is sent here; an empty queue sends nothing and still
        // returns 1.
        if (offset[0] > 0) {
            res = Pro_PrintString(buffer, offset[0]);
        } else {
            res = 1;
        }
        Pro_PrintClrbuf();
        if (res == 1) {
            LogUtil.debug("GetIdInfoUtil", "print ok...");
        }
        return res;
    }

    /**
     * Sends buff_len bytes of packed text and settings frames as one frame under command 6,
     * sub-command 11 and waits printerTimeoutMillis. Returns 1 when PrintReply.parseExtend yields
     * 0, that value otherwise, and -1 on transport or decode failure. The wrapped frame has to fit
     * the 2048-byte packet buffer.
     */
    public int Pro_PrintString(byte[] buff, int buff_len) {
        byte[] packetBuffer = new byte[2048];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 6, (byte) 11, buff, buff_len, packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, printerTimeoutMillis);
            if (dataLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respLength) == 0) {
                    int res = PrintReply.parseExtend(respBuffer);
                    if (res != 0) {
                        LogUtil.error("GetIdInfoUtil", "060b(print extend) failed, res=" + res);
                        return res;
                    }
                    return 1;
                }
                LogUtil.error("GetIdInfoUtil", "analyse 060b(print extend) packet failed!");
                return -1;
            }
            LogUtil.error("GetIdInfoUtil", "recv 060b(print extend) reply failed!");
            return -1;
        }
        LogUtil.error("GetIdInfoUtil", "send 060b(print extend) packet failed!");
        return -1;
    }

    /**
     * Sends the image in chunks, each its own command 6, sub-command 8 frame with a seven-byte
     * header (width, row count, location, scroll and return bytes), and waits for each reply
     * before the next. Only the first chunk carries szTopSpace and only the last carries
     * szBottomSpace; the others send 0. Returns 0 when every chunk is acknowledged, the first
     * nonzero PrintReply.parseBitmap value, or -1 on transport failure.
     */
    public int Pro_Printbitmap(int nImageWidth, int nImageHeight, byte nlocation, byte szTopSpace, byte szBottomSpace, byte[] buff) {
        byte[] packetBuffer = new byte[4096];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        int nBcdnum = (nImageWidth * nImageHeight) / 8;
        LogUtil.debug("GetIdInfoUtil", String.format("image data total=%d...", new Object[]{Integer.valueOf(nBcdnum)}));
        int i = 0;
        // The bitmap is sent in blocks of at most 3840 bytes
        while (true) {
            // Rows per chunk come from whole bytes per row: width 384 gives 48 bytes a row, so a
            // full chunk carries BITMAP_ONE_BLOCK_LEN / 48 rows and the last chunk its remaining
            // bytes / 48 rows.
            int lineBytes = nImageWidth / 8;
            int nBcdlinenum;
            if (nBcdnum > Def.BITMAP_ONE_BLOCK_LEN) {
                nBcdlinenum = Def.BITMAP_ONE_BLOCK_LEN / lineBytes;
            } else {
                nBcdlinenum = nBcdnum / lineBytes;
            }
            byte isscroll = i > 0 ? (byte) 0 : szTopSpace;
            byte isreturn = nBcdnum > Def.BITMAP_ONE_BLOCK_LEN ? (byte) 0 : szBottomSpace;
            int llen;
            if (nBcdnum > Def.BITMAP_ONE_BLOCK_LEN) {
                llen = Def.BITMAP_ONE_BLOCK_LEN;
            } else {
                llen = nBcdnum;
            }
            byte[] packet = new byte[4096];
            int[] plength = new int[]{0};
            packet[plength[0]++] = (byte) (nImageWidth >> 0);
            packet[plength[0]++] = (byte) (nImageWidth >> 8);
            packet[plength[0]++] = (byte) (nBcdlinenum >> 0);
            packet[plength[0]++] = (byte) (nBcdlinenum >> 8);
            packet[plength[0]++] = nlocation;
            packet[plength[0]++] = isscroll;
            packet[plength[0]++] = isreturn;
            if (llen > 0) {
                // nImageWidth * nBcdlinenum counts pixels, eight times the bytes in those whole
                // rows, so the modulo leaves llen unchanged when the chunk is whole rows; i is the
                // running byte offset into buff.
                int copyLength = llen % (nImageWidth * nBcdlinenum);
                System.arraycopy(buff, i, packet, plength[0], copyLength);
                plength[0] += copyLength;
            }
            packetLength[0] = FrameCodec.buildSyncFrame((byte) 6, (byte) 8, packet, plength[0], packetBuffer);
            if (!send(packetBuffer, 0, packetLength[0])) {
                LogUtil.error("GetIdInfoUtil", "send 0608(print bitmap) packet failed!");
                return -1;
            }
            int dataLength = recv(respPacketBuffer, printerTimeoutMillis);
            if (dataLength == 0) {
                LogUtil.error("GetIdInfoUtil", "recv 0608(print bitmap) reply failed!");
                return -1;
            }
            if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respLength) != 0) {
                LogUtil.error("GetIdInfoUtil", "analyse 0608(print bitmap) packet failed!");
                return -1;
            }
            int res = PrintReply.parseBitmap(respBuffer);
            if (res != 0) {
                LogUtil.error("GetIdInfoUtil", "0608(print bitmap) failed, res=" + res);
                return res;
            }
            // The loop ends after the chunk that held the last bytes; otherwise both counters move
            // on by one full block.
            if (nBcdnum <= Def.BITMAP_ONE_BLOCK_LEN) {
                return 0;
            }
            nBcdnum -= Def.BITMAP_ONE_BLOCK_LEN;
            i += Def.BITMAP_ONE_BLOCK_LEN;
            LogUtil.debug("GetIdInfoUtil", String.format("image data remain=%d...", new Object[]{Integer.valueOf(nBcdnum)}));
        }
    }

    /**
     * Stores a copy of the new power-up answer in Def.gProPsamID and clears the verified flag,
     * which makes Mini_psam_information_get_mid query the device again instead of reusing
     * Def.gProPsamInfo.
     */
    private void reset(byte[] psamInformationbuf, int psamInformationbuf_len) {
        Def.gProPsamVerifyOk = false;
        Def.gProPsamID = new byte[psamInformationbuf_len];
        System.arraycopy(psamInformationbuf, 0, Def.gProPsamID, 0, psamInformationbuf_len);
    }

    /**
     * Runs the shared DES challenge exchange. An 8-byte block with a fixed value at index 6 and a
     * random digit at index 7 is encrypted under KeyTable.KEY_BYTES and sent through
     * PacketUtil.buildExtended. The reply is unpacked into dessrc and decrypted with the 8 bytes
     * of KeyTable.cachedStrings[digit] as key, giving the session value in random, whose bytes 2
     * and 3 go to challeng[6] and challeng[7]. Returns 1 on success, -1 otherwise.
     */
    private int mini_authentic_calcu_mid(byte[] challeng, byte[] random) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respBuffer = new byte[1024];
        byte[] zerosrc = new byte[8];
        byte[] resultBuffer = new byte[1024];
        int[] resultLength = new int[]{0};
        byte[] dessrc = new byte[8];
        zerosrc[6] = (byte) 80;
        // The one character is a digit from 0 to 9, and subtracting 48, the code of 0, gives its
        // value; for 7 the byte is 55 and the result 7. That value later picks the entry of the
        // ten-entry key table.
        zerosrc[7] = (byte) (getRandomStringByLength(1).getBytes()[0] - 48);
        System.arraycopy(MyDES.des_crypt(KeyTable.KEY_BYTES, zerosrc), 0, dessrc, 0, 8);
        Commen.printhax(zerosrc, 8, "1111111111", 'i');
        Commen.printhax(dessrc, 8, "222222222", 'i');
        PacketUtil.buildExtended(dessrc, packetBuffer, packetLength);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respBuffer, 15000);
            if (dataLength != 0) {
                if (FrameEncoder.decode(respBuffer, dataLength, resultBuffer, resultLength) == 0) {
                    // unpackStatus writes the reply's payload back into dessrc; a nonzero result
                    // ends the exchange before any key lookup.
                    if (PacketUtil.unpackStatus(dessrc, resultBuffer, resultLength[0]) != 0) {
                        return -1;
                    }
                    // zerosrc is reused as the key buffer. Mini_authentic_key_init_mid requires
                    // every entry to be 8 characters, and the digit from the first step picks the
                    // entry, so both sides must hold the same table.
                    System.arraycopy(KeyTable.cachedStrings[zerosrc[7]].getBytes(), 0, zerosrc, 0, 8);
                    Commen.printhax(dessrc, 8, "3", 'i');
                    System.arraycopy(MyDES.des_decrypt(zerosrc, dessrc), 0, random, 0, 8);
                    // Only bytes 6 and 7 of challeng are set; callers allocate it fresh, so bytes
                    // 0 to 5 stay zero.
                    challeng[6] = random[2];
                    challeng[7] = random[3];
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * The payload is a length byte with the iccid bytes, then a length byte with the imsi bytes,
     * under command 3, sub-command 11; 20 and 15 bytes give 1+20+1+15 = 37. It returns 1 on status
     * 0, -3 on status 52 or no reply, 3 on status 67, 0 on other statuses or a decode failure, and
     * -5 when sending fails.
     */
    public int Mini_sim_imsi_write_mid(byte[] iccid, byte[] imsi) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] rspPacketBuffer = new byte[1024];
        byte[] rspBuffer = new byte[1024];
        int[] rspBufferLength = new int[]{0};
        byte[] frameBuffer = new byte[256];
        int[] frameLength = new int[]{0};
        int frameLength2 = frameLength[0];
        frameLength[0] = frameLength2 + 1;
        frameBuffer[frameLength2] = (byte) iccid.length;
        System.arraycopy(iccid, 0, frameBuffer, frameLength[0], iccid.length);
        frameLength[0] = frameLength[0] + iccid.length;
        frameLength2 = frameLength[0];
        frameLength[0] = frameLength2 + 1;
        frameBuffer[frameLength2] = (byte) imsi.length;
        System.arraycopy(imsi, 0, frameBuffer, frameLength[0], imsi.length);
        frameLength[0] = frameLength[0] + imsi.length;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 11, frameBuffer, frameLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(rspPacketBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(rspPacketBuffer, dataLength, rspBuffer, rspBufferLength) == 0) {
                    if (rspBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "030B(Mini_sim_imsi_write_mid) failed!");
                    if (rspBuffer[0] == (byte) 52) {
                        return -3;
                    }
                    if (rspBuffer[0] == (byte) 67) {
                        return 3;
                    }
                    return 0;
                }
                LogUtil.error("", "analyse 030B(Mini_sim_imsi_write_mid) packet failed!");
                return 0;
            }
            LogUtil.error("", "recv 030B(Mini_psam_id_get_mid) reply failed!");
            return -3;
        }
        LogUtil.error("", "send 030B(Mini_psam_id_get_mid) packet failed!");
        return -5;
    }

    /**
     * Uses the same reply mapping as Mini_sim_imsi_write_mid, but the payload is a 16-bit
     * little-endian length followed by the smsc bytes, under command 3, sub-command 12.
     */
    public int Mini_sim_smsc_write_mid(byte[] smsc) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respLength = new int[]{0};
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) (smsc.length >> 0);
        dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) (smsc.length >> 8);
        System.arraycopy(smsc, 0, dataBuffer, dataLength[0], smsc.length);
        dataLength[0] = dataLength[0] + smsc.length;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 12, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "030C(Mini_sim_smsc_write_mid) failed!");
                    if (respBuffer[0] == (byte) 52) {
                        return -3;
                    }
                    if (respBuffer[0] == (byte) 67) {
                        return 3;
                    }
                    return 0;
                }
                LogUtil.error("", "analyse 030C(Mini_sim_smsc_write_mid) packet failed!");
                return 0;
            }
            LogUtil.error("", "recv 030C(Mini_psam_id_get_mid) reply failed!");
            return -3;
        }
        LogUtil.error("", "send 030C(Mini_psam_id_get_mid) packet failed!");
        return -5;
    }

    /**
     * Sends id under command 3, sub-command 10. On status 0 the reply holds a state byte, a
     * length-prefixed first number and a length-prefixed second number. With num1_len 5 the first
     * number is bytes 3 to 7, num2_len is byte 8 and the second number starts at byte 9; the
     * output arrays must be large enough for those lengths.
     */
    public int Mini_sim_blank_check_mid(byte id, byte[] status, byte[] num1_len, byte[] num1_buf, byte[] num2_len, byte[] num2_buf) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] rspPacketBuffer = new byte[1024];
        byte[] rspBuffer = new byte[1024];
        int[] rspBufferLength = new int[]{0};
        byte[] frameBuffer = new byte[256];
        int[] frameLength = new int[]{0};
        int frameLength2 = frameLength[0];
        frameLength[0] = frameLength2 + 1;
        frameBuffer[frameLength2] = id;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 10, frameBuffer, frameLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(rspPacketBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(rspPacketBuffer, dataLength, rspBuffer, rspBufferLength) == 0) {
                    if (rspBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        status[0] = rspBuffer[1];
                        num1_len[0] = rspBuffer[2];
                        System.arraycopy(rspBuffer, 3, num1_buf, 0, num1_len[0]);
                        int num2Offset = num1_len[0] + 3;
                        num2_len[0] = rspBuffer[num2Offset];
                        System.arraycopy(rspBuffer, num2Offset + 1, num2_buf, 0, num2_len[0]);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "030A(Mini_sim_blank_check_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 030A(Mini_sim_blank_check_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 030A(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 030A(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends an empty payload under command 3, sub-command 15; on status 0, byte 1 is the length
     * and the ICCID bytes follow from byte 2 into iccid.
     */
    public int Mini_sim_iccid_get_mid(byte[] len, byte[] iccid) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] rspPacketBuffer = new byte[1024];
        byte[] rspBuffer = new byte[1024];
        int[] rspBufferLength = new int[]{0};
        byte[] frameBuffer = new byte[256];
        int[] frameLength = new int[]{0};
        frameLength[0] = 0;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 15, frameBuffer, frameLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(rspPacketBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(rspPacketBuffer, dataLength, rspBuffer, rspBufferLength) == 0) {
                    if (rspBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        len[0] = rspBuffer[1];
                        System.arraycopy(rspBuffer, 2, iccid, 0, len[0]);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "030F(Mini_sim_iccid_get_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 030F(Mini_sim_iccid_get_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 030F(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 030F(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Passes the call to CalcCrc.CalcCrcValue with the last two values swapped: cryVal goes third
     * and len fourth.
     */
    public int Mini_calc_crc(byte[] data, int inVal, int len, int cryVal) {
        return CalcCrc.CalcCrcValue(data, inVal, cryVal, len);
    }

    /**
     * Authenticates first and returns -2 if the challenge exchange fails. The payload is two
     * length bytes, the session output, signcode, begin, id_type, a length byte with id_data, then
     * end, under command 15, sub-command 14. Status 0 gives 1, status 1 gives 2, status 3 gives 3,
     * and other statuses or transport failures give -1.
     */
    public int Mini_Add_CardId_mid(byte id_type, byte[] id_data, byte[] signcode, byte[] begin, byte[] end) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut = new byte[0];
        // InPut is empty, so the field sent is MyDES.des_crypt's output for no data under the
        // session value; its length decides where every later field lands.
        byte[] OutData = MyDES.des_crypt(desencrystrc, InPut);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
        dataLength[0] = OutData.length + 2;
        System.arraycopy(signcode, 0, dataBuffer, dataLength[0], signcode.length);
        dataLength[0] = dataLength[0] + signcode.length;
        System.arraycopy(begin, 0, dataBuffer, dataLength[0], begin.length);
        dataLength[0] = dataLength[0] + begin.length;
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = id_type;
        dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) id_data.length;
        System.arraycopy(id_data, 0, dataBuffer, dataLength[0], id_data.length);
        dataLength[0] = dataLength[0] + id_data.length;
        System.arraycopy(end, 0, dataBuffer, dataLength[0], end.length);
        dataLength[0] = dataLength[0] + end.length;
        // The leading length covers the whole payload including its own two bytes. With an 8-byte
        // OutData, 4-byte signcode, 6-byte begin, 10-byte id_data and 6-byte end the total is
        // 2+8+4+6+1+1+10+6 = 38, stored as 38, 0.
        int data = dataLength[0];
        dataBuffer[0] = (byte) ((data >> 0) & 255);
        dataBuffer[1] = (byte) ((data >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 14, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    if (res != (byte) 0) {
                        if (res == (byte) 1) {
                            return 2;
                        }
                        if (res == (byte) 3) {
                            return 3;
                        }
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Sends id_type under command 7, sub-command 2 with no authentication step. On status 0, byte
     * 1 goes to id_data[0], byte 2 is the id length, and that many id bytes follow from byte 3.
     */
    public int Mini_Get_CardID_mid(byte id_type, byte[] id_data, byte[] id_len, byte[] id) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = id_type;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 7, (byte) 2, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        id_data[0] = (byte) 0;
                        id_data[0] = respBuffer[1];
                        id_len[0] = respBuffer[2];
                        System.arraycopy(respBuffer, 3, id, 0, id_len[0]);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", " failed!");
                    return -1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Sends id_type under command 7, sub-command 20 and reads the count from the reply without an
     * authentication step.
     */
    public int Mini_Get_CardNum_mid(byte id_type, short[] card_num) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = id_type;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 7, (byte) 20, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        card_num[0] = (short) 0;
                        // The count is little-endian from bytes 1 and 2, each masked so it counts
                        // unsigned: byte 1 = 4 and byte 2 = 1 give 1*256+4 = 260. Totals above
                        // 32767 turn negative in the short.
                        card_num[0] = (short) (((respBuffer[2] & 255) << 8) | (respBuffer[1] & 255));
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", " failed!");
                    return -1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Requests entry index of id_type, sent as a little-endian 16-bit value, under command 7,
     * sub-command 21. On status 0, byte 1 is a state byte, bytes 2 and 3 a file length, bytes 4
     * and 5 this reply's data length, and the data starts at byte 6.
     */
    public int Mini_Get_CardData_mid(byte id_type, short index, byte[] mStutas, short[] file_len, short[] datalen, byte[] fileData) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[2048];
        byte[] respBuffer = new byte[2048];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = id_type;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (index >> 0);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (index >> 8);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 7, (byte) 21, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int fileDataLength = recv(respPacketBuffer, 15000);
            if (fileDataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, fileDataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        datalen[0] = (short) 0;
                        mStutas[0] = respBuffer[1];
                        file_len[0] = (short) (((respBuffer[3] & 255) << 8) | (respBuffer[2] & 255));
                        datalen[0] = (short) (((respBuffer[5] & 255) << 8) | (respBuffer[4] & 255));
                        // fileData must hold datalen bytes, and data plus its six header bytes
                        // must fit the 2048-byte decode buffer.
                        System.arraycopy(respBuffer, 6, fileData, 0, datalen[0]);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", " failed!");
                    return -1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Authenticates, then encrypts an 8-byte block ending in 1 for op_type 1, or in 2 for any
     * other value, under the session value. It sends those 8 bytes under command 15, sub-command
     * 12. Returns 1 on status 0, 3 on status 3, -1 for other statuses and -2 if authentication
     * fails.
     */
    public int Mini_just_unlock_mid(byte op_type) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
        byte[] InPut2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 2};
        if (op_type == (byte) 1) {
            System.arraycopy(InPut1, 0, desencrysta, 0, 8);
        } else {
            System.arraycopy(InPut2, 0, desencrysta, 0, 8);
        }
        // The challenge bytes from the exchange are overwritten here; only the session value in
        // desencrystrc carries over from authentication.
        System.arraycopy(MyDES.des_crypt(desencrystrc, desencrysta), 0, desencrysta, 0, 8);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(desencrysta, 0, dataBuffer, dataLength[0], 8);
        dataLength[0] = 8;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 12, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    if (res == (byte) 3) {
                        return 3;
                    }
                    if (res != (byte) 0) {
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Uses the same authentication and length framing as Mini_Add_CardId_mid, with only id_type
     * and a length-prefixed data field after the session output, under command 15, sub-command 15.
     * The result mapping is the same as for adding.
     */
    public int Mini_Del_CardId_mid(byte id_type, byte[] data) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut = new byte[0];
        byte[] OutData = MyDES.des_crypt(desencrystrc, InPut);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
        dataLength[0] = OutData.length + 2;
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = id_type;
        dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) data.length;
        System.arraycopy(data, 0, dataBuffer, dataLength[0], data.length);
        dataLength[0] = dataLength[0] + data.length;
        int datalen = dataLength[0];
        dataBuffer[0] = (byte) ((datalen >> 0) & 255);
        dataBuffer[1] = (byte) ((datalen >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 15, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    if (res != (byte) 0) {
                        if (res == (byte) 1) {
                            return 2;
                        }
                        if (res == (byte) 3) {
                            return 3;
                        }
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * After the two length bytes and the session output, the payload is just data_type, under
     * command 15, sub-command 13. Returns 3 on status 3, -1 on other nonzero statuses, 1 on
     * success and -2 if authentication fails.
     */
    public int Mini_Del_LockData_mid(byte data_type) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut = new byte[0];
        byte[] OutData = MyDES.des_crypt(desencrystrc, InPut);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
        dataLength[0] = OutData.length + 2;
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = data_type;
        int datalen = dataLength[0];
        dataBuffer[0] = (byte) ((datalen >> 0) & 255);
        dataBuffer[1] = (byte) ((datalen >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 13, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    if (res == (byte) 3) {
                        return 3;
                    }
                    if (res != (byte) 0) {
                        LogUtil.error("", " failed!");
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Like Mini_Del_LockData_mid, with Del_Idx appended as a little-endian 16-bit index after
     * data_type, under command 15, sub-command 17.
     */
    public int Mini_Del_LockRecord_mid(byte data_type, short Del_Idx) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut = new byte[0];
        byte[] OutData = MyDES.des_crypt(desencrystrc, InPut);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
        dataLength[0] = OutData.length + 2;
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = data_type;
        dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) (Del_Idx >> 0);
        dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = (byte) (Del_Idx >> 8);
        int datalen = dataLength[0];
        dataBuffer[0] = (byte) ((datalen >> 0) & 255);
        dataBuffer[1] = (byte) ((datalen >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 17, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    if (res != (byte) 0) {
                        if (res == (byte) 3) {
                            return 3;
                        }
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Same request and reply layout as Mini_Get_CardData_mid under command 7, sub-command 22. The
     * decode buffer here is 1024 bytes, so the data plus its six header bytes must stay within
     * 1024.
     */
    public int Mini_Get_LockRecord_mid(byte data_type, short index, byte[] mStutas, short[] file_len, short[] datalen, byte[] fileData) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[2048];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = data_type;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (index >> 0);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (index >> 8);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 7, (byte) 22, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int fileDataLength = recv(respPacketBuffer, 15000);
            if (fileDataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, fileDataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        datalen[0] = (short) 0;
                        mStutas[0] = respBuffer[1];
                        file_len[0] = (short) (((respBuffer[3] & 255) << 8) | (respBuffer[2] & 255));
                        datalen[0] = (short) (((respBuffer[5] & 255) << 8) | (respBuffer[4] & 255));
                        System.arraycopy(respBuffer, 6, fileData, 0, datalen[0]);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", " failed!");
                    return -1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Runs the challenge exchange inline instead of through mini_authentic_calcu_mid, with another
     * constant at index 6, and keeps the whole decrypted block as the session value. It then sends
     * the encryption of eight zero bytes, Type and, only when Type is 1, the timer bytes under
     * command 15, sub-command 19. An accepted reply longer than 14 bytes has bytes 1 to 14 copied
     * back into timer, which then needs at least 14 elements.
     */
    public int Mini_Set_Time_mid(byte Type, byte[] timer) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        desencrysta[6] = (byte) 68;
        // The same digit step as in mini_authentic_calcu_mid: the value 0 to 9 later selects the
        // cachedStrings key used to decrypt the reply.
        desencrysta[7] = (byte) (getRandomStringByLength(1).getBytes()[0] - 48);
        System.arraycopy(MyDES.des_crypt(KeyTable.KEY_BYTES, desencrysta), 0, desencrystrc, 0, 8);
        Commen.printhax(desencrysta, 8, "1", 'i');
        PacketUtil.buildExtended(desencrystrc, packetBuffer, packetLength);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, 15000);
            if (dataLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respBufferLength) == 0) {
                    if (PacketUtil.unpackStatus(desencrystrc, respBuffer, respBufferLength[0]) != 0) {
                        return -1;
                    }
                    System.arraycopy(KeyTable.cachedStrings[desencrysta[7]].getBytes(), 0, desencrysta, 0, 8);
                    Commen.printhax(desencrystrc, 8, "3", 'i');
                    // The decrypted block overwrites desencrystrc in place and becomes the key for
                    // the next encryption.
                    System.arraycopy(MyDES.des_decrypt(desencrysta, desencrystrc), 0, desencrystrc, 0, 8);
                    byte[] InPut1 = new byte[8];
                    // InPut1 is eight zero bytes here, where the other lock commands encrypt an
                    // empty input.
                    byte[] OutData = MyDES.des_crypt(desencrystrc, InPut1);
                    byte[] dataBuffer = new byte[256];
                    int[] dataLength2 = new int[]{0};
                    System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
                    dataLength2[0] = OutData.length + 2;
                    int dataLength3 = dataLength2[0];
                    dataLength2[0] = dataLength3 + 1;
                    dataBuffer[dataLength3] = Type;
                    // With any Type other than 1 the payload ends at the Type byte.
                    if (Type == (byte) 1) {
                        System.arraycopy(timer, 0, dataBuffer, dataLength2[0], timer.length);
                        dataLength2[0] = dataLength2[0] + timer.length;
                    }
                    int data = dataLength2[0];
                    dataBuffer[0] = (byte) ((data >> 0) & 255);
                    dataBuffer[1] = (byte) ((data >> 8) & 255);
                    packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 19, dataBuffer, dataLength2[0], packetBuffer);
                    Commen.printhax(InPut1, 8, "5", 'i');
                    Commen.printhax(OutData, OutData.length, "6", 'i');
                    if (send(packetBuffer, 0, packetLength[0])) {
                        int recvLength = recv(respPacketBuffer, 15000);
                        if (recvLength != 0) {
                            if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                                int res = 0;
                                int recedLen = respBufferLength[0];
                                if (respBuffer[0] != 0) {
                                    res = -1;
                                } else if (recedLen > 14) {
                                    // A reply of 14 bytes or fewer leaves timer unchanged and the
                                    // method still returns 1.
                                    System.arraycopy(respBuffer, 1, timer, 0, 14);
                                }
                                if (res != 0) {
                                    return -1;
                                }
                                return 1;
                            }
                            LogUtil.error("", "analyse  packet failed!");
                            return -1;
                        }
                        LogUtil.error("", "recv reply failed!");
                        return -1;
                    }
                    LogUtil.error("", "send  packet failed!");
                    return -1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Sends image_type under command -80, sub-command 5 and returns 1 when the reply's flag byte
     * is nonzero, 0 otherwise. Because update_flag is preset to 0, a nonzero status or a failed
     * length check also gives 0. On success: length at bytes 1 and 2, task id at 3, flag at 4,
     * source at 5, name length at 6 and 7, name from 8, then a byte count and that many
     * file-length bytes.
     */
    public int Mini_get_update_info_mid(byte image_type, byte[] update_flag, byte[] data_from, byte[] fileName, short[] len, byte[] fileLength, byte[] fileLength_len) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[1024];
        int[] sendlen = new int[]{0};
        int sendlen2 = sendlen[0];
        sendlen[0] = sendlen2 + 1;
        sendData[sendlen2] = image_type;
        // -80 is the signed form of the byte 0xB0, which is why the log labels read B005.
        packetLength[0] = FrameCodec.buildSyncFrame((byte) -80, (byte) 5, sendData, sendlen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    update_flag[0] = (byte) 0;
                    int resvLen = respBufferLength[0];
                    update_flag[0] = (byte) 0;
                    // Fields are parsed only when the status is 0 and the declared body length is
                    // no larger than the decoded length.
                    if (respBuffer[0] == 0 && (respBuffer[1] | respBuffer[2] << 8) <= resvLen) {
                        byte taskID = respBuffer[3];
                        update_flag[0] = respBuffer[4];
                        data_from[0] = respBuffer[5];
                        len[0] = respBuffer[6];
                        len[0] |= respBuffer[7] << 8;
                        // The name length comes from two bytes combined without masking, and the
                        // name is copied from offset 8; fileName must hold that many bytes.
                        System.arraycopy(respBuffer, 8, fileName, 0, len[0]);
                        int nameEnd = len[0] + 8;
                        byte namelen = respBuffer[nameEnd];
                        System.arraycopy(respBuffer, nameEnd + 1, fileLength, 0, namelen);
                        fileLength_len[0] = namelen;
                    }
                    if (update_flag[0] == (byte) 0) {
                        return 0;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse B005(Mini_get_update_info_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv B005(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send B005(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends a one-byte payload under command 0, sub-command 1 and waits 10 seconds, shorter than
     * the usual 15; returns 1 only when the reply status is 0.
     */
    public int Mini_handshake_mid() {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) 83;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 0, (byte) 1, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 10000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] == 0) {
                        return 1;
                    }
                    LogUtil.error("", "0001(Mini_handshake_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0001(Mini_handshake_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0001(Mini_handshake_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0001(Mini_handshake_mid) packet failed!");
        return -1;
    }

    /**
     * Builds the update header, all fields little-endian, under command -80, sub-command 1. It
     * holds two length bytes that exclude themselves, image_type, a 16-bit name length, the name,
     * a 32-bit file length, a 16-bit checksum, a 16-bit block index and two zero bytes. With an
     * 8-byte name the payload is 2+1+2+8+4+2+2+2 = 23 bytes and the length field holds 21.
     */
    public int Mini_send_update_fileInfo_mid(byte image_type, byte[] fileName, int fileLength, short check_sum, int fileBlindex) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[1024];
        int[] sendDataLength = new int[]{0};
        sendDataLength[0] = sendDataLength[0] + 2;
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = image_type;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (fileName.length & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (((fileName.length) >> 8) & 255);
        System.arraycopy(fileName, 0, sendData, sendDataLength[0], fileName.length);
        sendDataLength[0] = sendDataLength[0] + fileName.length;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (fileLength & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((fileLength >> 8) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((fileLength >> 16) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((fileLength >> 24) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (check_sum & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((check_sum >> 8) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (fileBlindex & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((fileBlindex >> 8) & 255);
        // Two zero bytes close the header and are counted in its length.
        sendData[sendDataLength[0]++] = (byte) 0;
        sendData[sendDataLength[0]++] = (byte) 0;
        // The length field leaves out its own two bytes, so it is the running length minus 2.
        int data = sendDataLength[0] - 2;
        sendData[0] = (byte) ((data >> 0) & 255);
        sendData[1] = (byte) ((data >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) -80, (byte) 1, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) != 0) {
                    LogUtil.error("", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!");
                    return -1;
                }
                if (respBuffer[0] == 0) {
                    return 1;
                }
                LogUtil.error("", "B001(Mini_send_update_fileInfo_mid) failed!");
                return -1;
            }
            LogUtil.error("", "recv B001(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send B001(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends one block of an update under command -80, sub-command 2. It carries length bytes that
     * exclude themselves, task_id, then tranLen, len and content_len as 16-bit little-endian
     * values, and content_len bytes of content. The 4196-byte buffers must hold those 9 header
     * bytes, the content and the framing.
     */
    public int Mini_send_update_blockdata_mid(byte task_id, short tranLen, short len, byte[] content, int content_len) {
        byte[] packetBuffer = new byte[4196];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[4196];
        int[] sendDataLength = new int[]{0};
        sendDataLength[0] = sendDataLength[0] + 2;
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = task_id;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (tranLen & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((tranLen >> 8) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (len & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((len >> 8) & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (content_len & 255);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) ((content_len >> 8) & 255);
        System.arraycopy(content, 0, sendData, sendDataLength[0], content_len);
        sendDataLength[0] = sendDataLength[0] + content_len;
        int data = sendDataLength[0] - 2;
        sendData[0] = (byte) ((data >> 0) & 255);
        sendData[1] = (byte) ((data >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) -80, (byte) 2, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) != 0) {
                    LogUtil.error("", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!");
                    return -1;
                }
                if (respBuffer[0] == 0) {
                    return 1;
                }
                LogUtil.error("", "B001(Mini_send_update_fileInfo_mid) failed!");
                return -1;
            }
            LogUtil.error("", "recv B002(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send B002(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends the one-byte update_cmd under command -80, sub-command 3; returns 1 on status 0 and -1
     * for any other status or transport failure.
     */
    public int Mini_send_update_cmd_mid(byte update_cmd) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[1024];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = update_cmd;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) -80, (byte) 3, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) != 0) {
                    LogUtil.error("", "analyse B003(Mini_send_update_cmd_mid) packet failed!");
                    return -1;
                }
                if (respBuffer[0] == 0) {
                    return 1;
                }
                LogUtil.error("", "B003(Mini_send_update_cmd_mid) failed!");
                return -1;
            }
            LogUtil.error("", "recv B003(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send B003(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Uses the same authentication as the lock commands. The payload is two length bytes, the
     * session output for empty input, Type, and the timer bytes only when Type is 1, under command
     * 15, sub-command 20. Returns 1, 3 on status 3, -1 otherwise and -2 if authentication fails;
     * nothing is copied back into timer.
     */
    public int Mini_update_Service_Time(byte Type, byte[] timer) {
        byte[] packetBuffer = new byte[1024];
        byte[] data_dsrc = new byte[8];
        byte[] data_desc = new byte[8];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        if (mini_authentic_calcu_mid(data_desc, data_dsrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        byte[] InPut1 = new byte[0];
        byte[] OutData_2 = MyDES.des_crypt(data_dsrc, InPut1);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData_2, 0, dataBuffer, 2, OutData_2.length);
        dataLength[0] = OutData_2.length + 2;
        int dataLength2 = dataLength[0];
        dataLength[0] = dataLength2 + 1;
        dataBuffer[dataLength2] = Type;
        if (Type == (byte) 1) {
            System.arraycopy(timer, 0, dataBuffer, dataLength[0], timer.length);
            dataLength[0] = dataLength[0] + timer.length;
        }
        int data = dataLength[0];
        dataBuffer[0] = (byte) ((data >> 0) & 255);
        dataBuffer[1] = (byte) ((data >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 20, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    byte res = 0;
                    if (respBuffer[0] != 0) {
                        res = respBuffer[0];
                    }
                    LogUtil.error("GetIdInfoUtil", "========" + (int) res + "==" + respBufferLength[0]);
                    if (res != (byte) 0) {
                        if (res == (byte) 3) {
                            return 3;
                        }
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Powers the IC card with an empty payload under command 13, sub-command 5. Null buf or len
     * are replaced by local arrays, so callers may pass null when only the result matters. Status
     * 0 and 1 both count as success: the decoded body, status byte included, is copied to buf and
     * that first byte is returned, so success reads as 0 or 1 and every failure as -1.
     */
    public int Mini_iccard_pwrup_mid(byte[] buf, int[] len) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] rBuff = null;
        if (len != null) {
            len[0] = 0;
        } else {
            len = new int[1];
        }
        if (buf != null) {
            rBuff = buf;
        } else {
            rBuff = new byte[1024];
        }
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 13, (byte) 5, new byte[256], (new int[1])[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0 && respBuffer[0] != (byte) 1) {
                        res = respBuffer[0];
                    } else {
                        res = 0;
                        // respBufferLength counts the whole body, so buf must be at least that
                        // long, up to 1024 bytes.
                        len[0] = respBufferLength[0];
                        System.arraycopy(respBuffer, 0, rBuff, 0, len[0]);
                    }
                    if (res == 0) {
                        return rBuff[0];
                    }
                    LogUtil.error("", "0050D(Mini_iccard_pwrup_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0050D(Mini_iccard_pwrup_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0050D(Mini_iccard_pwrup_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0050D(Mini_iccard_pwrup_mid) packet failed!");
        return -1;
    }

    /**
     * Mirrors Mini_iccard_pwrup_mid under sub-command 7, with the same null handling and the same
     * 0 or 1 result taken from the copied status byte.
     */
    public int Mini_iccard_pwroff_mid(byte[] buf, int[] len) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] rBuff = null;
        if (len != null) {
            len[0] = 0;
        } else {
            len = new int[1];
        }
        if (buf != null) {
            rBuff = buf;
        } else {
            rBuff = new byte[1024];
        }
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 13, (byte) 7, new byte[256], (new int[1])[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0 && respBuffer[0] != (byte) 1) {
                        res = respBuffer[0];
                    } else {
                        res = 0;
                        len[0] = respBufferLength[0];
                        System.arraycopy(respBuffer, 0, rBuff, 0, len[0]);
                    }
                    if (res == 0) {
                        return rBuff[0];
                    }
                    LogUtil.error("", "0D07(Pro_0D07_Unpack) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0D07(Pro_0D07_Unpack) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0D07(Pro_0D07_Unpack) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0D07(Pro_0D07_Unpack) packet failed!");
        return -1;
    }

    /**
     * Wraps inlen bytes of apduin behind a 16-bit little-endian length under command 13,
     * sub-command 6; inlen plus 2 must fit the 256-byte payload buffer. The receive and decode
     * buffers take apduout's size. The decoded body is copied to apduout with no status check, so
     * the method returns 1 whenever a frame decodes and callers read the status from the data.
     */
    public int Mini_iccard_apdu_mid(byte[] apduin, int inlen, byte[] apduout, int[] outlen) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[apduout.length];
        byte[] respBuffer = new byte[apduout.length];
        int[] respBufferLength = new int[]{0};
        LogUtil.error("", "0D06(Mini_iccard_apdu_mid) packet in");
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (inlen >> 0);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (inlen >> 8);
        System.arraycopy(apduin, 0, sendData, sendDataLength[0], inlen);
        sendDataLength[0] = sendDataLength[0] + inlen;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 13, (byte) 6, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    LogUtil.error("Pro_0D06_Unpack", BleDevice.byteArrayToString(respBuffer) + "===" + respBufferLength[0]);
                    // outlen[0] is the full decoded length, which fits apduout because decode
                    // wrote into a buffer of the same size.
                    outlen[0] = respBufferLength[0];
                    System.arraycopy(respBuffer, 0, apduout, 0, outlen[0]);
                    return 1;
                }
                LogUtil.error("", "analyse 0D06(Mini_iccard_apdu_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0D06(Mini_iccard_apdu_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0D06(Mini_iccard_apdu_mid) packet failed!");
        return -1;
    }

    /**
     * Builds and parses the read frame through PacketUtil; on success idCardInfo holds the raw
     * record and idCardInfoLen what unpackIdCardRead stored. All buffers here are 2048 bytes.
     */
    public int Mini_idcard_read(short[] idCardInfoLen, byte[] idCardInfo) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[2048];
        byte[] respBuffer = new byte[2048];
        int[] respBufferLength = new int[]{0};
        LogUtil.error("", "send 0A04(Mini_idcard_read) packet start");
        PacketUtil.buildIdCardRead(packetBuffer, packetLength);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (PacketUtil.unpackIdCardRead(respBuffer, respBufferLength[0], idCardInfoLen, idCardInfo) == 0) {
                        return 1;
                    }
                    LogUtil.error("", "0A04(Mini_idcard_read) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0A04(Mini_idcard_read) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0A04(Mini_idcard_read) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0A04(Mini_idcard_read) packet failed!");
        return -1;
    }

    /**
     * Reads the same record and parses it with IDCardProc, which fills info and the photo data in
     * wltData. The native call converts that into a 38862-byte bitmap, of which photo.length bytes
     * are copied, so photo must not be longer than 38862. Returns 1 only when the conversion
     * reports 1; an exception in the conversion or copy is printed and gives -1.
     */
    public int Mini_idcard_read(short[] idCardInfoLen, byte[] idCardInfo, byte[] photo) {
        byte[] packetBuffer = new byte[1024];
        int result = 1;
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[2048];
        byte[] respBuffer = new byte[2048];
        int[] respBufferLength = new int[]{0};
        IDCardInfo info = new IDCardInfo();
        byte[] wltData = new byte[2048];
        int[] parseResult = new int[2];
        LogUtil.error("", "send 0A04(Mini_idcard_read) packet start");
        PacketUtil.buildIdCardRead(packetBuffer, packetLength);
        int i = 0;
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (PacketUtil.unpackIdCardRead(respBuffer, respBufferLength[0], idCardInfoLen, idCardInfo) == 0) {
                        new IDCardProc().Parse_card_info(idCardInfo, info, parseResult, wltData);
                        try {
                            byte[] bmpData = new byte[38862];
                            if (JniCall.Huaxu_Wlt2Bmp(wltData, bmpData, 708) == 1) {
                                for (; i < photo.length; i++) {
                                    photo[i] = bmpData[i];
                                }
                                return result;
                            }
                            return -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return -1;
                        }
                    }
                    LogUtil.error("", "0A04(Mini_idcard_read) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0A04(Mini_idcard_read) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0A04(Mini_idcard_read) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0A04(Mini_idcard_read) packet failed!");
        return -1;
    }

    /**
     * Sends an empty request under command 13, sub-command 9 and waits 3 seconds. On status 0,
     * bytes 1 and 2 go to cardType, byte 3 is the id length, and the id follows from byte 4;
     * cardType needs two elements and cardId room for the id. A zero-length id still returns 1 and
     * leaves cardId untouched.
     */
    public int Mini_get_M1CardID_mid(byte[] cardType, byte[] cardId) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] idBuffer = new byte[1024];
        byte[] idLength = new byte[1];
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 13, (byte) 9, new byte[256], (new int[]{0})[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, 3000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        cardType[0] = respBuffer[1];
                        cardType[1] = respBuffer[2];
                        idLength[0] = 0;
                        idLength[0] = respBuffer[3];
                        System.arraycopy(respBuffer, 4, idBuffer, 0, idLength[0]);
                        res = 0;
                    }
                    if (res == 0) {
                        if (idLength[0] > 0) {
                            System.arraycopy(idBuffer, 0, cardId, 0, idLength[0]);
                        }
                        return 1;
                    }
                    LogUtil.error("", "(Mini_get_M1CardID_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse (Mini_get_M1CardID_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv (Mini_get_M1CardID_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send (Mini_get_M1CardID_mid) packet failed!");
        return -1;
    }

    /**
     * Powers PSAM slot 0, runs the APDU list through writeByApdu, then decodes characters 56 to 68
     * of lastApduData and keeps the first 11 digits. Slot 0 is powered down on every path, and an
     * empty result means a step failed.
     */
    public String Mini_get_msgnum_mid() {
        String msgNumStr = "";
        String[] apdu1 = new String[]{"", "", "", ""};
        byte[] zApdu = new byte[63];
        char[] zApduLen = new char[63];
        if (Mini_psam_pwrup_mid((byte) 0, (byte) 2, new byte[32], new int[1]) != -1 && writeByApdu(apdu1, zApdu, zApduLen) != -1) {
            // decodeBcd works on that character range of the hex text; substring(0, 11) throws if
            // fewer than 11 characters come back.
            msgNumStr = HexUtil.decodeBcd(lastApduData, 56, 68);
            msgNumStr = msgNumStr.substring(0, 11);
            LogUtil.info("Mini_get_msgnum_mid", "获取短信中心号码为：" + msgNumStr);
            LogUtil.info("Mini_get_msgnum_mid", "获取短信中心号码操作完成！");
        }
        Mini_psam_pwrdown_mid((byte) 0);
        return msgNumStr;
    }

    /**
     * Same sequence as Mini_get_msgnum_mid, decoding characters 34 to 46 of lastApduData and
     * keeping 11 digits; an empty result means a step failed.
     */
    public String Mini_get_phonenum_mid() {
        String phoneNumStr = "";
        String[] apdu = new String[]{"", "", "", ""};
        byte[] zApdu = new byte[63];
        char[] zApduLen = new char[63];
        if (Mini_psam_pwrup_mid((byte) 0, (byte) 2, new byte[32], new int[1]) != -1 && writeByApdu(apdu, zApdu, zApduLen) != -1) {
            phoneNumStr = HexUtil.decodeBcd(lastApduData, 34, 46);
            phoneNumStr = phoneNumStr.substring(0, 11);
            LogUtil.info("Mini_get_phonenum_mid", "" + phoneNumStr);
            LogUtil.info("Mini_get_phonenum_mid", "获取电话号码操作完成！");
        }
        Mini_psam_pwrdown_mid((byte) 0);
        return phoneNumStr;
    }

    /**
     * Returns the value BLECommand last stored in NVoltage, with no device round trip, and always
     * reports 1.
     */
    public int Mini_Get_Vlotage_New_mid(int[] voltage) {
        voltage[0] = BLECommand.NVoltage;
        return 1;
    }

    /**
     * Sends an empty request under command 0, sub-command 5; on status 0, bytes 2 and 3 are
     * combined by CommenUtil.bytes2int into voltage[0]. Returns 1 on success and -1 for any
     * failure.
     */
    public int Mini_Get_Vlotage_mid(int[] voltage) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        sendDataLength[0] = 0;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 0, (byte) 5, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, 15000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        byte len = respBuffer[1];
                        voltage[0] = CommenUtil.bytes2int(new byte[]{respBuffer[2], respBuffer[3]});
                    }
                    if (res != 0) {
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Has three outcomes. It returns an empty string when power-up or an APDU list fails. It
     * returns the all-F string when the first list's reply text is empty or starts with 18 F
     * characters. Otherwise it decodes characters 0 to 18 of the second list's reply and drops the
     * first 3 characters. The all-F check ends before the second exchange is sent.
     */
    public String Mini_get_ismi_mid() {
        String ismiStr = "FFFFFFFFFFFFFFFFFF";
        String[] apdu1 = new String[]{"", "", "", ""};
        String[] apdu = new String[]{"", "", "", "", ""};
        byte[] zApdu = new byte[63];
        char[] zApduLen = new char[63];
        if (Mini_psam_pwrup_mid((byte) 0, (byte) 2, new byte[32], new int[1]) == -1) {
            ismiStr = "";
        } else {
            if (writeByApdu(apdu1, zApdu, zApduLen) == -1) {
                ismiStr = "";
                LogUtil.info("Mini_get_ismi_mid", "");
            } else if ("".equals(lastApduData) || "FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(lastApduData.substring(0, 18))) {
                ismiStr = "FFFFFFFFFFFFFFFFFF";
            } else if (writeByApdu(apdu, zApdu, zApduLen) != -1) {
                String ismi_bcd = HexUtil.decodeBcd(lastApduData, 0, 18);
                LogUtil.info("Mini_get_ismi_mid", "" + ismi_bcd);
                ismiStr = ismi_bcd.substring(3);
            } else {
                ismiStr = "";
                LogUtil.info("Mini_get_ismi_mid", "");
            }
        }
        Mini_psam_pwrdown_mid((byte) 0);
        return ismiStr;
    }

    /**
     * Sends each hex command in turn to PSAM slot 0, reusing the caller's output buffers, so each
     * reply overwrites the one before. Only the last command is checked: its buffer becomes
     * lastApduData, and its status word and result decide the return value. An empty list returns
     * -1 without sending, and any exception, such as bad hex or a reply under two bytes making the
     * status-word index negative, is printed and gives -1.
     */
    public int writeByApdu(String[] apdu, byte[] zApduOutData, char[] zApduOutDataLen) {
        lastApduData = "";
        int i = 0;
        int res = -1;
        try {
            for (; i < apdu.length; i++) {
                byte[] command = CommenUtil.hexstr2byte(apdu[i]);
                res = Mini_psam_apdu_mid(command, (char) command.length, (byte) 0, zApduOutData, zApduOutDataLen);
                // Status word: the last two bytes of the response
                String statusWord = CommenUtil.formatHexArray(new byte[]{zApduOutData[zApduOutDataLen[0] - 2], zApduOutData[zApduOutDataLen[0] - 1]});
                LogUtil.info("", "" + CommenUtil.formatHexArray(zApduOutData));
                if (i == apdu.length - 1) {
                    // The whole output buffer is formatted, not only the reply's length, so
                    // positions past the reply hold bytes left from earlier replies or zeros.
                    lastApduData = CommenUtil.formatHexArray(zApduOutData);
                    if (!statusWord.startsWith("90") && !statusWord.startsWith("")) {
                        return -1;
                    }
                    if (res < 0) {
                        return res;
                    }
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Requests the DN under command 13, sub-command 4 with a 3-second wait and returns it as hex
     * text through Commen.hax2str, or null on any failure or a zero length. The length ends up as
     * byte 1 alone, because the shifted byte 2 falls outside the byte it is OR-ed into, so values
     * 1 to 127 yield text.
     */
    public String Mini_get_idcarddn_mid() {
        LogUtil.error("GetIdInfoUtil", "===Mini_get_idcarddn_mid===");
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] dnData = new byte[1024];
        byte[] dnLen = new byte[1];
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 13, (byte) 4, new byte[256], (new int[]{0})[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int dataLength = recv(respPacketBuffer, 3000);
            if (dataLength != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, dataLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = -1;
                    } else {
                        res = 0;
                        dnLen[0] = 0;
                        dnLen[0] = respBuffer[1];
                        dnLen[0] |= respBuffer[2] << 8;
                        System.arraycopy(respBuffer, 3, dnData, 0, dnLen[0]);
                    }
                    if (res == 0) {
                        if (dnLen[0] > 0) {
                            return Commen.hax2str(dnData, 0, dnLen[0]);
                        }
                        return null;
                    }
                    LogUtil.error("", "0D02(Mini_dn_get_mid) failed!");
                    return null;
                }
                LogUtil.error("", "analyse 0D02(Mini_dn_get_mid) packet failed!");
                return null;
            }
            LogUtil.error("", "recv 0D02(Mini_dn_get_mid) reply failed!");
            return null;
        }
        LogUtil.error("", "send 0D02(Mini_dn_get_mid) packet failed!");
        return null;
    }

    /**
     * The payload is keyid, a 16-bit length input_len + 11, init, crypto_mode, input_len as 16
     * bits, then the input; a 16-byte input gives 27 in the first length. If init is 8 bytes, the
     * 11 covers it plus the mode byte and the two inner length bytes. On status 0 the output
     * length comes from bytes 1 and 2 and the output from byte 3; a nonzero status is logged in
     * hex and gives -1.
     */
    public int Mini_psam_des_encrypt_mid(byte[] input, byte input_len, byte keyid, byte[] init, byte crypto_mode, byte[] outdata) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] sendData = new byte[256];
        int[] sendDataLength = new int[]{0};
        int sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = keyid;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (input_len + 11);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (((input_len + 11) >> 8) & 255);
        System.arraycopy(init, 0, sendData, sendDataLength[0], init.length);
        sendDataLength[0] = sendDataLength[0] + init.length;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = crypto_mode;
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (input_len >> 0);
        sendDataLength2 = sendDataLength[0];
        sendDataLength[0] = sendDataLength2 + 1;
        sendData[sendDataLength2] = (byte) (input_len >> 8);
        System.arraycopy(input, 0, sendData, sendDataLength[0], input_len);
        sendDataLength[0] = sendDataLength[0] + input_len;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 6, sendData, sendDataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = respBuffer[0];
                    } else {
                        res = 0;
                        // The cast to short keeps the length in 16 bits before it is used as the
                        // copy count.
                        int recvlen = (short) CommenUtil.bytes2int(new byte[]{respBuffer[1], respBuffer[2]});
                        if (recvlen != 0) {
                            System.arraycopy(respBuffer, 3, outdata, 0, recvlen);
                        }
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", String.format("0306(Mini_psam_des_encrypt_mid) failed, res=0x%02x", new Object[]{Integer.valueOf(res)}));
                    return -1;
                }
                LogUtil.error("", "analyse 0306(Mini_psam_des_encrypt_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0306(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0306(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends the slot index and pro byte under command 3, sub-command 2 and returns 1 or -1. On
     * status 0 the rest of the body is the answer copied into answer. Null arguments are replaced
     * locally, as in the IC-card power-up.
     */
    public int Mini_psam_pwrup_mid(byte psamIdx, byte pro, byte[] answer, int[] answer_len) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        int res = 0;
        byte[] rBuff = null;
        if (answer_len != null) {
            answer_len[0] = 0;
        } else {
            answer_len = new int[1];
        }
        if (answer != null) {
            rBuff = answer;
        } else {
            rBuff = new byte[1024];
        }
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = pro;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 2, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    int recvLen = respBufferLength[0];
                    if (respBuffer[0] != (byte) 0) {
                        res = respBuffer[0];
                    } else {
                        // recvLen includes the status byte, hence the minus one; a body of only
                        // the status leaves the answer empty.
                        answer_len[0] = recvLen - 1;
                        if (answer_len[0] != 0) {
                            Log.d("", "unpack0302:" + answer_len[0]);
                            System.arraycopy(respBuffer, 1, rBuff, 0, answer_len[0]);
                        }
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "0302(Mini_psam_pwrup_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0302(Mini_psam_pwrup_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0302(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0302(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Sends the one-byte slot index under command 3, sub-command 3 and returns 1 on status 0, -1
     * otherwise. The SIM readers call it on every path, including after a failed power-up.
     */
    public int Mini_psam_pwrdown_mid(byte psamIdx) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 3, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    res = 0;
                    if (respBuffer[0] != (byte) 0) {
                        res = respBuffer[0];
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "0303(Mini_psam_pwrdown_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0303(Mini_psam_pwrdown_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0303(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0303(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * The payload is the slot index, the bytes 8 and 0, then apdu, under command 3, sub-command 7.
     * On status 0, return_mid gets 17 bytes from offset 3 and return_cplc 8 bytes from offset 20,
     * so those arrays need at least 17 and 8 elements.
     */
    public int Mini_psam_id_get_mid(byte psamIdx, byte[] apdu, byte[] return_mid, byte[] return_cplc) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) 8;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) 0;
        System.arraycopy(apdu, 0, data, datalen[0], apdu.length);
        datalen[0] = datalen[0] + apdu.length;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 7, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            int res;
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = respBuffer[0];
                    } else {
                        res = 0;
                        System.arraycopy(respBuffer, 3, return_mid, 0, 17);
                        System.arraycopy(respBuffer, 20, return_cplc, 0, 8);
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", String.format("0307(Mini_psam_id_get_mid) failed, res=0x%02x", new Object[]{Integer.valueOf(res)}));
                    return -1;
                }
                LogUtil.error("", "analyse 0307(Mini_psam_id_get_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0307(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0307(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * The payload is the slot index, InstructLen as 16-bit little-endian, then the instruction
     * bytes, under command 3, sub-command 4; the 256-byte payload buffer limits InstructLen to
     * 253. On status 0 the reply length comes from bytes 1 and 2 and the data from byte 3 into
     * RecvInstruct. InstructizeLen[0] is set only on that path and keeps its old value after a
     * nonzero status.
     */
    public int Mini_psam_apdu_mid(byte[] Instruct, char InstructLen, byte psamIdx, byte[] RecvInstruct, char[] InstructizeLen) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        LogUtil.error("0304", " 0304(Mini_psam_apdu_mid) packet in");
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) (InstructLen >> 0);
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) (InstructLen >> 8);
        System.arraycopy(Instruct, 0, data, datalen[0], InstructLen);
        datalen[0] = datalen[0] + InstructLen;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 4, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                int res;
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] != (byte) 0) {
                        res = respBuffer[0];
                    } else {
                        res = 0;
                        short responseLen = (short) CommenUtil.bytes2int(new byte[]{respBuffer[1], respBuffer[2]});
                        if (responseLen != (short) 0) {
                            // A zero length copies nothing but still sets the returned length to
                            // 0.
                            System.arraycopy(respBuffer, 3, RecvInstruct, 0, responseLen);
                        }
                        InstructizeLen[0] = (char) responseLen;
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", "0304(Mini_psam_apdu_mid) failed!");
                    return -1;
                }
                LogUtil.error("", "analyse 0304(Mini_psam_apdu_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0304(Mini_psam_apdu_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0304(Mini_psam_apdu_mid) packet failed!");
        return -1;
    }

    /**
     * The payload is the slot, a 16-bit length old_len + 10 + new_len, data_in, then the old and
     * new passwords, each behind its own length byte, under command 3, sub-command 8. Status 0
     * gives 1, status 1 gives -1, and any other status is returned as is.
     */
    public int Mini_psam_poweron_password_modify_mid(byte[] old_pwd, byte old_len, byte[] new_pwd, byte new_len, byte[] retrycnt, byte psamIdx, byte[] data_in) {
        int res = -1;
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) (((old_len + 9) + 1) + new_len);
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) ((((old_len + 9) + 1) + new_len) >> 8);
        System.arraycopy(data_in, 0, data, datalen[0], data_in.length);
        datalen[0] = datalen[0] + data_in.length;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = old_len;
        System.arraycopy(old_pwd, 0, data, datalen[0], old_len);
        datalen[0] = datalen[0] + old_len;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = new_len;
        System.arraycopy(new_pwd, 0, data, datalen[0], new_len);
        datalen[0] = datalen[0] + new_len;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 8, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    int status = respBuffer[0];
                    if (status != 0) {
                        // Bytes 1 and 2 form a count; only when it is nonzero is byte 3 taken as
                        // the remaining retries and written to retrycnt.
                        if (CommenUtil.bytes2int(new byte[]{respBuffer[1], respBuffer[2]}) != 0) {
                            retrycnt[0] = respBuffer[3];
                        }
                        if (status != 1) {
                            res = status;
                        }
                    } else {
                        res = 0;
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", String.format("0308(Mini_psam_poweron_password_modify_mid) failed, res=0x%02x", new Object[]{Integer.valueOf(res)}));
                    return res;
                }
                LogUtil.error("", "analyse 0308(Mini_psam_poweron_password_modify_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0308(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0308(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Like the modify call with a single password: the length field is password_len + 9, under
     * command 3, sub-command 9, with the same result mapping and retry reporting. On success it
     * fills Def.gProPsamInfo straight from fixed offsets, service_id at 3 through user_addr at
     * 399, which ends at byte 655. Those global fields change before the method returns 1.
     */
    public int Mini_psam_poweron_password_vef_mid(byte[] password, byte password_len, byte[] retrycnt, byte psamIdx, byte[] data_in) {
        int res = -1;
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        int datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = psamIdx;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) (password_len + 9);
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = (byte) ((password_len + 9) >> 8);
        System.arraycopy(data_in, 0, data, datalen[0], data_in.length);
        datalen[0] = datalen[0] + data_in.length;
        datalen2 = datalen[0];
        datalen[0] = datalen2 + 1;
        data[datalen2] = password_len;
        System.arraycopy(password, 0, data, datalen[0], password_len);
        datalen[0] = datalen[0] + password_len;
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 9, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    Psam_information_cls psamInfo = Def.gProPsamInfo;
                    int status = respBuffer[0];
                    if (status != 0) {
                        if (CommenUtil.bytes2int(new byte[]{respBuffer[1], respBuffer[2]}) != 0) {
                            retrycnt[0] = respBuffer[3];
                            Log.e("", "密码错误, 剩余可试次数为" + (int) retrycnt[0]);
                        }
                        if (status != 1) {
                            res = status;
                        }
                    } else {
                        System.arraycopy(respBuffer, 3, psamInfo.service_id, 0, 16);
                        System.arraycopy(respBuffer, 19, psamInfo.service_addr, 0, 256);
                        System.arraycopy(respBuffer, 275, psamInfo.agent_name, 0, 31);
                        System.arraycopy(respBuffer, 306, psamInfo.service_name, 0, 51);
                        System.arraycopy(respBuffer, 357, psamInfo.service_tel, 0, 21);
                        System.arraycopy(respBuffer, 378, psamInfo.user_tel, 0, 21);
                        System.arraycopy(respBuffer, 399, psamInfo.user_addr, 0, 256);
                        res = 0;
                    }
                    if (res == 0) {
                        return 1;
                    }
                    LogUtil.error("", String.format("0309(Mini_psam_poweron_password_vef_mid) failed, res=0x%02x", new Object[]{Integer.valueOf(res)}));
                    return res;
                }
                LogUtil.error("", "analyse 0309(Mini_psam_poweron_password_vef_mid) packet failed!");
                return -1;
            }
            LogUtil.error("", "recv 0309(Mini_psam_id_get_mid) reply failed!");
            return -1;
        }
        LogUtil.error("", "send 0309(Mini_psam_id_get_mid) packet failed!");
        return -1;
    }

    /**
     * Powers the slot up and straight down to read its answer, then compares it byte for byte with
     * Def.gProPsamID; no cache, another length or any differing byte calls reset. While the cache
     * stays verified, Def.gProPsamInfo is copied into psamInfo and nothing is sent. Otherwise
     * command 3, sub-command 5 goes out with data_in and type, and on status 0 psamInfo is filled
     * from fixed offsets, copied to the global and marked verified. A failed power-up returns its
     * -1.
     */
    public int Mini_psam_information_get_mid(Psam_information_cls psamInfo, byte psamIdx, byte[] data_in, byte[] type) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] power_up_response = new byte[64];
        int[] power_up_response_len = new int[]{0};
        int res = Mini_psam_pwrup_mid(psamIdx, (byte) 2, power_up_response, power_up_response_len);
        Mini_psam_pwrdown_mid(psamIdx);
        if (res != 1) {
            return res;
        }
        // The cached information is reused only while the PSAM's power-up answer stays the same
        byte[] cachedData = Def.gProPsamID;
        if (cachedData == null) {
            LogUtil.error("", "");
            reset(power_up_response, power_up_response_len[0]);
        } else if (cachedData.length != power_up_response_len[0]) {
            LogUtil.error("", "");
            reset(power_up_response, power_up_response_len[0]);
        } else {
            for (int i = 0; i < power_up_response_len[0]; i++) {
                if (cachedData[i] != power_up_response[i]) {
                    LogUtil.error("", "");
                    reset(power_up_response, power_up_response_len[0]);
                    break;
                }
            }
        }
        if (!Def.gProPsamVerifyOk) {
            byte[] data = new byte[256];
            int[] datalen = new int[]{0};
            int datalen2 = datalen[0];
            datalen[0] = datalen2 + 1;
            data[datalen2] = psamIdx;
            datalen2 = datalen[0];
            datalen[0] = datalen2 + 1;
            data[datalen2] = (byte) 16;
            datalen2 = datalen[0];
            datalen[0] = datalen2 + 1;
            data[datalen2] = (byte) 0;
            System.arraycopy(data_in, 0, data, datalen[0], data_in.length);
            datalen[0] = datalen[0] + data_in.length;
            System.arraycopy(type, 0, data, datalen[0], type.length);
            datalen[0] = datalen[0] + type.length;
            packetLength[0] = FrameCodec.buildSyncFrame((byte) 3, (byte) 5, data, datalen[0], packetBuffer);
            if (send(packetBuffer, 0, packetLength[0])) {
                int reLen = recv(respPacketBuffer, 15000);
                if (reLen != 0) {
                    if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                        if (respBuffer[0] != 0) {
                            res = respBuffer[0];
                        } else {
                            // Fields start at byte 3, after the status and two more bytes; each
                            // fixed-size field lands in the matching array of psamInfo.
                            psamInfo.type = respBuffer[3];
                            System.arraycopy(respBuffer, 4, psamInfo.FSK_tel, 0, 21);
                            System.arraycopy(respBuffer, 25, psamInfo.FSK_tel_bak, 0, 21);
                            System.arraycopy(respBuffer, 46, psamInfo.apn, 0, 31);
                            System.arraycopy(respBuffer, 77, psamInfo.user, 0, 31);
                            System.arraycopy(respBuffer, 108, psamInfo.password, 0, 31);
                            System.arraycopy(respBuffer, 139, psamInfo.SMSC, 0, 21);
                            System.arraycopy(respBuffer, 160, psamInfo.SMSC_bak, 0, 21);
                            System.arraycopy(respBuffer, 181, psamInfo.master_ip, 0, 4);
                            // Each port is two bytes combined by CommenUtil.bytes2int and cut down
                            // to a short.
                            psamInfo.master_sendport = (short) CommenUtil.bytes2int(new byte[]{respBuffer[185], respBuffer[186]});
                            psamInfo.master_recvport = (short) CommenUtil.bytes2int(new byte[]{respBuffer[187], respBuffer[188]});
                            System.arraycopy(respBuffer, 189, psamInfo.master_ip_bak, 0, 4);
                            psamInfo.master_sendport_bak = (short) CommenUtil.bytes2int(new byte[]{respBuffer[193], respBuffer[194]});
                            psamInfo.master_recvport_bak = (short) CommenUtil.bytes2int(new byte[]{respBuffer[195], respBuffer[196]});
                            System.arraycopy(respBuffer, 197, psamInfo.upgrade_ip, 0, 4);
                            psamInfo.upgrade_sendport = (short) CommenUtil.bytes2int(new byte[]{respBuffer[201], respBuffer[202]});
                            psamInfo.upgrade_recvport = (short) CommenUtil.bytes2int(new byte[]{respBuffer[203], respBuffer[204]});
                            System.arraycopy(respBuffer, 205, psamInfo.upgrade_ipbak, 0, 4);
                            psamInfo.upgrade_sendport_bak = (short) CommenUtil.bytes2int(new byte[]{respBuffer[209], respBuffer[210]});
                            psamInfo.upgrade_recvport_bak = (short) CommenUtil.bytes2int(new byte[]{respBuffer[211], respBuffer[212]});
                            System.arraycopy(respBuffer, 213, psamInfo.binding_no, 0, 21);
                            res = 0;
                        }
                        if (res == 0) {
                            // The fetched data goes into the global before the flag is set, so the
                            // next call with the same answer skips the query.
                            Def.copyPsamInfo(psamInfo, Def.gProPsamInfo);
                            Def.gProPsamVerifyOk = true;
                            return 1;
                        }
                        LogUtil.error("", String.format("0305(Mini_psam_information_get_mid) failed, res=0x%02x", new Object[]{Integer.valueOf(res)}));
                        return -1;
                    }
                    LogUtil.error("", "analyse 0305(Mini_psam_information_get_mid) packet failed!");
                    return -1;
                }
                LogUtil.error("", "recv 0305(Mini_psam_id_get_mid) reply failed!");
                return -1;
            }
            LogUtil.error("", "send 0305(Mini_psam_id_get_mid) packet failed!");
            return -1;
        }
        Def.copyPsamInfo(Def.gProPsamInfo, psamInfo);
        return 1;
    }

    public int Mini_psam_slotidx_get_mid() {
        byte[] tmpBuf = new byte[64];
        int[] tmpLen = new int[]{0};
        int psamIdx = 0;
        // Slots 1 and 2 are probed alternately; the result is a bit mask of the slots that answered
        for (int i = 0; i < 4; i++) {
            byte slot = (byte) (i % 2 + 1);
            // Worked case: slot 1 answers on the first try and slot 2 fails twice, so the loop
            // tries 1, 2, skips 1 as already set, tries 2 and returns 1. Both answering gives 3
            // and ends the loop early; none answering gives 0.
            if ((psamIdx & slot) != slot && Mini_psam_pwrup_mid(slot, (byte) 2, tmpBuf, tmpLen) == 1) {
                Mini_psam_pwrdown_mid(slot);
                psamIdx |= slot;
                if (psamIdx == 3) {
                    break;
                }
            }
        }
        LogUtil.debug("", "PsamIdx=" + psamIdx);
        return psamIdx;
    }

    /**
     * Only out_type values 68, 65, 66, 72 and 80 are sent; any other returns null without traffic.
     * The request is packed by ProPack.pack0002 under command 0, sub-command 2. The reply payload
     * lands in packetBuffer, reusing the send buffer, and comes back as trimmed UTF-8 text or null
     * on failure.
     */
    public String get_DeviceVersion(byte out_type) {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        String VBCode = null;
        if (out_type == (byte) 68 || out_type == (byte) 65 || out_type == (byte) 66 || out_type == (byte) 72 || out_type == (byte) 80) {
            byte[] data = new byte[256];
            int[] datalen = new int[]{0};
            ProPack.pack0002(out_type, data, datalen);
            packetLength[0] = FrameCodec.buildSyncFrame((byte) 0, (byte) 2, data, datalen[0], packetBuffer);
            if (send(packetBuffer, 0, packetLength[0])) {
                int reLen = recv(respPacketBuffer, 15000);
                if (reLen != 0) {
                    if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                        // unpackLongFrame puts the payload in packetBuffer and its length in
                        // packetLength, both reused from the request.
                        if (PacketUtil.unpackLongFrame(respBuffer, packetBuffer, packetLength) == 0) {
                            byte[] reData = new byte[packetLength[0]];
                            System.arraycopy(packetBuffer, 0, reData, 0, packetLength[0]);
                            try {
                                // UTF-8 is always available on Java, so the catch is not reached;
                                // trim strips spaces and control characters from both ends.
                                VBCode = new String(reData, "UTF-8").trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            System.out.println("" + VBCode);
                            return VBCode;
                        }
                        LogUtil.error("", "0002(get_DeviceVersion) failed!");
                        return null;
                    }
                    LogUtil.error("", "analyse 0002(get_DeviceVersion) packet failed!");
                    return null;
                }
                LogUtil.error("", "recv 0002(get_DeviceVersion) reply failed!");
                return null;
            }
            LogUtil.error("", "send 0002(get_DeviceVersion) packet failed!");
            return null;
        }
        return null;
    }

    /**
     * Sends the same request with type 70 and parses it with DeviceInfo.getDeviceInfo. The result,
     * possibly null, is also stored in the deviceInfo field, replacing any earlier value.
     */
    public DeviceInfo get_deviceinfo() {
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] data = new byte[256];
        int[] datalen = new int[]{0};
        ProPack.pack0002((byte) 70, data, datalen);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 0, (byte) 2, data, datalen[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int reLen = recv(respPacketBuffer, 15000);
            if (reLen != 0) {
                if (FrameEncoder.decode(respPacketBuffer, reLen, respBuffer, respBufferLength) == 0) {
                    if (PacketUtil.unpackLongFrame(respBuffer, packetBuffer, packetLength) == 0) {
                        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(packetBuffer);
                        this.deviceInfo = deviceInfo;
                        if (deviceInfo == null) {
                            return null;
                        }
                        return deviceInfo;
                    }
                    LogUtil.error("", "0002(get_deviceinfo) failed!");
                    return null;
                }
                LogUtil.error("", "analyse 0002(get_deviceinfo) packet failed!");
                return null;
            }
            LogUtil.error("", "recv 0002(get_deviceinfo) reply failed!");
            return null;
        }
        LogUtil.error("", "send 0002(get_deviceinfo) packet failed!");
        return null;
    }

    /**
     * Replaces the ten-entry key table that the challenge exchange indexes with its digit 0 to 9.
     * A wrong count returns -1, and any entry not exactly 8 characters returns -2 and keeps the
     * old table. The array is stored by reference, so later changes by the caller change the table
     * too.
     */
    public int Mini_authentic_key_init_mid(String[] data) {
        if (data.length != 10) {
            LogUtil.error("", "Mini_authentic_key_init_mid length = " + String.valueOf(data.length));
            return -1;
        }
        for (int i = 0; i < 10; i++) {
            if (data[i].length() != 8) {
                return -2;
            }
        }
        KeyTable.cachedStrings = data;
        return 1;
    }

    /**
     * Validates content as Mini_authentic_key_init_mid does, authenticates, then sends under
     * command 15, sub-command 16. The payload is the challenge proof, key_type as four bytes and
     * the ten 8-byte entries; an 8-byte proof gives 2+8+4+80 = 94 bytes. Returns 1, 3 on status 3,
     * -1 otherwise, and -2 for a bad entry length or failed authentication.
     */
    public int Mini_update_lockkey_mid(int key_type, String[] content) {
        if (content.length != 10) {
            LogUtil.error("", "Mini_update_lockkey_mid length = " + String.valueOf(content.length));
            return -1;
        }
        for (int i = 0; i < 10; i++) {
            if (content[i].length() != 8) {
                return -2;
            }
        }
        byte[] packetBuffer = new byte[1024];
        int[] packetLength = new int[]{0};
        byte[] respPacketBuffer = new byte[1024];
        byte[] respBuffer = new byte[1024];
        int[] respBufferLength = new int[]{0};
        byte[] desencrysta = new byte[8];
        byte[] desencrystrc = new byte[8];
        if (mini_authentic_calcu_mid(desencrysta, desencrystrc) != 1) {
            LogUtil.error("", "authentic packet failed!");
            return -2;
        }
        // The challenge, encrypted with the session random, proves the current keys to the lock.
        byte[] OutData = MyDES.des_crypt(desencrystrc, desencrysta);
        byte[] dataBuffer = new byte[256];
        int[] dataLength = new int[]{0};
        System.arraycopy(OutData, 0, dataBuffer, 2, OutData.length);
        dataLength[0] = OutData.length + 2;
        // int2bytes supplies the four bytes of key_type; their order is CommenUtil's.
        System.arraycopy(CommenUtil.int2bytes(key_type), 0, dataBuffer, dataLength[0], 4);
        dataLength[0] = dataLength[0] + 4;
        for (int i = 0; i < 10; i++) {
            System.arraycopy(content[i].getBytes(), 0, dataBuffer, dataLength[0], 8);
            dataLength[0] = dataLength[0] + 8;
        }
        int datalen = dataLength[0];
        dataBuffer[0] = (byte) ((datalen >> 0) & 255);
        dataBuffer[1] = (byte) ((datalen >> 8) & 255);
        packetLength[0] = FrameCodec.buildSyncFrame((byte) 15, (byte) 16, dataBuffer, dataLength[0], packetBuffer);
        if (send(packetBuffer, 0, packetLength[0])) {
            int recvLength = recv(respPacketBuffer, 15000);
            if (recvLength != 0) {
                if (FrameEncoder.decode(respPacketBuffer, recvLength, respBuffer, respBufferLength) == 0) {
                    if (respBuffer[0] == (byte) 3) {
                        return 3;
                    }
                    if (respBuffer[0] != (byte) 0) {
                        LogUtil.error("", " failed!");
                        return -1;
                    }
                    return 1;
                }
                LogUtil.error("", "analyse  packet failed!");
                return -1;
            }
            LogUtil.error("", "recv reply failed!");
            return -1;
        }
        LogUtil.error("", "send  packet failed!");
        return -1;
    }

    /**
     * Draws each character on its own from the ten digits with SecureRandom; length 0 gives an
     * empty string.
     */
    public static String getRandomStringByLength(int length) {
        String base = "0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(random.nextInt(base.length())));
        }
        return sb.toString();
    }

    public BleDevice getBleDevice() {
        return this.bleDevice;
    }

    /**
     * Fires only while this helper is registered as a listener, which readCard does before
     * sending; send clears the listener, so request-reply commands read their answers through recv
     * instead.
     */
    @Override
    public void OnRecServerData() {
        deal_socket_out();
    }

    @Override
    public void OnRecUsbData() {
        deal_usb_out();
    }

    public static String getstaticDeviceId() {
        return deviceId;
    }

    /**
     * Reads the IMEI from the telephony service. When it is null, empty or contains fifteen zeros,
     * the id becomes three random digits followed by the current time.
     */
    public void getDeviceId() {
        String imeistring = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        LogUtil.error("GetIdInfoUtil", "imei:" + imeistring);
        // Without a usable IMEI a random prefix plus the current time is used
        if (imeistring == null || imeistring.isEmpty() || imeistring.contains("000000000000000")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            System.out.println("Date to String " + df.format(new Date()));
            imeistring = getRandomStringByLength(3);
            // substring(4) drops the year from yyyyMMddHHmmss, leaving MMddHHmmss, so the fallback
            // id has 3 + 10 = 13 characters.
            imeistring = imeistring + df.format(new Date()).substring(4);
            System.out.println("Date to String " + imeistring);
        }
        if (imeistring == null) {
            imeistring = "";
        }
        deviceId = imeistring;
    }

    /**
     * Takes seconds: 30 sets 30000 ms. The field is static, so the value applies to every helper.
     */
    public void PrinterTimeOut(int timeSecond) {
        printerTimeoutMillis = timeSecond * 1000;
    }

    /**
     * Registers this helper as the USB listener so OnRecUsbData runs when data arrives; passing
     * null only clears the field.
     */
    public void setmUsbHost(UsbHost mUsbHost) {
        this.usbHost = mUsbHost;
        if (mUsbHost != null) {
            mUsbHost.setmListener(this);
        }
    }

    public void setUartCominicat(UartCominicat uartCominicat) {
        this.uartCommunicat = uartCominicat;
    }

    public void setmGetIdInfoMethod(int mGetIdInfoMethod) {
        this.getIdInfoMethod = mGetIdInfoMethod;
    }

    /**
     * Creates a new SocketClient on each call and gives it the current handler; it must run before
     * connect_server, which dereferences server.
     */
    public void setTheServer(String theServerAddress, int thePort) {
        this.serverAddress = theServerAddress;
        this.serverPort = thePort;
        this.server = new SocketClient(this);
        this.server.setHandler(this.handler);
    }

    public void setTheServer(String theServerAddress, int thePort, String spareAddress, int sparePort) {
        setTheServer(theServerAddress, thePort);
    }

    /**
     * Throws NullPointerException if setTheServer was never called; readCard reports -11 when this
     * returns false.
     */
    public boolean connect_server() {
        return this.server.connect2(this.serverAddress, this.serverPort);
    }

    public void send_server(byte[] out_buf, int offset, int len) {
        SocketClient server = this.server;
        if (server != null) {
            server.send(out_buf, offset, len);
        }
    }

    public void hear_beat_pact() {
    }

    public void colse() {
    }

    /**
     * If no address is stored or the stored one doesn't end with the new one, all transports are
     * closed first. A connected client is kept with its receive buffer cleared, and an unconnected
     * one gets one reconnect attempt. Only then is a new client created, set to the address and
     * connected, and that connect result is returned.
     */
    public boolean registerBlueCard(String bluetooth_addr) {
        if (this.bluetoothAddress == null || !this.bluetoothAddress.endsWith(bluetooth_addr)) {
            close();
        }
        this.bluetoothAddress = bluetooth_addr;
        if (this.bluetoothClient == null) {
            this.bluetoothClient = new BluetoothClient(this);
        } else if (this.bluetoothClient.isConnected()) {
            this.bluetoothClient.rxbuf_clear();
            return true;
        } else if (this.bluetoothClient.reconnect()) {
            return true;
        } else {
            this.bluetoothClient = new BluetoothClient(this);
        }
        this.bluetoothClient.setDevice(bluetooth_addr);
        return this.bluetoothClient.connectPhone();
    }

    /**
     * Closes the server socket, then the Bluetooth client, then the USB host. When a cardReader
     * exists, a packet with command 5, sub-command 3 addressed to targetAddress is sent over USB
     * before the host closes. An IOException stops the sequence where it occurs and is only
     * printed, so later steps can be skipped.
     */
    public void close() {
        try {
            if (this.server != null) {
                this.server.close();
            }
            if (this.bluetoothClient != null) {
                if (this.bluetoothClient.isDeviceExist()) {
                    if (this.bluetoothClient.isConnected()) {
                        this.bluetoothClient.closeDevice();
                    }
                }
                this.bluetoothClient = null;
            }
            if (this.usbHost == null) {
                return;
            }
            // Without a card reader object no final packet is sent; the host is simply closed and
            // cleared.
            if (this.cardReader == null) {
                this.usbHost.close();
                this.usbHost = null;
                return;
            }
            byte[] dataBuf = new byte[4096];
            String address = this.targetAddress;
            new PacketWriter();
            Packet packet = new Packet();
            packet.setStartFlag();
            packet.setCmd((byte) 5);
            packet.setSubCmd((byte) 3);
            packet.setDataLength(0);
            packet.setSequence(packet.encodeFrame());
            packet.setEndFlag();
            byte[] oPacket = new byte[4000];
            // PacketWriter.write fills oPacket and returns its length, which must fit the
            // 4096-byte dataBuf it is copied into.
            int olen = PacketWriter.write(packet, oPacket, 1, address);
            System.arraycopy(oPacket, 0, dataBuf, 0, olen);
            this.usbHost.send(dataBuf, 0, olen);
            this.usbHost.close();
            this.usbHost = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only the Bluetooth client, clearing the field even when the device was not connected;
     * any exception is printed.
     */
    public void closeblue() {
        try {
            if (this.bluetoothClient != null) {
                if (this.bluetoothClient.isDeviceExist()) {
                    if (this.bluetoothClient.isConnected()) {
                        this.bluetoothClient.closeDevice();
                    }
                }
                this.bluetoothClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeSocket() {
        try {
            if (this.server != null) {
                this.server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void setHandler(Handler theHandler) {
        this.handler = theHandler;
    }

    public void setBmpPath(String bmpPath) {
    }

    public void setIdentityCard(IdentityCardZ IdentityCard) {
        this.identityCard = IdentityCard;
    }

    public IdentityCardZ getIdentityCard() {
        return this.identityCard;
    }

    public int getErr_type() {
        return this.errType;
    }

    public void setErr_type(int err_type) {
        this.errType = err_type;
    }

    public void setBluetooth(BluetoothClient bluetooth) {
        this.bluetoothClient = bluetooth;
    }

    public byte[] getIDCardAllinfo() {
        return this.idCardAllInfo;
    }

    public byte[] getImage() {
        return this.image;
    }

    public short[] getImagelen() {
        return this.imageLength;
    }

    public void setIdFromArray(IdArray array) {
        this.idFromArray = array;
    }

    public IdArray getIdFromArray() {
        return this.idFromArray;
    }

    /**
     * Uses a 30-second deadline.
     */
    public void readCard() {
        readCard(30);
    }

    /**
     * Routes the bytes to the selected transport and first clears that transport's listener, so
     * the reply waits for recv instead of going to the callbacks. The transports receive index 0,
     * not offset, so callers place data at the start of out_buf, and the BLE path passes the array
     * without len. The transport object for the chosen method must already be set.
     */
    public boolean send(byte[] out_buf, int offset, int len) {
        if (this.getIdInfoMethod == 1) {
            this.bluetoothClient.setmListener(null);
            return this.bluetoothClient.send(out_buf, 0, len);
        } else if (this.getIdInfoMethod == 2) {
            this.usbHost.setmListener(null);
            return this.usbHost.send(out_buf, 0, len);
        } else if (this.getIdInfoMethod == 3) {
            this.uartCommunicat.setmListener(null);
            return this.uartCommunicat.send(out_buf, 0, len);
        } else if (this.getIdInfoMethod != 4) {
            return false;
        } else {
            this.bleDevice.setmListener(null);
            return this.bleDevice.sendCommand(out_buf);
        }
    }

    /**
     * Returns the number of bytes received, with 0 meaning nothing arrived in time; an unknown
     * method also gives 0. The BLE path takes no timeout, so how long it waits is up to BleDevice.
     */
    public int recv(byte[] in_buf, int timeOut_millisecond) {
        if (this.getIdInfoMethod == 1) {
            return this.bluetoothClient.recvRfid(in_buf, timeOut_millisecond);
        }
        if (this.getIdInfoMethod == 2) {
            return this.usbHost.recvServer(in_buf, timeOut_millisecond);
        }
        if (this.getIdInfoMethod == 3) {
            return this.uartCommunicat.recvServer(in_buf, timeOut_millisecond);
        }
        if (this.getIdInfoMethod == 4) {
            return this.bleDevice.receiveData(in_buf);
        }
        return 0;
    }

    /**
     * Reports only once retries are used up or realClose is set. It queries the DN, then posts a
     * message whose what is errNo and whose arg1 and obj come from the tables at index -errNo. It
     * then calls colse for USB and closeSocket for every other transport. errNo must be negative
     * and inside the tables: -7 reads entry 7.
     */
    final void err_tip(int errNo, boolean realClose) {
        if (this.retryCount <= 0 || realClose) {
            LogUtil.error("GetIdInfoUtil", "" + errNo);
            Mini_get_idcarddn_mid();
            Message message = this.handler.obtainMessage();
            message.what = errNo;
            message.arg1 = ConsantHelper.ERROR_NUM[-errNo];
            message.obj = ConsantHelper.ERROR_DESC[-errNo];
            this.handler.sendMessage(message);
            this.status = 3;
            // The final assignment below sets status to -1 on every call, so the 3 set here does
            // not outlast the call.
            if (this.getIdInfoMethod == 2) {
                colse();
            } else {
                closeSocket();
            }
        }
        this.status = -1;
    }

    /**
     * Connects to the server, then runs up to three rounds. Each round sends a search packet
     * (command 5, sub-command 1, address FFFF) with this helper as listener and spins until a
     * callback thread changes status or the deadline passes. Status 1 ends the read, and any other
     * value leads to a one-second pause and the next round. A timeout reports -7, while running
     * out of rounds before the deadline returns with no report; results reach the caller through
     * the handler.
     */
    public void readCard(int timeOutSecond) {
        this.identityCard = new IdentityCardZ();
        // PduCodec.mode is static, so this reset affects every user of PduCodec.
        PduCodec.mode = 0;
        if (this.bluetoothAddress != null && this.getIdInfoMethod == 1) {
            // getName can return null for a device the adapter doesn't know; the resulting
            // exception is caught below and reported as -7.
            String blueName = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.bluetoothAddress).getName();
            LogUtil.info("GetIdInfoUtil", "使用示例设备读身份证信息 " + blueName);
            try {
                if (blueName.contains("")) {
                    readCardForU61();
                    return;
                }
            } catch (Exception e) {
                err_tip(-7, true);
                return;
            }
        }
        if (!connect_server()) {
            err_tip(-11, true);
            return;
        }
        this.maxAttempts = 5;
        if (this.cardReader == null) {
            this.cardReader = new CardDataParser();
        }
        long endTime = SystemClock.uptimeMillis() + timeOutSecond * 1000;
        // retryCount drops before the check, so starting at 3 gives rounds at 2, 1 and 0, and the
        // loop stops at -1.
        this.retryCount = 3;
        while (true) {
            this.retryCount--;
            if (endTime < SystemClock.uptimeMillis() || this.retryCount < 0) {
                break;
            }
            do {
                byte[] dataBuf = new byte[4096];
                this.targetAddress = "FFFF";
                new PacketWriter();
                Packet packet = new Packet();
                packet.setStartFlag();
                packet.setCmd((byte) 5);
                packet.setSubCmd((byte) 1);
                packet.setDataLength(0);
                packet.setSequence(packet.encodeFrame());
                packet.setEndFlag();
                byte[] _packet = new byte[4000];
                // The packet is written through PacketWriter with FFFF as address and copied into
                // a 4096-byte buffer; the BLE branch passes that whole array without len.
                int len = PacketWriter.write(packet, _packet, 1, "FFFF");
                System.arraycopy(_packet, 0, dataBuf, 0, len);
                LogUtil.error("GetIdInfoUtil", "当前组包的寻卡数据为 :");
                Commen.printhax(dataBuf, len, "GetIdInfoUtil", 'e');
                // Reset before each send so the spin below waits for a new result, not one left
                // from the previous round.
                this.status = 0;
                int method = this.getIdInfoMethod;
                // A branch whose transport object is null sends nothing and still waits below for
                // a status change until the deadline.
                if (method == 2) {
                    UsbHost usbHost = this.usbHost;
                    if (usbHost != null) {
                        usbHost.setmListener(this);
                        if (!this.usbHost.send(dataBuf, 0, len)) {
                            this.usbHost.close();
                            err_tip(-6, true);
                            return;
                        }
                    }
                } else if (method == 1) {
                    BluetoothClient bluetoothClient = this.bluetoothClient;
                    if (bluetoothClient != null) {
                        bluetoothClient.setmListener(this);
                        if (!this.bluetoothClient.send(dataBuf, 0, len)) {
                            err_tip(-6, true);
                            try {
                                this.bluetoothClient.closeDevice();
                                return;
                            } catch (Exception e2) {
                                System.out.println("蓝牙socket null");
                                e2.printStackTrace();
                                return;
                            }
                        }
                    }
                } else if (method == 3) {
                    UartCominicat uartCommunicat = this.uartCommunicat;
                    if (uartCommunicat != null) {
                        // The UART link is opened for each round and closed on the paths that end
                        // the read.
                        if (!uartCommunicat.openDevice()) {
                            LogUtil.info("", "透传打开失败...");
                            err_tip(-13, true);
                            return;
                        }
                        this.uartCommunicat.setmListener(this);
                        if (!this.uartCommunicat.send(dataBuf, 0, len)) {
                            err_tip(-6, true);
                            this.uartCommunicat.closeDevice();
                            return;
                        }
                    }
                } else if (method == 4) {
                    BleDevice device = this.bleDevice;
                    if (device != null) {
                        device.setmListener(this);
                        if (!this.bleDevice.sendCommand(dataBuf)) {
                            LogUtil.debug("GetIdInfoUtil", "");
                            err_tip(-6, true);
                            return;
                        }
                    }
                }
                // status is set from the listener callbacks while the answer is handled
                int currentStatus;
                // Polls status without sleeping until it changes or the deadline passes; the
                // timeout path also closes the UART link when that transport is in use.
                do {
                    if (endTime < SystemClock.uptimeMillis()) {
                        LogUtil.info("", "");
                        err_tip(-7, true);
                        if (this.getIdInfoMethod == 3) {
                            this.uartCommunicat.closeDevice();
                        }
                        return;
                    }
                    currentStatus = this.status;
                } while (currentStatus == 0);
                // Status 1 ends the read with no further report from this method.
                if (currentStatus == 1) {
                    if (this.getIdInfoMethod == 3) {
                        this.uartCommunicat.closeDevice();
                    }
                    return;
                }
                // After any other result the loop pauses one second and then rereads status, which
                // the callback threads may have changed meanwhile.
                SystemClock.sleep(1000L);
                int nextStatus = this.status;
                if (nextStatus != 10) {
                    break;
                }
                if (nextStatus == 3) {
                    return;
                }
            } while (0L >= SystemClock.uptimeMillis());
        }
        if (endTime < SystemClock.uptimeMillis()) {
            LogUtil.info("", "总次数或者时间超时...");
            err_tip(-7, true);
        }
    }

    /**
     * Reads the record synchronously with Mini_idcard_read and fills a new IdentityCardZ. Card
     * kind 1 copies the English name, issuer, version and nationality; kind 0 copies address,
     * authority and ethnicity; kind 2 adds the pass and visa numbers to those. On success it
     * closes all transports and posts message 0 with the card, and a failed read or parse reports
     * -7.
     */
    public void readCardForU61() {
        short[] _idCardInfoLen = new short[2];
        byte[] _idCardallinfo = new byte[2048];
        this.identityCard = new IdentityCardZ();
        if (1 == Mini_idcard_read(_idCardInfoLen, _idCardallinfo)) {
            IdCardInfo idCardInfo = IdCardInfo.parseCardFixed(_idCardallinfo);
            if (idCardInfo != null) {
                this.identityCard.certtype = idCardInfo.cardKind;
                if (idCardInfo.cardKind == 1) {
                    this.identityCard.englishname = idCardInfo.englishName;
                    this.identityCard.certorg = idCardInfo.signOrg;
                    this.identityCard.certver = idCardInfo.certVersion;
                    this.identityCard.nation = idCardInfo.nationalityCode;
                } else if (idCardInfo.cardKind == 0) {
                    this.identityCard.address = idCardInfo.address;
                    this.identityCard.authority = idCardInfo.issuingOffice;
                    this.identityCard.ethnicity = idCardInfo.ethnic;
                } else if (idCardInfo.cardKind == 2) {
                    this.identityCard.address = idCardInfo.address;
                    this.identityCard.authority = idCardInfo.issuingOffice;
                    this.identityCard.ethnicity = idCardInfo.ethnic;
                    this.identityCard.passNum = idCardInfo.passNumber;
                    this.identityCard.visaNum = idCardInfo.signCount;
                }
                // identityCard.avatar must hold 1024 bytes, and the parsed photo must have at
                // least 1024 bytes to copy.
                System.arraycopy(idCardInfo.photo, 0, this.identityCard.avatar, 0, 1024);
                this.identityCard.birth = idCardInfo.birthDate;
                this.identityCard.cardNo = idCardInfo.idNumber;
                this.identityCard.name = idCardInfo.name;
                this.identityCard.period = idCardInfo.validPeriod;
                this.identityCard.sex = idCardInfo.gender;
                // Keeps the parser's raw record so getIDCardAllinfo can return it.
                this.idCardAllInfo = idCardInfo.recordData;
                close();
                // what 0 marks a successful read; err_tip posts negative codes.
                this.handler.obtainMessage(0, this.identityCard).sendToTarget();
                return;
            }
            err_tip(-7, true);
            return;
        }
        err_tip(-7, true);
    }

    /**
     * Reads the ICCID into iccid, runs the blank check on id 1, and returns the byte it wrote into
     * phoneLen, the reply's byte 1; -1 if either exchange fails. The scratch arrays are 48 bytes,
     * so each number from the check must fit in 48 bytes.
     */
    public int readSimICCID(byte[] iccid) {
        byte[] temp = new byte[1];
        byte[] phoneLen = new byte[1];
        byte[] content = new byte[48];
        byte[] contentLen = new byte[1];
        byte[] pwdLen = new byte[1];
        byte[] pwd = new byte[48];
        if (Mini_sim_iccid_get_mid(temp, iccid) == -1) {
            return -1;
        }
        if (Mini_sim_blank_check_mid((byte) 1, phoneLen, contentLen, content, pwdLen, pwd) == -1) {
            return -1;
        }
        return phoneLen[0];
    }

    /**
     * Writes the IMSI record with the bytes of iccid in both fields, then the SMSC; returns true
     * only when both report 1, and skips the SMSC write when the first fails. Both strings are
     * encoded with the platform charset.
     */
    public boolean writeSimCard(String iccid, String smsc) {
        if (Mini_sim_imsi_write_mid(iccid.getBytes(), iccid.getBytes()) != 1) {
            return false;
        }
        return Mini_sim_smsc_write_mid(smsc.getBytes()) == 1;
    }
}
