package com.pelvobex.mid.protocol;

/**
 * Receiver of a Protocol.
 */
public interface ProtocolCallback {
}
