package com.pelvobex.SYDReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TLV units of a platform frame, by tag. A tag is written as 4 hex digits ("0201" is the
 * bytes 0x02, 0x01); each unit is tag (2 bytes), length (2 bytes, low first), value.
 */
public final class TlvResponse {
    private final Map<String, byte[]> units = new LinkedHashMap<>();

    /**
     * Reads the units in buf[from..to); a unit running past to throws IllegalArgumentException.
     */
    public TlvResponse(byte[] buf, int from, int to) {
        int pos = from;
        while (pos < to) {
            if (pos + 4 > to) {
                throw new IllegalArgumentException("TLV header cut short");
            }
            String tag = String.format("%02X%02X", buf[pos] & 0xFF, buf[pos + 1] & 0xFF);
            int len = (buf[pos + 2] & 0xFF) | ((buf[pos + 3] & 0xFF) << 8);
            pos += 4;
            if (pos + len > to) {
                throw new IllegalArgumentException("TLV value cut short");
            }
            byte[] value = new byte[len];
            System.arraycopy(buf, pos, value, 0, len);
            units.put(tag, value);
            pos += len;
        }
    }

    public boolean has(String tag) {
        return units.containsKey(tag.toUpperCase());
    }

    /**
     * The value of tag, or null when the frame has no such unit.
     */
    public byte[] get(String tag) {
        return units.get(tag.toUpperCase());
    }
}
