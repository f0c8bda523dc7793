package com.pelvobex.mid.protocol;

/**
 * Protocol layer bound to the callback that owns it.
 */
public class Protocol {

	private final ProtocolCallback callback;

	public Protocol(ProtocolCallback callback) {
		this.callback = callback;
	}
}
