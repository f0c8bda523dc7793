/*
 * Keeps one TCP client link as an Android bound service and splits the incoming bytes into packets
 * that start with 0x7e and end with 0x7f. A receive thread per link copies socket bytes into the
 * rx ring and releases m_dataCome. A long-lived processing thread then frames whole packets into
 * the cmd ring and releases m_dataReady once per packet. Callers bind, call connectServer, then
 * pair sendData with readData. sendData reconnects to the remembered address when the link is not
 * up, and clears pending data so readData sees only later replies.
 */
package com.pelvobex.tools.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelvobex.tools.util.CommenUtil;
import com.pelvobex.tools.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SocketService extends Service
{
	private final String TAG =SocketService.class.getSimpleName();
	
	/**
	 * Remembered by connectServer so sendData can reconnect to the same target without the caller
	 * passing it again.
	 */
	private String mStrServerIP;
	private int mServerPort;
	private Socket mClientSocket;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	
	private byte[] rxbuf;
	private byte[] auxbuf;
	private byte[] cmdbuf;
	/**
	 * Ring indices: inidx is the next write slot, outidx the next read slot, cnt the unread count;
	 * short is enough because both rings hold 4096 bytes.
	 */
	private short rxbuf_inidx;
	private short rxbuf_outidx;
	private short auxbuf_pos;
	private short cmdbuf_inidx;
	private short cmdbuf_outidx;
	private short rxbuf_cnt;
	private short cmdbuf_cnt;
	/**
	 * Set to 1 once a 0x7e start byte has been taken and auxbuf holds a packet in progress; kept
	 * across rxbuf_proc calls so a packet split over several socket reads is still completed.
	 */
	private byte auxbuf_cmdhead;
	
	private ReadWriteLock rxbuf_lock;
	private ReadWriteLock cmdbuf_lock;
	/**
	 * m_dataCome gets one permit per received chunk; m_dataReady gets one permit per complete
	 * packet placed in cmdbuf.
	 */
	private Semaphore m_dataCome;
	private Semaphore m_dataReady;
	private byte m_rxExit;
	private byte m_procExit;
	private byte m_readDataExit;
	/**
	 * 0x00 means no link, 0x01 connected, 0x02 lost while the socket and streams are still held.
	 */
	private byte mConnectStatus;
	private ExecutorService m_threadPool;
	
	private final short CMCOM_RXBUF_SIZE = 4096;
	private final short CMCOM_AUXBUF_SIZE = 2048;
	private final short CMCOM_CMDBUF_SIZE = 4096;
	

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		LogUtil.i(TAG, "creating service...");
		
		combufInit();
		
		Thread procThread = new Thread() {
			@Override
			public void run()
			{
				LogUtil.v(TAG, "proc thread running...");
				while (true) {
					try {
						
						// One wake-up drains every byte present, so later permits for chunks
						// already handled lead to a pass that finds the ring empty.
						m_dataCome.acquire();
						// onDestroy sets this flag before releasing a permit, so the woken thread
						// leaves instead of processing.
						if (m_procExit == 1) {
							m_procExit = 0;
							break;
						}
						
						rxbuf_proc();
						
					} catch (Exception e)  {
						e.printStackTrace();
					}
				}
			
				LogUtil.i(TAG, "proc thread exit...");
			}
		};
		
		// The cached pool runs this thread and the receive thread that each connectServer starts.
		m_threadPool = Executors.newCachedThreadPool();
		m_threadPool.execute(procThread);		
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		
		LogUtil.i(TAG, "start service ok...");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		LogUtil.i(TAG, "SocketService: destroying service...");
		
		try  {
			
			if (mConnectStatus != 0x00) {
				// Closing the input stream makes the blocked read throw; m_rxExit marks that
				// exception as a requested exit.
				m_rxExit = 1;
				mInputStream.close();
				mOutputStream.close();
				mClientSocket.close();
			}
			
			m_procExit = 1;
			m_dataCome.release();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Gives the threads a moment to leave their loops; shutdown only stops new tasks and
			// does not interrupt running ones.
			Thread.sleep(300);
			m_threadPool.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		LogUtil.i(TAG, "binding service...");
		return new SocketBinder();
	}

	@Override
	public void onRebind(Intent intent)
	{
		LogUtil.i("rebinding service...");
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		LogUtil.i(TAG, "unbinding service...");
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}
	
	public class SocketBinder extends Binder
	{
		public SocketService getService()
		{
			return SocketService.this;
		}
	}

	private void combufInit()
	{
		auxbuf_cmdhead = 0;
		
		rxbuf = new byte[CMCOM_RXBUF_SIZE];
		auxbuf = new byte[CMCOM_AUXBUF_SIZE];
		cmdbuf = new byte[CMCOM_CMDBUF_SIZE];
		
		rxbuf_lock = new ReentrantReadWriteLock();
		cmdbuf_lock = new ReentrantReadWriteLock();
		
		m_dataCome = new Semaphore(0);
		m_dataReady = new Semaphore(0);
	}
	
	private void rxbuf_putchar(byte ch)
	{
		rxbuf_lock.writeLock().lock();
		
		short cnt = rxbuf_cnt;
		// When 4096 bytes are unread, each new byte is dropped until the processing thread drains
		// some.
		if (cnt >= CMCOM_RXBUF_SIZE) {
			LogUtil.e(TAG, "rxbuf overflow, ignore input data!");
			rxbuf_lock.writeLock().unlock();
			return;
		}
		
		rxbuf[rxbuf_inidx++] = ch;
		// Wraps the index, e.g. a write at slot 4095 leaves inidx at 4096, which becomes 0.
		rxbuf_inidx %= CMCOM_RXBUF_SIZE;
		rxbuf_cnt = ++cnt;
		
		rxbuf_lock.writeLock().unlock();
	}
	
	private boolean rxbuf_getchar(byte[] pbyte)
	{
		rxbuf_lock.readLock().lock();
		
		short cnt = rxbuf_cnt;
		// On an empty ring it returns false and leaves pbyte unchanged.
		if (cnt == 0) { 
			rxbuf_lock.readLock().unlock();
			return false;
		}
		
		pbyte[0] = rxbuf[rxbuf_outidx++];
		rxbuf_outidx %= CMCOM_RXBUF_SIZE;
		
		rxbuf_cnt = --cnt;
		rxbuf_lock.readLock().unlock();
		return true;
	}

	private void rxbuf_clr()
	{
		rxbuf_lock.writeLock().lock();
		rxbuf_inidx = 0;
		rxbuf_outidx = 0;
		rxbuf_cnt = 0;
		rxbuf_lock.writeLock().unlock();
	}
	
	private void cmdbuf_putchar(byte ch)
	{
		cmdbuf_lock.writeLock().lock();
	
		short cnt = cmdbuf_cnt;
		if (cnt >= CMCOM_CMDBUF_SIZE) {
			LogUtil.i(TAG, "cmdbuf overflow, ignore input data!");
			cmdbuf_lock.writeLock().unlock();
			return;
		}
	
		cmdbuf[cmdbuf_inidx++] = ch;
		cmdbuf_inidx %= CMCOM_CMDBUF_SIZE;
		cmdbuf_cnt = ++cnt;
	
		cmdbuf_lock.writeLock().unlock();
	}
	
	private boolean cmdbuf_getchar(byte[] pbyte)
	{
		cmdbuf_lock.readLock().lock();
	
		short cnt = cmdbuf_cnt;
		if (cnt == 0) { 
			cmdbuf_lock.readLock().unlock();
			return false;
		}
	
		pbyte[0] = cmdbuf[cmdbuf_outidx++];
		cmdbuf_outidx %= CMCOM_CMDBUF_SIZE;
		cmdbuf_cnt = --cnt;
		
		cmdbuf_lock.readLock().unlock();
		return true;
	}

	private void cmdbuf_clr()
	{
		cmdbuf_lock.writeLock().lock();
		cmdbuf_inidx = 0;
		cmdbuf_outidx = 0;
		cmdbuf_cnt = 0;
		cmdbuf_lock.writeLock().unlock();
	}
	
	private void rxbuf_proc()
	{
		byte[] ch = new byte[1];

		while (rxbuf_getchar(ch)) {
			
			// Bytes before the first 0x7e are discarded, e.g. 01 7e 10 7f yields the 3-byte packet
			// 7e 10 7f.
			if (auxbuf_cmdhead == 0) {
				if (ch[0] == (byte)0x7e) {
					auxbuf_pos = 0;
					auxbuf_cmdhead = 1;
					auxbuf[auxbuf_pos++] = ch[0];
				}
			} else {
				auxbuf[auxbuf_pos++] = ch[0];
				
				if (ch[0] == (byte)0x7f) {
					LogUtil.i(TAG, "recv full packet ok, len="+ auxbuf_pos);
					for (short i = 0; i < auxbuf_pos; i++) {
						cmdbuf_putchar(auxbuf[i]);
					}
					m_dataReady.release(1);
					auxbuf_pos = 0;
					auxbuf_cmdhead = 0;
				} else if (ch[0] == (byte)0x7e) {
					// A second start byte inside a packet drops the partial packet and restarts
					// from this byte.
					auxbuf_pos = 0;
					auxbuf[auxbuf_pos++] = ch[0];
					LogUtil.i(TAG, "new 0x7e, clear auxbuf");
				}
				
				// A packet reaching 2048 bytes without 0x7f is dropped, and framing waits for the
				// next 0x7e.
				if (auxbuf_pos >= CMCOM_AUXBUF_SIZE) {
					auxbuf_pos = 0;
					auxbuf_cmdhead = 0;
					LogUtil.e(TAG, "auxbuf overflow, clear auxbuf");
				}
			}
		}
		
	}
	
	public boolean connectServer(String strServerIP, int serverPort)
	{
		if (strServerIP == null || serverPort < 0 || serverPort > 65535) {
			LogUtil.e(TAG, "illegal server param!");
			return false;
		}
		
		mStrServerIP = strServerIP;
		mServerPort = serverPort;
		
		// Closes any earlier link first, so only one receive thread is reading from the current
		// stream.
		disconnectServer();
		
		InetSocketAddress socketAddr = new InetSocketAddress(strServerIP, serverPort);
		
		/* connect socket server */
		try {
			
			LogUtil.v(TAG, "connecting server...");
			
			mClientSocket = new Socket();
			// Waits up to 30 seconds; on failure it returns false with the status left at 0 from
			// disconnectServer.
			mClientSocket.connect(socketAddr, 30000);
			
			LogUtil.i(TAG, "connect server ok...");
			
			mConnectStatus = 0x01;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			mClientSocket.setTcpNoDelay(true);
			// Linger on with timeout 0 makes close reset the connection instead of a graceful
			// shutdown.
			mClientSocket.setSoLinger(true, 0);
			mClientSocket.setKeepAlive(true);
			mClientSocket.setTrafficClass(0x14);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		/* get data i/o stream */
		try {
			mInputStream = mClientSocket.getInputStream();
			mOutputStream = mClientSocket.getOutputStream();
		} catch(Exception e) {
			e.printStackTrace();
			disconnectServer();
			return false;
		}

		
		/* start rx thread */
		final InputStream linkInputStream = mInputStream;
		// The thread captures its own stream, so after a reconnect it can tell it is stale and
		// leaves the new link's status alone.
		Thread rxThread = new Thread() {
			@Override
			public void run()
			{
				byte[] data = new byte[1024];
				int len;
				
				m_rxExit = 0;
				
				LogUtil.i(TAG, "socket rx thread running...");
				
				while (true) {
					try {
						
						len = linkInputStream.read(data, 0, data.length);
						
						// End of stream means the peer closed; the status becomes 0x02, which
						// makes the next sendData reconnect.
						if (len == -1) {
							// connection lost
							if (linkInputStream == mInputStream) {
								mConnectStatus = 0x02;
							}
							
							LogUtil.e(TAG, "connection lost, socket recv thread exit!");
							break;
						} else if (len > 0) {
							LogUtil.i(TAG, "socket recv len="+ len);
							
							for (int i = 0; i < len; i++) {
								rxbuf_putchar(data[i]);
							}
							
							m_dataCome.release();
						}
						
					} catch (Exception e) {
						
						if (linkInputStream != mInputStream) {
							// A later connectServer replaced this link; the status is the new link's.
							LogUtil.i(TAG, "socket recv thread exit...");
						} else if (m_rxExit == 1) {
							// A close requested by disconnectServer or onDestroy ends the link
							// cleanly with status 0.
							m_rxExit = 0;
							mConnectStatus = 0x00;
							
							LogUtil.i(TAG, "socket recv thread exit...");
						} else {
							e.printStackTrace();
							
							mConnectStatus = 0x02;
							
							LogUtil.e(TAG, "connection lost, socket recv thread exit!");
						}
						
						break;
					}
				}
			}					
		};
		
		m_threadPool.execute(rxThread);
		
		return true;
	}
	
	public void disconnectServer()
	{
		// A dropped link (0x02) still holds its socket and streams.
		if (mConnectStatus != 0x00) {
			
			// Tells the receive thread that the exception from the closes below is expected.
			m_rxExit = 1;
			
			// Clearing both rings keeps bytes from the old link out of the next one.
			rxbuf_clr();
			cmdbuf_clr();
	
			/* close input stream */
			try {
				if (mInputStream != null) {
					mInputStream.close();
					mInputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			/* close output stream */
			try {
				if (mOutputStream != null) {
					mOutputStream.close();
					mOutputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			/* close socket */
			try {
				if (mClientSocket != null) {
					mClientSocket.close();
					mClientSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mConnectStatus = 0x00;
			
			LogUtil.i(TAG, "disconnect server ok...");
		}
	}
	
	public boolean sendData(byte[] arr, int len)
	{
		// Covers both 0 and 0x02; if connectServer was never called, the stored address is null
		// and the reconnect is rejected.
		if (mConnectStatus != 1) {
			LogUtil.i(TAG, "socket reconnect server...");
			if (!connectServer(mStrServerIP, mServerPort)) {
				return false;
			}
			LogUtil.i(TAG, "socket reconnect server ok!");
		}
		
		// Drops a partial packet, all buffered bytes and any unread packet permits, so the next
		// readData waits for a reply to this send.
		auxbuf_cmdhead = 0;
		rxbuf_clr();
		cmdbuf_clr();
		
		while (m_dataReady.tryAcquire());
		
		// len is used only for this hex log; the write below sends the whole array.
		CommenUtil.printHexArray(arr, len, TAG, 'i');
		
		try {
			
			mOutputStream.write(arr);
	
		} catch (Exception e) {
			e.printStackTrace();
			
			LogUtil.e(TAG, "socket send data failed!");
			return false;
		}
			
		return true;
	}

	/**
	 * Waits up to timeout milliseconds for a packet permit, then copies from the first 0x7e
	 * through the next 0x7f into arr and stores the length in arr_len[0]. arr must be big enough,
	 * since an index error is caught and reported as false. It returns true with length 0 when
	 * readDataExit woke it.
	 */
	public boolean readData(byte[] arr, short[] arr_len, long timeout)
	{
		try {
			byte start_flag;
			short recv_len;
			
			byte[] ch = new byte[1];
			
			// Reset before waiting so that only an exit request during this wait returns the empty
			// result.
			m_readDataExit = 0;
			
			if (!m_dataReady.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
				LogUtil.i(TAG, "read data timeout!");
				return false;
			} else if (m_readDataExit == 1) {
				m_readDataExit = 0;
				
				arr_len[0] = 0;
				
				LogUtil.i(TAG, "read data exit!");
				return true;
			}
			
			start_flag = 0;
			recv_len = 0;
			
			// Only the first packet is consumed; any later packets stay in cmdbuf with their own
			// permits for the next calls.
			while (cmdbuf_getchar(ch)) {
				if (start_flag == 0) {
					if (ch[0] == (byte)0x7e) {
						start_flag = 1;
						arr[recv_len++] = 0x7e;
					}
				} else {
					arr[recv_len++] = ch[0];
					
					if (ch[0] == (byte)0x7f) {
						LogUtil.i(TAG, "read_data ok, packet len="+ recv_len);
						arr_len[0] = recv_len;
						return true;
					}
				}
			}
			
			LogUtil.i(TAG, "read data error!");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			
			LogUtil.i(TAG, "read data exception!");
			return false;
		}
	}
	
	/**
	 * Wakes a readData that is waiting; it then returns true with length 0.
	 */
	public void readDataExit()
	{
		m_readDataExit = 1;
		m_dataReady.release();
	}
	
	public boolean getConnectStatus()
	{
		// Checks the socket object, not mConnectStatus: a link the receive thread marked 0x02
		// still has its socket, and isConnected stays true after the peer goes away.
		return ((mClientSocket != null) && mClientSocket.isConnected());
	}
	
}
