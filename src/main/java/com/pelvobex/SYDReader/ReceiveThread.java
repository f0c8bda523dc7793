/*
 * Background reader for a SocketClient. It reads chunks from the owner's input stream and tracks
 * frames that begin with byte 126, followed by a two-byte length with the low byte first. The
 * bytes of an open frame go into the owner's 4096-byte ring buffer BluthBuffer, which readFrame
 * drains. An end byte 127 arriving when the byte count fits the length calls
 * owner.server.OnRecServerData. A header split across reads is parked in owner.head and headlen
 * and finished on the next read.
 */
package com.pelvobex.SYDReader;

import android.os.SystemClock;

import java.io.IOException;

final class ReceiveThread extends Thread
{
	final SocketClient owner;

	ReceiveThread(SocketClient client)
	{
		this.owner = client;
	}

	public final void run()
	{
		// The loop runs until stopped is set again, by reportError or close on the owner.
		this.owner.stopped = false;
		Logger.info("NewSocketClient","socket接收线程启动成功!");
		byte[] buffer = new byte[1600];
		// 当前帧已收到的字节数
		int count = 0;
		// 当前帧的包长
		int frameLen = 0;
		int len = 0;
		while (!this.owner.stopped)
		{
			try
			{
				len = this.owner.inputStream.read(buffer, 0, buffer.length);
				if (len < 0)
				{
					throw new IOException("end of stream");
				}
				if (len > 0)
				{
					Commen.printhax(buffer, len, "",'v');
					System.out.println(""+len);
					// Finishes a header left from the previous read. While headlen plus len is
					// under 3, the bytes are stored and the next read is awaited; otherwise the
					// length is built from the stored and new bytes, and the stored bytes go into
					// the ring buffer first. With head holding 126 and 10 and a chunk starting
					// with 0, frameLen is 10.
					if (this.owner.headlen > 0)
					{
						 if (this.owner.headlen + len < 3) {
						 System.arraycopy(buffer, 0, this.owner.head, this.owner.headlen, len);
						 this.owner.headlen += len;
						 continue;//获取包头不完整重新获取
						 }
						 if (this.owner.headlen == 2) {
						 frameLen = ((buffer[0] & 0xFF) << 8) + (this.owner.head[1] & 0xFF);
						 } else {
						 frameLen = ((buffer[(2 - this.owner.headlen)] & 0xFF) << 8) +
						 (buffer[(1 - this.owner.headlen)] & 0xFF);
						 }
						 for (int k = 0; k < this.owner.headlen; ++k) {
						 // When the ring buffer is full the byte is dropped and logged, so unread
						 // data is not overwritten; read counts the bytes readFrame has not yet
						 // taken.
						 if (this.owner.read < 4096) {
						 this.owner.BluthBuffer[this.owner.writeIndex] = this.owner.head[k];
						 this.owner.writeIndex = ((this.owner.writeIndex + 1) % 4096);
						 ++this.owner.read;
						 } else {
						 Logger.error("NewSocketClient","蓝牙接收缓冲溢出!");
						 }
						 }
						 count = this.owner.headlen;
						 System.out.println("计算出来的包长:" + frameLen);
						 this.owner.headlen = 0;
					
					}
					// A 126 starts a frame only when none is open, so a 126 inside a payload is
					// stored as data.
					for (int m = 0; m < len; ++m)
					{
						if (buffer[m] == 126)
						{
							if (!this.owner.frameStarted)
							{
								if (len > 0){
									// With fewer than 3 bytes left after the 126, the length
									// cannot be read yet. Those bytes go to owner.head, and the
									// scan of this chunk stops; they reach the ring buffer when
									// the header is completed.
									if(len-m < 3){
										System.out.println("接收包长小于3字节而且接收到头");
										this.owner.headlen = 0;
										System.arraycopy(buffer, m, this.owner.head, this.owner.headlen, len-m);
										this.owner.headlen += (len-m);
										this.owner.frameStarted = true;
										break;
									}
							}
								frameLen = ((buffer[(m + 2)] & 0xFF) << 8) + (buffer[(m + 1)] & 0xFF);
								this.owner.frameStarted = true;
								count = 0;
							}
						}
						else if ((buffer[m] == 127) && (this.owner.frameStarted))
						{
							// 包尾：长度吻合时结束当前帧
							int next = count + 1;
							// The 126 counts as the first stored byte, so with frameLen 5 the end
							// byte matches after 126, two length bytes and three more, making a
							// 7-byte frame; a 127 anywhere else stays data.
							if (frameLen + 2 == next)
							{
								this.owner.frameStarted = false;
								if (this.owner.read < 4096)
								{
									this.owner.BluthBuffer[this.owner.writeIndex] = buffer[m];
									this.owner.writeIndex = ((this.owner.writeIndex + 1) % 4096);
									this.owner.read += 1;
								}
								else
								{
									Logger.error("NewSocketClient","蓝牙接收缓冲溢出!");
								}
								System.out.println(""+next);
								this.owner.server.OnRecServerData();
								count = 0;
							}
							
						}
						if (this.owner.frameStarted)
						{
							if (this.owner.read < 4096)
							{
								this.owner.BluthBuffer[this.owner.writeIndex] = buffer[m];
								this.owner.writeIndex = ((this.owner.writeIndex + 1) % 4096);
								this.owner.read += 1;
							}
							else
							{
								Logger.error("NewSocketClient","蓝牙接收缓冲溢出!");
							}
							count += 1;
						}
					}
				}
				SystemClock.sleep(1L);
			}
			catch (Exception e)
			{
				// An exception after stopped was set is taken as a requested shutdown: the flag is
				// reset and the thread ends without reporting. Otherwise the error is reported and
				// the socket closed.
				if (this.owner.stopped)
				{
					this.owner.stopped = false;
					Logger.info("NewSocketClient","");
					return;
				}
				this.owner.reportError("");
				Logger.info("NewSocketClient","服务器接收线程发生异常!");
				try
				{
					this.owner.close();
				}
				catch (IOException ignored)
				{
				}
				return;
			}
		}
	}
}
