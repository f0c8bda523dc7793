/*
 * Relays frames between a server socket and an NFC type-B card. readCardWithIntent connects the
 * socket, builds a cmdReadInfo frame and hands it to sendNfc, which unpacks the frame and runs the
 * matching NfcCardReader operation. sendNfc then XOR-masks the reply, frames it into the shared
 * recvBuffer and starts an NfcSendTask thread. Server data arriving through OnRecServerData starts
 * a ServerReceiveTask thread. setTheServer must run before any connect, and isNFC must succeed
 * before sendNfc, since those calls create socketClient and cardReader. workState and readStatus
 * are shared across these threads: close sets workState to 5, which ends the wait loop and stops
 * further sends.
 */
package com.pelvobex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelvobex.Protocol.FrameCodec;
import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.CardDataParser;
import com.pelvobex.SYDReader.CommandListener;
import com.pelvobex.SYDReader.ConsantHelper;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.SYDReader.Logger;
import com.pelvobex.SYDReader.NfcCardReader;
import com.pelvobex.SYDReader.Packet;
import com.pelvobex.SYDReader.SYDReaderHelper;
import com.pelvobex.SYDReader.SocketClient;
import com.pelvobex.apdu.PduCodec;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SYDnfcReaderHelper implements CommandListener {

    /**
     * Used for TelephonyManager and the NFC adapter, and cast to Activity for foreground dispatch,
     * so it must be an Activity when Enable/DisableSystemNFCMessage run.
     */
    private Context context;

    /**
     * Current tag connection; isNFC closes the previous one before connecting a new tag.
     */
    private NfcB nfcB;

    /**
     * Null until isNFC connects a type-B tag; sendNfc dereferences it in every branch that talks
     * to the card.
     */
    NfcCardReader cardReader;
    //NfcB 读卡操作

    SocketClient socketClient;
    //socket client连接服务器端ip和port

    private String serverHost; // 主机
    private int serverPort; //端口


    /**
     * These two are compared against byte 1 of a frame, while the cmdAuth..cmdDisconnect group
     * below is compared against byte 2. Equal values such as cmdSetNfc and cmdSelect therefore
     * never clash.
     */
    private final int cmdSetNfc = 0x02;
    private final int cmdReadInfo = 0x05;


    private final int cmdAuth = 0x01;
    private final int cmdSelect = 0x02;
    private final int cmdRead = 0x04;
    private final int cmdWrite = 0x05;
    private final int cmdSleep = 0x06;
    private final int cmdReset = 0x07;
    private final int cmdStatus = 0x08;
    private final int cmdDisconnect = 0x09;

    /**
     * Polled by readCardWithIntent: 0 keeps waiting, 1 ends successfully, and any other value
     * (err_tip writes -1) ends with an error log.
     */
    int readStatus = 0;
    Handler handler = null;
    /**
     * Reset to "FFFF" at the start of each read.
     */
    String lastCardId = "FFFF";
    /**
     * The value 5 means stopped. close and the end of readCardWithIntent set it, sendNfc refuses
     * to start a sender while it is 5, and each new read resets it to 0.
     */
    int workState = 0;
    private int retryCount = 3;
    /**
     * Static, so every instance shares it; the instance method getDeviceId overwrites it through
     * this.deviceId.
     */
    static public String deviceId = "0";
    byte[] idCardAllInfo = null;
    int imageLength = 0;
    IdentityCardZ identityCard;
    CardDataParser protocolState = null;
    /**
     * Output of FrameCodec.buildFrame; each sendNfc call overwrites it before starting the sender
     * thread.
     */
    byte[] recvBuffer = new byte[4096];
    int sendResult = 0;
    FrameCodec packetCodec;
    public static int protocolVersion = 0x83;

    /**
     * context must be assigned before getDeviceId runs, since that method reads it.
     */
    public SYDnfcReaderHelper(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        getDeviceId();
        packetCodec = new FrameCodec();
    }

    public void getDeviceId() {
        // If the reported ID is null, empty or contains fifteen zeros, a substitute is built: 3
        // random digits plus the 17-character yyyyMMddhhmmssSSS timestamp with its four year
        // digits dropped, giving 3 + 13 = 16 characters.
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(this.context.TELEPHONY_SERVICE);
        String deviced = tm.getDeviceId();
        if (deviced == null || deviced.isEmpty() || deviced.contains("000000000000000")) {
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddhhmmssSSS");
            System.out.println("Date to String " + formatDate.format(new Date()));
            String randomStr = getRandomStringByLength(3);
            deviced = randomStr + formatDate.format(new Date()).substring(4);
            System.out.println("Date to String " + deviced);
        }
        // The same value goes to SYDReaderHelper.deviceId and to this class's static deviceId.
        SYDReaderHelper.deviceId = deviced != null ? deviced : "2015102615231234";
        this.deviceId = deviced != null ? deviced : "2015102615231234";
    }

    public static String getRandomStringByLength(int length) {
        // Picks length independent random digits; for example length 3 yields three digits, and
        // length 0 returns an empty string.
        String base = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static String getstaticDeviceId() {
        return deviceId;
    }

    /*
    nfc 数据发送：先拼接，再发送
     */
    final boolean sendNfc(byte[] sendBuf, int index, int len) {
        // Only a frame that FrameCodec.parseFrame accepts (result 0) goes on; its payload lands in
        // dataBuf and its length in dataLen. Byte 1 must be cmdSetNfc or cmdReadInfo, and byte 2
        // selects the card operation. Any other outcome returns false without touching recvBuffer.
        int[] dataLen = new int[1];
        byte[] dataBuf = new byte[2048];
        int[] recvLen = new int[1];
        byte[] recvBuf = new byte[2048];
        int result = FrameCodec.parseFrame(sendBuf, len, dataBuf, dataLen);
        if (result == 0) {
            if (sendBuf[1] != cmdSetNfc && sendBuf[1] != cmdReadInfo) {
                Logger.error("nfcpro", "数据发送方向不正确");
                return false;
            }

            if (sendBuf[1] == cmdSetNfc) //会话层透传命令
            {
                // The payload arrives XOR-masked and is unmasked in place; temp then copies
                // exactly dataLen bytes, since dataBuf itself is 2048 long.
                unpackmsg(dataBuf, dataLen[0]);
                byte[] temp = new byte[dataLen[0]];
                for (int j = 0; j < dataLen[0]; j++) {
                    temp[j] = dataBuf[j];
                }
                Logger.error("nfcpro", "nfc透传为 :");
                Commen.printhax(temp, dataLen[0], "nfcpro", 'e');
                // cmdAuth sends the unmasked payload to the card as-is, then masks the raw reply
                // and frames it with command byte 1.
                if (sendBuf[2] == cmdAuth)
                {
                    result = cardReader.transceive(temp, recvBuf, recvLen);
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 1, (byte) cmdAuth, recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else if (sendBuf[2] == cmdSelect)
                {
                    // cmdSelect ignores the payload and reads UID and info from the card.
                    result = cardReader.readUidAndInfo(recvBuf, recvLen);//通信操作
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 0x01, (byte) cmdSelect, recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else if (sendBuf[2] == cmdRead || sendBuf[2] == cmdReset) {
                    byte[] replyBuf = new byte[1024];
                    int[] replyLen = new int[1];
                    // On success the reply is laid out as 0, length+1, then the reply bytes. For a
                    // 10-byte reply this gives 0, 11, the ten bytes, and recvLen 12. On failure
                    // recvLen becomes 1 and result -1, so a frame is still built but the method
                    // returns false.
                    if (cardReader.transceive(temp, replyBuf, replyLen) == -1) {
                        temp[0] = 1;
                        recvLen[0] = 1;
                        result = -1;
                    } else {
                        recvBuf[0] = 0;
                        recvBuf[1] = (byte) (replyLen[0] + 1);
                        System.arraycopy(replyBuf, 0, recvBuf, 2, replyLen[0]);
                        recvLen[0] = 2 + replyLen[0];
                        result = 1;
                    }
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 0x01, sendBuf[2], recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else if (sendBuf[2] == cmdWrite || sendBuf[2] == cmdSleep) {
                    // Same reply layout and failure handling as the read/reset branch, but for
                    // cmdWrite and cmdSleep.
                    byte[] replyBuf = new byte[1024];
                    int[] replyLen = new int[1];
                    if (cardReader.transceive(temp, replyBuf, replyLen) == -1) {
                        temp[0] = 1;
                        recvLen[0] = 1;
                        result = -1;
                    } else {
                        recvBuf[0] = 0;
                        recvBuf[1] = (byte) (replyLen[0] + 1);
                        System.arraycopy(replyBuf, 0, recvBuf, 2, replyLen[0]);
                        recvLen[0] = 2 + replyLen[0];
                        result = 1;
                    }
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 0x01, sendBuf[2], recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else if (sendBuf[2] == cmdStatus) {
                    // cmdStatus ignores the payload and reads file data from the card.
                    result = cardReader.readFileData(recvBuf, recvLen);//通信操作
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 0x01, (byte) cmdStatus, recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else if (sendBuf[2] == cmdDisconnect)
                {
                    // cmdDisconnect, like cmdSelect, calls readUidAndInfo.
                    result = cardReader.readUidAndInfo(recvBuf, recvLen);//通信操作
                    packmsg(recvBuf, recvLen[0]);
                    sendResult = FrameCodec.buildFrame((byte) 0x01, (byte) cmdDisconnect, recvBuf, recvLen[0], recvBuffer);//拼接数据
                } else {
                    // An unknown sub-command makes the method return false.
                    result = -1;
                }
            } else if (sendBuf[1] == cmdReadInfo) {
                // Only sub-command 0x01 reads the card. For any other sub-command result stays 0
                // and recvLen stays 0, so an empty-payload frame with command 0x06 is built.
                if (sendBuf[2] == 0x01) {
                    result = cardReader.readUidAndInfo(recvBuf, recvLen);//通信操作
                }
                if (result != -1) {
                    sendResult = FrameCodec.buildFrame((byte) 0x06, (byte) 0x01, recvBuf, recvLen[0], recvBuffer);
                }
            }
            // The sender thread starts only when the card exchange did not fail and close has not
            // run; after close this returns false even if the card replied.
            if (result != -1 && workState!=5) {
                deal_nfc_out();
                return true;
            }
        }
        return false;
    }


    /*
    nfc 响应处理线程
     */
    void deal_nfc_out() {
        // Each call starts its own thread with no join, so sendNfc returns before the frame is
        // sent.
        new Thread(new NfcSendTask(this)).start();
    }

    private void deal_socket_out() {
        // Runs once per OnRecServerData notification, each time on a new thread.
        new Thread(new ServerReceiveTask(this)).start();
    }

    final void err_tip(int error_code, boolean dealClose) {
        // error_code is expected to be negative: -error_code indexes ConsantHelper's arrays, so -7
        // reads entry 7, while a positive code gives a negative index and throws
        // ArrayIndexOutOfBoundsException.
        Message msg = handler.obtainMessage();
        msg.what = error_code;
        msg.arg1 = ConsantHelper.ERROR_NUM[-error_code];
        msg.obj = ConsantHelper.ERROR_DESC[-error_code];
        handler.sendMessage(msg);
        // close sets workState to 5 and readStatus becomes -1, so a waiting readCardWithIntent
        // loop ends.
        close();
        this.readStatus = -1;
    }

    public void setTheServer(String strHost, int nPort, String strBakHost, int nBakPort) {
        // Delegates using the primary host and port only.
        setTheServer(strHost, nPort);
    }

    public boolean connect_server() {
        // socketClient is created in setTheServer, so that must have run first or this throws
        // NullPointerException.
        if (!socketClient.connect2(serverHost, serverPort)) {
            return false;
        }
        return true;
    }


    //设置服务器的ip和port
    public void setTheServer(String strHost, int nPort) {
        // Each call builds a new SocketClient with this helper as listener; any previous client is
        // not closed here.
        serverHost = strHost;
        serverPort = nPort;
        this.socketClient = new SocketClient(this);
        this.socketClient.setHandler(this.handler);
    }

    public void close() {
        try {
            // workState is set before the socket close so that the wait loop and sendNfc stop even
            // if close throws; an IOException is printed, not rethrown.
            workState = 5;
            if (socketClient != null) {
                socketClient.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnRecServerData() {
        deal_socket_out();
    }

    @Override
    public void OnRecUsbData() {
    }

    public boolean isNFC(Intent intent) {
        // Only tech- and tag-discovered intents are handled, and the intent must carry EXTRA_TAG
        // or mTag is null. The tech list is copied into a list just to test for NfcB.
        String action = intent.getAction();

        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

            Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] strings = mTag.getTechList();
            ArrayList<String> methods = new ArrayList<String>();

            for (String str : strings) {
                methods.add(str);
            }
            if (methods.contains("android.nfc.tech.NfcB")) {
                NfcB oldNfcB = nfcB;
                nfcB = NfcB.get(mTag);

                try {
                    // The previous connection is closed before the new tag connects; cardReader is
                    // replaced only once the new connection reports connected.
                    if (oldNfcB != null) {
                        oldNfcB.close();
                    }
                    nfcB.connect();

                    if (nfcB.isConnected()) {

                        cardReader = new NfcCardReader(nfcB);

                        return true;
                    } else
                        return false; //连接失败

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断标签是否支持 NfcB 并建立连接
     *
     * @param mTag 标签
     * @return true/false
     */
    public boolean isNFC(Tag mTag) {

        // Same NfcB check and connection sequence as the Intent overload, without the action
        // check; an IOException yields false.
        String[] strings = mTag.getTechList();
        ArrayList<String> methods = new ArrayList<String>();

        for (String str : strings) {
            methods.add(str);
        }
        if (methods.contains("android.nfc.tech.NfcB")) {
            NfcB oldNfcB = nfcB;
            nfcB = NfcB.get(mTag);

            try {
                if (oldNfcB != null) {
                    oldNfcB.close();
                }
                nfcB.connect();
                if (nfcB.isConnected()) {
                    cardReader = new NfcCardReader(nfcB);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void DisableSystemNFCMessage() {
        // Only acts when an adapter exists and is enabled, and context must be an Activity.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableForegroundDispatch((Activity) context);
        }
    }

    public final boolean EnableSystemNFCMessage() {
        Object nfcService = context.getSystemService(Context.NFC_SERVICE);
        boolean enabled = false;
        if (nfcService == null) {
            return false;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null && adapter.isEnabled()) {
            // The PendingIntent reopens this same activity class with SINGLE_TOP, so a discovered
            // tag is delivered to the running instance. The result is true only when an adapter
            // exists and is enabled.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter[] filters = new IntentFilter[0];
            if (adapter != null) {
                adapter.enableForegroundDispatch((Activity) context, pendingIntent, filters, null);
                enabled = true;
            }
        }
        return enabled;
    }

    public void Protocol_read_info_now() {
        // Returns immediately; the work runs in ProtocolStartTask on its own thread.
        new ProtocolStartTask(this).start();
    }

    public void setIdentityCard(IdentityCardZ identityCard) {
        this.identityCard = identityCard;
    }


    public IdentityCardZ getIdentityCard() {
        return this.identityCard;
    }

    public byte[] getIDCardAllinfo() {
        return idCardAllInfo;
    }

    public byte[] getImage() {
        // Always returns null, as does getImagelen; callers must handle null.
        return null;
    }

    public short[] getImagelen() {
        return null;
    }


////////////////////////////////////////////

    public void packmsg(byte[] data, int len) {
        // XORs each of the first len bytes with the low byte of len. For len 3 the key is 0x03, so
        // 0x41 becomes 0x42. A len of 256 gives key 0 and leaves the data unchanged.
        byte byXor = 0;
        int i;
        byXor = (byte) (len & 0xff);
        byXor ^= 0x00;

        for (i = 0; i < len; i++) {
            data[i] ^= byXor;
        }
    }

    public void unpackmsg(byte[] data, int len) {
        // Identical to packmsg; XOR is its own inverse, so applying it with the same len restores
        // the bytes.
        byte byXor = 0;
        int i;
        byXor = (byte) (len & 0xff);
        byXor ^= 0x00;

        for (i = 0; i < len; i++) {
            data[i] ^= byXor;
        }
    }

    public void readCardWithIntent(Intent intent) {
        // Uses a 15-second default timeout.
        readCardWithIntent(intent, 15);
    }

    public void readCardWithIntent(Intent intent, int uidTimeOutInSecond) {
        // A static flag set before any frame is built, affecting every PduCodec user.
        PduCodec.mode = 1;
        // A failed connect reports -11 through err_tip and nothing is sent.
        if (!connect_server()) {
            err_tip(-11, true);
            return;
        }
        // The parser is created once and reused by later reads.
        if (protocolState == null) {
            protocolState = new CardDataParser();
        }
        // The deadline is uptime plus timeout in milliseconds; for 15 seconds that is now + 15000.
        // The product is int arithmetic, so more than 2,147,483 seconds overflows. A negative
        // timeout puts the deadline in the past and reports -7 before anything is sent.
        long nTick = SystemClock.uptimeMillis() + uidTimeOutInSecond * 1000;
        retryCount = 3;
        retryCount--;
        if (nTick < SystemClock.uptimeMillis() || retryCount < 0) {
            if (nTick < SystemClock.uptimeMillis()) {
                Logger.info("", "总次数或者时间超时...");
                err_tip(-7, true);
            }
            return;
        }

        // Clears the state left by a previous run (workState 5, readStatus -1) so the wait loop
        // below starts fresh.
        workState = 0;
        readStatus = 0;
        lastCardId = "FFFF";

        byte[] sendBuf = new byte[2048];
        int sendLen = 0;

        // Builds a cmdReadInfo frame with sub-command 0x01 and no data; the sequence comes from
        // packet.encodeFrame.
        Packet packet = new Packet();
        packet.setStartFlag();
        packet.setCmd((byte) cmdReadInfo);
        packet.setSubCmd((byte) 0x01);
        packet.setDataLength(0);
        packet.setSequence(packet.encodeFrame());
        packet.setEndFlag();
        // The frame layout is start flag, cmd, sub, length low, length high, data, sequence low,
        // sequence high, end flag. With no data these occupy bytes 0 to 7, so sendLen is 8.
        byte[] buf = new byte[4000];
        buf[0] = packet.getStartFlag();
        buf[1] = packet.getCmd();
        buf[2] = packet.getSubCmd();
        buf[3] = (byte) (packet.getDataLength() & 0xff);
        buf[4] = (byte) ((packet.getDataLength()) >> 8);
        if (packet.getDataLength() > 0) {
            System.arraycopy(packet.getData(), 0, buf, 5, packet.getDataLength());
        }
        buf[packet.getDataLength() + 5] = (byte) (packet.getSequence() & 0xff);
        buf[packet.getDataLength() + 6] = (byte) ((packet.getSequence()) >> 8);
        buf[packet.getDataLength() + 7] = packet.getEndFlag();
        sendLen = packet.getDataLength() + 8;
        //拼接数据
        System.arraycopy(buf, 0, sendBuf, 0, sendLen);


        // sendNfc sees cmdReadInfo at byte 1 and 0x01 at byte 2, so it reads UID and info from the
        // card and starts the sender thread.
        if (!sendNfc(sendBuf, 0, sendLen)) {
            Logger.error("", " nfc 发送错...");
            err_tip(-7, true);
            return;
        }
        // Blocks the calling thread, polling once per second until the deadline. The timeout check
        // comes first, so a result that arrives late still reports -7. If another thread's close
        // sets workState to 5, the loop condition ends it without an error tip.
        do {
            if (nTick < SystemClock.uptimeMillis()) {
                Logger.info("", " she 数据超时...");
                err_tip(-7, true);
                workState = 5;
                return;
            }
            if (readStatus == 0) {
                SystemClock.sleep(1000);
                continue;
            } else if (readStatus == 1) {
                workState = 5;
                return;
            } else {
                Logger.info("", " nfc 状态出错...");
                workState = 5;
                return;
            }
        } while (workState != 5);
    }
}
