package com.pelvobex.SYDReader;

/**
 * A frame from the platform server, as PduCodec.parseResponse reads it: its type and status as
 * two hex digits each ("11", "00"), its session string and its TLV units.
 */
public final class ResponseFrame {
    private final String type;
    private final String status;
    private final String data;
    private final TlvResponse tlv;

    public ResponseFrame(String type, String status, String data, TlvResponse tlv) {
        this.type = type;
        this.status = status;
        this.data = data;
        this.tlv = tlv;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The session the server named (unit "0003"), "" when it named none.
     */
    public String getData() {
        return data;
    }

    public TlvResponse getTlv() {
        return tlv;
    }
}
