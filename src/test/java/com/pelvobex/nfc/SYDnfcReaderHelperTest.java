/*
 * Drives SYDnfcReaderHelper with a simulated NfcB tag, whose card service is a dynamic proxy, and
 * with a loopback ServerSocket in the place of the platform server. Each relay frame carries an
 * APDU that has been through packmsg and is wrapped by FrameCodec. The frame is handed to sendNfc,
 * and the reply that reaches the socket is parsed with PduCodec to check its sub-command. A card
 * that fails must lead to no reply.
 */
package com.pelvobex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvobex.Protocol.FrameCodec;
import com.pelvobex.apdu.PduCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** Server frames relayed to an NfcB card, and the card's replies as the server gets them. */
@RunWith(RobolectricTestRunner.class)
public class SYDnfcReaderHelperTest {

    /** A helper bound to an NfcB tag whose card answers every command with the given result (90 00 on success). */
    private static SYDnfcReaderHelper helperWithCard(int transceiveResult) {
        // transceive gets the given result and the bytes 90 00. Any other INfcTag call gets true,
        // 0 or null according to its return type, so the Tag sees a service that works.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transceive")) {
                        return new TransceiveResult(transceiveResult, new byte[]{(byte) 0x90, 0x00});
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        // A four-byte ID and NfcB as the only technology; the last argument plugs in the proxy
        // service.
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B}, new Bundle[]{new Bundle()}, 1, 0, service);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SYDnfcReaderHelper helper = new SYDnfcReaderHelper(new Handler(Looper.getMainLooper()), app);
        assertTrue(helper.isNFC(tag));
        // Robolectric's connect() only flags the technology object; the tag is marked as the platform does.
        tag.setConnectedTechnology(TagTechnology.NFC_B);
        return helper;
    }

    /** A relay frame (direction 0x02) carrying a masked APDU for the given sub-command. */
    private static byte[] relayFrame(SYDnfcReaderHelper helper, byte subCmd) {
        byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
        // The APDU goes through packmsg first; its return value is ignored, so only the array as
        // packmsg leaves it is framed.
        helper.packmsg(apdu, apdu.length);
        byte[] frame = new byte[64];
        // buildFrame returns the frame length, which trims the 64-byte buffer to the real frame.
        return Arrays.copyOf(frame, FrameCodec.buildFrame((byte) 0x02, subCmd, apdu, apdu.length, frame));
    }

    /** Reads one platform frame from the server's side of the link and returns its relayed reply frame. */
    private static byte[] replyFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[3];
        in.readFully(head);
        // Bytes 1 and 2 hold a little-endian length, and the whole frame is that length plus 2.
        // For example, 0x10, 0x00 gives 16 + 2 = 18 bytes, 3 of which are already read.
        byte[] frame = Arrays.copyOf(head, (head[1] & 0xFF) + ((head[2] & 0xFF) << 8) + 2);
        in.readFully(frame, 3, frame.length - 3);
        // The relayed card reply is the value under TLV tag 0301.
        return PduCodec.parseResponse(frame).getTlv().get("0301");
    }

    @Test
    public void resetAndSleepRepliesCarryTheirOwnSubCommand() throws Exception {
        SYDnfcReaderHelper helper = helperWithCard(TransceiveResult.RESULT_SUCCESS);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The timeout makes a missing connection fail the test instead of hanging in accept.
            server.setSoTimeout(5000);
            helper.setTheServer("127.0.0.1", server.getLocalPort());
            assertTrue(helper.connect_server());
            try (Socket link = server.accept()) {
                link.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(link.getInputStream());
                // Both sub-commands go over one link, so a reply that repeats a fixed or earlier
                // sub-command fails on the second round.
                for (byte subCmd : new byte[]{0x07, 0x06}) {
                    byte[] frame = relayFrame(helper, subCmd);
                    assertTrue(helper.sendNfc(frame, 0, frame.length));
                    byte[] reply = replyFrame(in);
                    // Byte 1 of the reply must be 0x01 and byte 2 the sub-command of the frame
                    // just sent.
                    assertEquals(0x01, reply[1]);
                    assertEquals(subCmd, reply[2]);
                }
            }
        } finally {
            // Closing in finally releases the helper even when an assertion fails.
            helper.close();
        }
    }

    @Test
    public void anAuthCommandTheCardFailsSendsNoReply() {
        SYDnfcReaderHelper helper = helperWithCard(TransceiveResult.RESULT_TAGLOST);
        byte[] frame = relayFrame(helper, (byte) 0x01);
        // Every transceive fails with RESULT_TAGLOST, so sendNfc must return false; no server is
        // connected here, so any attempt to send would show up as an error.
        assertFalse(helper.sendNfc(frame, 0, frame.length));
    }
}
