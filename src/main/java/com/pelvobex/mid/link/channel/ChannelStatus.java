package com.pelvobex.mid.link.channel;

/**
 * A channel that reports its state and can be closed.
 */
public interface ChannelStatus extends Channel {

	boolean isReady();

	boolean isConnected();

	void close();
}
