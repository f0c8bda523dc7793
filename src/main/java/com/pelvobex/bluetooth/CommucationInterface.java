package com.pelvobex.bluetooth;

/**
 * Link that ProFinal exchanges its requests and replies over.
 */
public interface CommucationInterface {

    /**
     * Sends len bytes of buf from offset; true when they were sent.
     */
    boolean send(byte[] buf, int offset, int len);

    /**
     * Waits up to timeout milliseconds for one reply frame, copies it into buf and returns its
     * length, or 0 when none came.
     */
    int recvMispos(byte[] buf, int timeout);
}
