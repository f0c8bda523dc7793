package com.pelvobex.SYDReader;

import com.pelvobex.apdu.PduCodec;

/**
 * Turns what the reader found on the card into the first request to the platform server.
 */
public class CardDataParser {

    /**
     * Builds the request (type 0x01) carrying cardData[0..len) for the session in address, into
     * response; returns its length, or 0 when there is no card data.
     */
    public static int parse(int len, byte[] cardData, byte[] response, String address) {
        if (len <= 0) {
            return 0;
        }
        return PduCodec.build((byte) 0x01, cardData, len, SYDReaderHelper.deviceId, address, false, response);
    }
}
