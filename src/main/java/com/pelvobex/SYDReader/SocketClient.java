/*
 * TCP client whose receiving is shared between a background ReceiveThread and readFrame. The
 * thread writes frame bytes into the ring buffer BluthBuffer, moving writeIndex and raising read,
 * and readFrame takes bytes out through readIndex, lowering read. connect2 opens the socket,
 * replaces the streams, resets the ring indexes and starts the thread. send writes through
 * dataOutput. close and reportError set stopped, which ends the thread's loop. The server listener
 * gets OnRecServerData when the thread completes a frame.
 */
package com.pelvobex.SYDReader;

import android.os.Handler;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SocketClient
{
	public Socket socket = null;
	boolean stopped = false;
	/**
	 * Its 4096 size must match the % 4096 wraps and the read < 4096 checks in ReceiveThread and
	 * readFrame.
	 */
	byte BluthBuffer[] = new byte[4096];
	/**
	 * Header bytes of a frame split across reads; headlen is how many are held, 0 when none.
	 */
	byte head[] = new byte[5];
	int headlen = 0;
	int writeIndex;
	private int readIndex;
	int read;
	private OutputStream outputStream;
	InputStream inputStream;
	private DataOutputStream dataOutput;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	CommandListener server;
	private Handler mHandler = null;
	/**
	 * True from a frame's 126 until its matching end byte, and set only by ReceiveThread.
	 */
	boolean frameStarted = false;

	public SocketClient(CommandListener S)
	{
		this.server = S;
	}

	/**
	 * Setting stopped ends ReceiveThread's loop after its current read; the socket is not closed
	 * here.
	 */
	void reportError(String e)
	{
		System.out.println("" + e);
		this.stopped = true;
	}

	/**
	 * Takes bytes from the ring buffer for up to 6000 ms, skipping until a 126, then storing it
	 * and the bytes after it in frame. Bytes 2 and 3 give the length k, low byte first, and the
	 * frame is returned once k + 2 bytes are held. Returns that count, or 0 on timeout. For 126,
	 * 4, 0, a, b, 127, k is 4 and the result is 6.
	 */
	public final int readFrame(byte[] frame)
	{
		int j = 0;
		int i = 0;
		int k = 0;
		
		long timeout = SystemClock.uptimeMillis() + 6000;
		byte[] temp = new byte[1];
		//总接包时长 
		while (timeout >= SystemClock.uptimeMillis())
		{
			boolean hasData = false;
			if (this.read != 0)// 如果read不为0说明接包线程所接收到的包还未处理
			{
				temp[0] = this.BluthBuffer[(this.readIndex++)];// 取出一个字节
				this.readIndex = (this.readIndex % 4096);//循环读取
				this.read -= 1;// 自减
				hasData = true;
			}
			if (hasData)//如果有数据则往下处理，否则500毫秒后再继续读
			{
				if (i == 0)//判断是否是包头
				{
					if (temp[0] == 126)//如果是则把包头记录到数组里
					{
						Logger.debug("NewSocketClient","");
						frame[j] = (temp[0]);
						j++;
						i = 1;
					}
				}
				else// 循环读取： 
				{
					if (j >= frame.length)// 帧超出缓冲区长度，丢弃并重新找包头
					{
						j = 0;
						i = 0;
						k = 0;
						continue;
					}
					frame[j] = (temp[0]);//记录当前字节
					j++;
					switch (j)
					{
						case 2://如果指针为2时则记录低8位长度
							k += (temp[0] & 0xFF);
							break;
						case 3://如果指令已经为3时则记录高八位长度
							int yiweiByte = (temp[0] & 0xFF) << 8;
							k += yiweiByte;
							break;
						default:// 长度判断
							if ((k > 0) && (k + 2 == j))
							{
								return j;
							}
							break;
					}
					continue;// 读下一个字节，如果读不到就只能通过超时来退出了
				}
			}
			else
			{
				SystemClock.sleep(500);
			}
		}
		Logger.info("","");
		return 0;
	}

	/**
	 * stopped is set only for a connected socket, but socket is cleared either way, so a later
	 * send reports an error.
	 */
	public final void close() throws IOException
	{
		if ((this.socket != null) && (this.socket.isConnected()))
		{
			Logger.info("NewSocketClient","close");
			this.socket.close();
			this.stopped = true;
		}
		this.socket = null;
	}

	public final void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}

	/**
	 * When the socket or stream is missing, or the write fails, the data is dropped and
	 * reportError sets stopped; nothing is thrown.
	 */
	public final void send(byte[] data, int offset, int length)
	{
		if ((this.socket == null) || (this.dataOutput == null))
		{
			if (this.socket == null)
			{
				Logger.error("socket_send","发送的链接出现问题！m_socket=null");
				reportError("发送的链接出现问题！m_socket=null");
				return;
			}
			Logger.error("socket_send","发送的链接出现问题！m_socket.getOutputStream()=null");
			reportError("发送的链接出现问题！m_socket.getOutputStream()=null");
			return;
		}
		Commen.printhax(data, length, "", 'v');
		System.out.println("");
		try
		{
			this.dataOutput.write(data, offset, length);
			this.dataOutput.flush();
		}
		catch (Exception e)
		{
			reportError("");
			e.printStackTrace();
		}
	}

	/**
	 * Returns true at once if a connected socket exists, without starting another ReceiveThread.
	 * Otherwise it connects with a 5-second timeout, sets options, closes streams left from an
	 * earlier socket, opens new ones, resets the ring indexes and starts a new ReceiveThread. Any
	 * failure leaves socket null, calls reportError and returns false.
	 */
	public final boolean connect2(String host, int port)
	{
		try
		{
			Logger.info("socket_reconn",host + "," + port);
			if ((this.socket != null) && (this.socket.isConnected())) { return true; }
			InetSocketAddress address = new InetSocketAddress(host, port);
			this.socket = new Socket();
			this.socket.connect(address, 5000);
		}
		catch (Exception e)
		{
			this.socket = null;
			reportError("");
			return false;
		}
		try
		{
			this.socket.setTcpNoDelay(true);
			// With linger on and a timeout of 0, close drops unsent data and resets the connection
			// instead of waiting.
			this.socket.setSoLinger(true, 0);
			this.socket.setKeepAlive(true);
			this.socket.setTrafficClass(20);
			if (this.inputStream != null)
			{
				this.inputStream.close();
				this.inputStream = null;
			}
			if (this.outputStream != null)
			{
				this.outputStream.close();
				this.outputStream = null;
			}
			if (this.dataOutput != null)
			{
				this.dataOutput.close();
				this.dataOutput = null;
			}
			this.inputStream = this.socket.getInputStream();
			this.outputStream = this.socket.getOutputStream();
			this.dataOutput = new DataOutputStream(this.outputStream);
			// The indexes are zeroed before the new thread starts, so readFrame sees no bytes left
			// from an earlier connection.
			this.lock.writeLock().lock();
			this.writeIndex = 0;
			this.readIndex = 0;
			this.read = 0;
			this.lock.writeLock().unlock();
			new ReceiveThread(this).start();
			return true;
		}
		catch (Exception e)
		{
			try
			{
				Logger.info("NewSocketClient","close EX");
				this.socket.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			this.socket = null;
		}
		reportError("Socket启动接收线程失败");
		return false;
	}
}
