/*
 * Reads one platform frame from the socket, checks it, and acts on the card command inside it. The
 * frame is copied into an array of exactly its length before parsing, because parseResponse takes
 * the array length as the frame length. A valid frame must carry unit 0201 whose first four bytes
 * give 0. The command is taken from unit 0102, else 0101, and its byte 1 chooses between relaying
 * to the card (0x02) and finishing the read (0x04). Each failure ends the read through err_tip
 * with its own code, and any exception becomes -6.
 */
package com.pelvobex.nfc;

import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.IdCardInfo;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.SYDReader.Logger;
import com.pelvobex.SYDReader.ResponseFrame;
import com.pelvobex.SYDReader.TlvResponse;
import com.pelvobex.apdu.PduCodec;

/**
 * Handles one server frame: a command (0x02) is relayed to the card through sendNfc, a result
 * (0x04) ends the read with the card's data.
 */
final class ServerReceiveTask implements Runnable {
    final SYDnfcReaderHelper helper;

    ServerReceiveTask(SYDnfcReaderHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        try {
            byte[] bfv = new byte[4096];
            int length = helper.socketClient.readFrame(bfv);
            byte[] buf = new byte[length];
            System.arraycopy(bfv, 0, buf, 0, length);
            ResponseFrame frame = PduCodec.parseResponse(buf);
            TlvResponse recvTlvs = frame.getTlv();
            if (!recvTlvs.has("0201")) {
                Logger.warn("0201(0)", "缺少必要的回应单元");
                helper.err_tip(-7, true);
                return;
            }
            byte[] content2 = recvTlvs.get("0201");
            // Only the first four bytes of 0201 are read; a unit shorter than that throws, and the
            // catch then reports -6 rather than -12.
            if (Commen.bytes2int(new byte[]{content2[0], content2[1], content2[2], content2[3]}) != 0x00) {
                helper.err_tip(-12, true);
                return;
            }
            // Status 00 with type 11 is accepted with no action and no error.
            if (frame.getStatus().equals("00") && frame.getType().equals("11")) {
                return;
            }
            // Kept so that NfcSendTask sends it as the session of the next request to the server.
            helper.lastCardId = frame.getData();
            byte[] content;
            if (recvTlvs.has("0102")) {
                content = recvTlvs.get("0102");
            } else if (recvTlvs.has("0101")) {
                content = recvTlvs.get("0101");
            } else {
                helper.err_tip(-5, true);
                return;
            }
            // Bytes 1 and 5 are read below, so a shorter command is dropped without an error.
            if (content.length < 8) {
                return;
            }
            if (content[1] == 0x02) {
                if (!helper.sendNfc(content, 0, content.length)) {
                    helper.err_tip(-6, true);
                }
            } else if (content[1] == 0x04) {
                // Byte 5 is the first data byte, after the marker, command, sub-command and two
                // length bytes; any non-zero value ends the read with -6.
                if (content[5] != 0x00) {
                    helper.err_tip(-6, true);
                    return;
                }
                IdCardInfo card = IdCardInfo.parseCardWithHeader(content);
                IdentityCardZ identityCard = new IdentityCardZ();
                identityCard.certtype = card.cardKind;
                if (card.cardKind == 1) {
                    identityCard.englishname = card.englishName;
                    identityCard.certorg = card.signOrg;
                    identityCard.certver = card.certVersion;
                    identityCard.nation = card.nationalityCode;
                } else {
                    identityCard.address = card.address;
                    identityCard.authority = card.issuingOffice;
                    identityCard.ethnicity = card.ethnic;
                    if (card.cardKind == 2) {
                        identityCard.passNum = card.passNumber;
                        identityCard.visaNum = card.signCount;
                    }
                }
                // Exactly 1024 bytes are copied; if photo or avatar is shorter, the copy throws
                // and the read ends with -6.
                System.arraycopy(card.photo, 0, identityCard.avatar, 0, 1024);
                identityCard.birth = card.birthDate;
                identityCard.cardNo = card.idNumber;
                identityCard.name = card.name;
                identityCard.period = card.validPeriod;
                identityCard.sex = card.gender;
                helper.setIdentityCard(identityCard);
                helper.idCardAllInfo = card.recordData;
                // The result is stored and readStatus is set before the handler gets message 0,
                // and close runs last, after that message is queued.
                helper.readStatus = 1;
                helper.handler.obtainMessage(0, identityCard).sendToTarget();
                helper.close();
            }
        } catch (Exception e) {
            Logger.error("nfcpro", "server frame failed");
            helper.err_tip(-6, true);
            e.printStackTrace();
        }
    }
}
