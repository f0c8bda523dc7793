package com.pelvobex.mid.transport;

import com.pelvobex.mid.link.channel.Channel;

/**
 * Transport layer over a channel: attached to one channel at a time.
 */
public interface Transport {

	void attach(Channel channel);

	void detach();
}
