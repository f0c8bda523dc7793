/*
 * Sends bytes over whichever Channel is attached; both write methods return 0 while detached.
 * writeLength logs the data as hex and returns dataLen only when channel.send reports success,
 * otherwise 0. write returns the channel's own result.
 */
package com.pelvobex.mid.transport;

import android.util.Log;

import com.pelvobex.mid.util.HexUtil;
import com.pelvobex.mid.link.channel.Channel;
import com.pelvobex.mid.protocol.Protocol;
import com.pelvobex.mid.protocol.ProtocolCallback;

public class TransportDevice implements Transport, ProtocolCallback {

	private Channel channel;
	private Protocol protocol = new Protocol(this);
	
	/**
	 * 向设备写数据
	 * @param data 写入的数据
	 * @param dataLen 数据的长度
	 * @return
	 */
	public final int writeLength(byte[] data, int dataLen) {
		if (null == channel) {
			return 0;
		}
		 if(channel != null) {
		        Log.d("", "send:"+HexUtil.toHexString(data, dataLen));
		        if(channel.send(data, dataLen)) {
		        	return dataLen;
		        }
		    }
		    return 0;
	}

	     /**
	      * 将数据写入到通道
	      * @param cmd 要写入的数据
	      * @return
	      */
	      public final int write(byte[] cmd) {
	         if (null == channel) {
	            return 0;
	         }
	         return channel.write(cmd);
	      }

	    @Override
	    public final void attach(Channel channel) {
	        this.channel = channel;
	    }

	    
	    @Override
	    public final void detach() {
	        channel = null;
	    }
	    
	    
}
