/*
 * Checks resumable downloads by FileDownloadUtil.downloadFileWithBreakPoint against a local
 * HttpServer with a 16-byte body. The server either honours a Range offset with 206 or ignores it
 * and answers 200. One case resumes with no local file; the other has a partial file while the
 * server sends everything. Both must end with the file equal to BODY.
 */
package com.pelvobex.tools.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadUtilTest {

    private static final byte[] BODY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    /** Serves BODY, from the asked offset with 206 when honourRange, else all of it with 200. */
    private String serve(boolean honourRange) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the digits of the Range header are kept, so "bytes=4-" gives offset 4; with no
            // header, or when ranges are ignored, the offset is 0.
            int from = honourRange && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // An offset above 0 gets 206 and the rest of the body, otherwise 200 and all of it;
            // for example, offset 4 sends 206 with 12 bytes.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aResumeWithoutTheLocalFileFetchesTheWholeFile() throws Exception {
        File file = new File(folder.getRoot(), "f.bin");
        // No file exists yet, so even a server that honours offsets must end up sending the body
        // from 0.
        assertTrue(new FileDownloadUtil().downloadFileWithBreakPoint(serve(true), file.getPath(), 5000, 5000, 4));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileSavesItWhole() throws Exception {
        File file = folder.newFile("f.bin");
        // Writes the first 4 bytes of BODY followed by 12 zeros, a 16-byte file that matches BODY
        // only at the start.
        Files.write(file.toPath(), Arrays.copyOf(Arrays.copyOf(BODY, 4), BODY.length));
        // The server ignores Range and sends all 16 bytes with 200. The file must hold exactly
        // BODY, neither appended after the 4 kept bytes nor keeping the zeros.
        assertTrue(new FileDownloadUtil().downloadFileWithBreakPoint(serve(false), file.getPath(), 5000, 5000, 4));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }
}
