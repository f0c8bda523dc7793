package com.pelvobex.nfc;

/**
 * Runs a card read off the calling thread, since readCardWithIntent blocks until it ends.
 */
final class ProtocolStartTask extends Thread {
    final SYDnfcReaderHelper helper;

    ProtocolStartTask(SYDnfcReaderHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        helper.readCardWithIntent(null);
    }
}
