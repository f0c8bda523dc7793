package com.pelvobex.nfc;

import com.pelvobex.SYDReader.CardDataParser;
import com.pelvobex.SYDReader.Logger;
import com.pelvobex.apdu.PduCodec;

/**
 * Sends the reply frame that sendNfc left in recvBuffer (sendResult bytes) to the server.
 * Layout: 0x7E, command, sub-command, 2-byte little-endian data length, data, CRC, 0x7F.
 */
final class NfcSendTask implements Runnable {
    final SYDnfcReaderHelper helper;

    NfcSendTask(SYDnfcReaderHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        try {
            byte[] frame = helper.recvBuffer;
            int len = helper.sendResult;
            if (len < 8) {
                return;
            }
            if (frame[1] == 0x06) {
                // Local read reply: data byte 0 is the status, the card data follows it.
                if (frame[5] != 0) {
                    helper.err_tip(-4, true);
                    return;
                }
                int cardLen = len - 9;
                byte[] cardData = new byte[2048];
                System.arraycopy(frame, 6, cardData, 0, cardLen);
                byte[] response = new byte[4096];
                helper.lastCardId = "";
                int k = CardDataParser.parse(cardLen, cardData, response, helper.lastCardId);
                if (k < 8) {
                    helper.err_tip(-7, true);
                    return;
                }
                helper.socketClient.send(response, 0, k);
            } else if (frame[1] == 0x01) {
                // Card reply to a relayed command.
                byte[] request = new byte[4096];
                int l = PduCodec.buildRequest(frame, len, SYDnfcReaderHelper.deviceId, request, helper.lastCardId, false);
                helper.socketClient.send(request, 0, l);
            }
        } catch (Exception e) {
            Logger.error("nfcpro", "send to server failed");
            helper.err_tip(-11, true);
            e.printStackTrace();
        }
    }
}
