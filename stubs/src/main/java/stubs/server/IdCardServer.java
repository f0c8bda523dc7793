/*
 * Stand-in for the ID-card platform server, which can't be had here. It listens on 127.0.0.1 at
 * the given port and speaks the frames the plug-in exchanges with the platform: 0x7E, length (2
 * bytes, low first, counting from the length to the CRC), type, status, units (tag 2 bytes, length
 * 2 bytes low first, value), CRC-16/XMODEM of the bytes from the length on, 0x7F. When the phone
 * relays that the lock's reader found a card (a request of type 0x01 whose unit 0301 holds the
 * reader's answer), it hands over the record of a made-up card from a JSON file (stubs/idcard.json)
 * as a reader frame 04 01 in unit 0102, with result 0 in unit 0201 and a session in unit 0003.
 */
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import stubs.lock.HodLockStandIn;

public final class IdCardServer {
    private final ServerSocket socket;
    private final File cardFile;

    /** Listens on 127.0.0.1 at port (0: any free port), serving the card that cardFile holds. */
    public IdCardServer(int port, File cardFile) throws IOException {
        this.cardFile = cardFile;
        socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket phone = socket.accept();
                    Thread t = new Thread(() -> serve(phone), "idcard-server-link");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "idcard-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket phone) {
        try (Socket s = phone) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                if (in.readUnsignedByte() != 0x7E) {
                    continue;
                }
                int lo = in.readUnsignedByte();
                int length = lo | in.readUnsignedByte() << 8;
                byte[] frame = new byte[length + 2];
                frame[0] = 0x7E;
                frame[1] = (byte) lo;
                frame[2] = (byte) (length >> 8);
                in.readFully(frame, 3, length - 1);
                out.write(answer(frame));
                out.flush();
            }
        } catch (IOException | JSONException e) {
            // the phone closed the link
        }
    }

    /** The answer to one request frame. */
    byte[] answer(byte[] frame) throws IOException, JSONException {
        int total = frame.length;
        int crc = HodLockStandIn.crc16(frame, 1, total - 4);
        Map<Integer, byte[]> units = new LinkedHashMap<>();
        if (frame[total - 1] != 0x7F || (frame[total - 3] & 0xff) != (crc & 0xff) || (frame[total - 2] & 0xff) != (crc >> 8)) {
            units.put(0x0201, failure("报文校验错误"));
            return frame((byte) 0x11, (byte) 0x00, units);
        }
        Map<Integer, byte[]> request = units(frame, 5, total - 3);
        byte[] found = request.get(0x0301);
        byte[] session = request.get(0x0003);
        units.put(0x0003, session == null || session.length == 0
                ? UUID.randomUUID().toString().replace("-", "").substring(0, 16).getBytes(StandardCharsets.US_ASCII) : session);
        if (frame[3] != 0x01 || found == null || found.length == 0) {
            units.put(0x0201, failure("无效的请求"));
            return frame((byte) (0x10 | frame[3]), (byte) 0x00, units);
        }
        units.put(0x0201, new byte[4]);
        units.put(0x0102, HodLockStandIn.readerFrame((byte) 0x04, (byte) 0x01, record()));
        return frame((byte) 0x11, (byte) 0x01, units);
    }

    /** Status 0, text and photo lengths, 256 bytes of UTF-16LE text fields, the 1024-byte photo. */
    private byte[] record() throws IOException, JSONException {
        JSONObject card = new JSONObject(new String(Files.readAllBytes(cardFile.toPath()), StandardCharsets.UTF_8));
        byte[] r = new byte[1 + 4 + 256 + 1024];
        r[2] = 1;   // 256 bytes of text
        r[4] = 4;   // 1024 bytes of photo
        int at = 5;
        String[] fields = {"name", "sex", "ethnicCode", "birth", "address", "cardNo", "authority", "validFrom", "validTo"};
        int[] sizes = {30, 2, 4, 16, 70, 36, 30, 16, 16};
        for (int i = 0; i < fields.length; i++) {
            byte[] text = card.getString(fields[i]).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(text, 0, r, at, Math.min(text.length, sizes[i]));
            at += sizes[i];
        }
        byte[] photo = Base64.getDecoder().decode(card.getString("photo"));
        System.arraycopy(photo, 0, r, 1 + 4 + 256, Math.min(photo.length, 1024));
        return r;
    }

    private static byte[] failure(String message) {
        byte[] text = message.getBytes(java.nio.charset.Charset.forName("GBK"));
        byte[] v = new byte[5 + text.length];
        v[0] = 1;
        v[4] = (byte) text.length;
        System.arraycopy(text, 0, v, 5, text.length);
        return v;
    }

    private static Map<Integer, byte[]> units(byte[] f, int from, int to) {
        Map<Integer, byte[]> units = new LinkedHashMap<>();
        while (from + 4 <= to) {
            int tag = (f[from] & 0xff) << 8 | (f[from + 1] & 0xff);
            int len = (f[from + 2] & 0xff) | (f[from + 3] & 0xff) << 8;
            byte[] v = new byte[len];
            System.arraycopy(f, from + 4, v, 0, len);
            units.put(tag, v);
            from += 4 + len;
        }
        return units;
    }

    private static byte[] frame(byte type, byte status, Map<Integer, byte[]> units) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x7E);
        b.write(0);
        b.write(0);
        b.write(type);
        b.write(status);
        for (Map.Entry<Integer, byte[]> u : units.entrySet()) {
            b.write(u.getKey() >> 8);
            b.write(u.getKey());
            b.write(u.getValue().length);
            b.write(u.getValue().length >> 8);
            b.write(u.getValue(), 0, u.getValue().length);
        }
        b.write(0);
        b.write(0);
        b.write(0x7F);
        byte[] f = b.toByteArray();
        f[1] = (byte) (f.length - 2);
        f[2] = (byte) ((f.length - 2) >> 8);
        int crc = HodLockStandIn.crc16(f, 1, f.length - 4);
        f[f.length - 3] = (byte) crc;
        f[f.length - 2] = (byte) (crc >> 8);
        return f;
    }
}
