/*
 * Tests the reader's links and parsing with software fakes in place of devices and servers.
 * `Frames` is a listener whose latch opens on the first frame reported over either path, which
 * lets the tests wait on reader threads. `reader` gives a BluetoothClient that accepts every send
 * and answers each `recvRfid` with the next queued data wrapped as a frame, and `helper` puts such
 * a client under a SYDReaderHelper on the main looper. The tests cover the lost-link message, the
 * ID card layout, IC card reply lengths, a refused SIM write, socket framing across reads, a
 * server-side close, and USB reception that resumes after a frame without an end.
 */
package com.pelvobex.SYDReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvobex.Protocol.FrameCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The reader's links (Bluetooth, USB, the platform socket) and what its answers carry. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFaultsTest {

    /** Counts the frames a link reports. */
    private static class Frames implements CommandListener {
        /**
         * A count of one: the first frame reported opens the latch, and later frames change
         * nothing.
         */
        final CountDownLatch came = new CountDownLatch(1);

        @Override
        public void OnRecServerData() {
            came.countDown();
        }

        @Override
        public void OnRecUsbData() {
            came.countDown();
        }
    }

    /** A Bluetooth reader that answers each command with the next data, in a reader frame. */
    private static BluetoothClient reader(byte[]... answers) {
        // The answers are used up in order, one per `recvRfid`; once they run out, `recvRfid`
        // returns 0 bytes.
        Queue<byte[]> next = new ArrayDeque<>(Arrays.asList(answers));
        return new BluetoothClient() {
            @Override
            public boolean send(byte[] frame, int start, int len) {
                return true;
            }

            @Override
            public int recvRfid(byte[] to_buf, int delay) {
                byte[] data = next.poll();
                if (data == null) {
                    return 0;
                }
                byte[] buf = new byte[data.length + 20];
                // Wraps the data as a sync frame with command bytes 0x0D 0x05, then drops the 8
                // sync bytes as the link would deliver it.
                int len = FrameCodec.buildSyncFrame((byte) 0x0D, (byte) 0x05, data, data.length, buf);
                System.arraycopy(buf, 8, to_buf, 0, len - 8);
                return len - 8;
            }
        };
    }

    private static SYDReaderHelper helper(BluetoothClient reader) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the helper is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SYDReaderHelper helper = new SYDReaderHelper(new Handler(Looper.getMainLooper()), app);
        helper.setBluetooth(reader);
        return helper;
    }

    @Test
    public void aLostBluetoothLinkIsReportedToTheHandler() {
        List<Object> got = new ArrayList<>();
        BluetoothClient client = new BluetoothClient();
        client.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records `arg1` and `obj` of each message. `idle()` below runs the main looper,
                // so the posted message is handled before the check: -5 and 通讯数据异常 (communication
                // data error).
                got.add(msg.arg1);
                got.add(msg.obj);
            }
        });
        client.onConnectionLost();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-5, "通讯数据异常"), got);
    }

    @Test
    public void theExtraPhotoFollowsThePhoto() {
        byte[] data = new byte[4096];
        data[3] = 0x05; // reported length 2309, fields from offset 12
        data[4] = 0x09;
        data[12 + 30] = '1'; // gender
        data[12 + 32] = '0'; // ethnic code 01
        data[12 + 34] = '1';
        // Bytes 1024 to 2047 after the 256 text bytes are the second 1024-byte block after the
        // text; the photo takes the first one. Only that block is filled, so `extraPhoto` must
        // start at 12 + 256 + 1024.
        Arrays.fill(data, 12 + 256 + 1024, 12 + 256 + 2048, (byte) 0x5A);
        IdCardInfo card = IdCardInfo.parseCardWithHeader(data);
        assertEquals(0x5A, card.extraPhoto[0]);
        assertEquals(0x5A, card.extraPhoto[1023]);
    }

    @Test
    public void icCardRepliesComeBackWithTheirLength() {
        // Each queued answer is a status byte followed by its payload. The reply buffer receives
        // the whole answer, status included, and `len` gives its size: 3, 2 and 3 here.
        SYDReaderHelper helper = helper(reader(new byte[]{0, 0x3B, 0x68}, new byte[]{0, 0x11}, new byte[]{0, (byte) 0x90, 0x00}));
        byte[] buf = new byte[64];
        int[] len = new int[1];
        assertEquals(0, helper.Mini_iccard_pwrup_mid(buf, len));
        assertEquals(3, len[0]);
        assertEquals(0x68, buf[2]);
        assertEquals(0, helper.Mini_iccard_pwroff_mid(buf, len));
        assertEquals(2, len[0]);
        assertEquals(0x11, buf[1]);
        assertEquals(1, helper.Mini_iccard_apdu_mid(new byte[]{0, (byte) 0xA4, 0, 0}, 4, buf, len));
        assertEquals(3, len[0]);
        assertEquals((byte) 0x90, buf[1]);
    }

    @Test
    public void aRefusedSimWriteIsAFailure() {
        // The single answer byte 0x34 makes `writeSimCard` return false.
        assertFalse(helper(reader(new byte[]{0x34})).writeSimCard("89860012345678901234", "+8613800100500"));
    }

    /** A frame of length 126 whose start byte and low length byte end one read. */
    @Test
    public void aFrameWhoseStartByteEndsAReadComesWhole() throws Exception {
        // 0x7E starts the frame, byte 1 gives the length 126, ones fill bytes 3 to 126, and 0x7F
        // at 127 ends it: 128 bytes in all.
        byte[] frame = new byte[128];
        frame[0] = 0x7E;
        frame[1] = 126;
        Arrays.fill(frame, 3, 127, (byte) 0x01);
        frame[127] = 0x7F;
        // The first read ends right after the start byte and the low length byte, behind a stray
        // 0x11; the second read brings the rest from byte 2. The receiver has to skip the stray
        // byte and carry the start and length over to the next read.
        Queue<byte[]> reads = new ArrayDeque<>(Arrays.asList(
                new byte[]{0x11, 0x7E, 126}, Arrays.copyOfRange(frame, 2, 128)));
        Frames frames = new Frames();
        SocketClient client = new SocketClient(frames);
        // Replaces the client's stream. Single-byte reads report end of stream, and bulk reads
        // hand out the queued chunks, then -1.
        client.inputStream = new InputStream() {
            @Override
            public int read() {
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                byte[] chunk = reads.poll();
                if (chunk == null) {
                    return -1;
                }
                System.arraycopy(chunk, 0, b, off, chunk.length);
                return chunk.length;
            }
        };
        // Reception runs on its own thread; the test waits up to 5 seconds for the first frame,
        // then reads it whole.
        new ReceiveThread(client).start();
        assertTrue(frames.came.await(5, TimeUnit.SECONDS));
        byte[] got = new byte[256];
        assertEquals(128, client.readFrame(got));
        assertArrayEquals(frame, Arrays.copyOf(got, 128));
    }

    @Test
    public void aLinkClosedByTheServerIsClosed() throws Exception {
        // A loopback server with a backlog of 1. It accepts the connection and closes it straight
        // away, and the client should then drop its socket to null, which is polled for up to 500
        // × 10 ms.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient(new Frames());
            assertTrue(client.connect2("127.0.0.1", server.getLocalPort()));
            server.accept().close();
            for (int i = 0; i < 500 && client.socket != null; i++) {
                Thread.sleep(10);
            }
            assertNull(client.socket);
        }
    }

    @Test
    public void aFrameMissingItsEndDoesNotStopUsbReception() throws Exception {
        byte[] sync = {0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55};
        // The sync bytes, then 0x04, length 0xFF and 0x7F, padded with zeros to 3011 bytes: a
        // frame start whose end never arrives.
        byte[] lost = Arrays.copyOf(sync, 3011);
        lost[8] = 0x04;
        lost[9] = (byte) 0xFF;
        lost[10] = 0x7F;
        // A complete frame: start 0x04, length 5, then its bytes up to the end byte 0x06, preceded
        // by the 8 sync bytes in `whole`.
        byte[] frame = {0x04, 0x05, 0x00, 1, 2, 3, 7, 8, 0x06};
        byte[] whole = Arrays.copyOf(sync, 17);
        System.arraycopy(frame, 0, whole, 8, 9);
        // Filled from the test thread and drained by whichever thread calls `bulkTransfer`, so it
        // has to be a concurrent queue.
        Queue<byte[]> reads = new ConcurrentLinkedQueue<>();
        UsbDeviceConnection connection = new UsbDeviceConnection(null) {
            @Override
            public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
                byte[] chunk = reads.poll();
                if (chunk == null) {
                    // An empty queue reports 0 bytes rather than an error.
                    return 0;
                }
                System.arraycopy(chunk, 0, buffer, 0, chunk.length);
                return chunk.length;
            }
        };
        Frames frames = new Frames();
        UsbHost usb = new UsbHost(connection, new UsbEndpoint(0x81, 2, 64, 0), null, 1);
        usb.setmListener(frames);
        // The chunks are queued only after the listener is set, so the whole frame cannot be
        // reported before anyone listens. The 3000 zero bytes come between the broken start and
        // the good frame.
        reads.addAll(Arrays.asList(lost, new byte[3000], whole));
        try {
            assertTrue(frames.came.await(5, TimeUnit.SECONDS));
            byte[] got = new byte[64];
            // `recvServer` gives the frame from its 0x04 on, 9 bytes, without the sync bytes.
            assertEquals(9, usb.recvServer(got, 1000));
            assertArrayEquals(frame, Arrays.copyOf(got, 9));
        } finally {
            usb.close();
        }
    }
}
