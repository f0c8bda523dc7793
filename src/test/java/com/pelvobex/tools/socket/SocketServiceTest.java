/*
 * Runs SocketService under Robolectric against a loopback ServerSocket. After the server
 * half-closes the first link, sendData must open a second connection and deliver its bytes there,
 * and the first socket must be closed by the client.
 */
package com.pelvobex.tools.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    @Test
    public void aReconnectAfterTheServerDroppedTheLinkClosesTheOldSocket() throws Exception {
        ServiceController<SocketService> controller = Robolectric.buildService(SocketService.class).create();
        SocketService service = controller.get();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            assertTrue(service.connectServer("127.0.0.1", server.getLocalPort()));
            Socket first = server.accept();
            first.shutdownOutput();   // the client reads the end of the stream: the link dropped
            // The pause gives the service time to read end of stream before the send; the test
            // relies on that timing.
            Thread.sleep(300);

            assertTrue(service.sendData(new byte[] {0x7e, 0x7f}, 2));
            Socket second = server.accept();
            assertEquals(0x7e, second.getInputStream().read());
            first.setSoTimeout(3000);
            // The old socket must show end of stream or a reset within 3 seconds. A timeout is not
            // mapped to -1, so it fails the test.
            assertEquals(-1, readOrEnd(first));
            second.close();
            first.close();
        } finally {
            controller.destroy();
        }
    }

    /** The next byte, or -1 when the client closed or reset the link. */
    private static int readOrEnd(Socket socket) throws Exception {
        try {
            return socket.getInputStream().read();
        } catch (java.net.SocketException e) {
            return -1;
        }
    }
}
