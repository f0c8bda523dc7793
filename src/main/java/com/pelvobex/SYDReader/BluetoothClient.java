/*
 * Runs one RFCOMM serial link to a Bluetooth reader: discovery through a broadcast receiver,
 * connecting, sending command frames and collecting reply frames. setDevice must come before
 * connecting or any device query. After a connect succeeds, a BluetoothReceiveThread is started
 * with this client; pushRxByte appends bytes to a 4096-byte ring that recvRfid drains, and all
 * ring access takes the write lock of lock. procBlueRfid pairs one send with one recvRfid. send
 * reconnects first when the link is down, and failures close the link and leave a text in
 * errorMsg.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothClient {
	//--------------------------------------------------------
	//				字符串常量定义
	//--------------------------------------------------------
	public static final boolean LOG_ON_OFF = true;					// 调试开关
	private static final String TAG = "BluetoothClient";		// LOG标志
	/**
	 * Size of the receive ring rxbuf; push, pop and the index wrap all use it.
	 */
	private static final int CMD_WORDBUF_LENGTH = 4096;
	/**
	 * Action string that startDiscovery registers the discovery receiver for, alongside the
	 * adapter-state, device-found and discovery-finished actions.
	 */
	public final String DEVICE_REQUEST_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
	
	//--------------------------------------------------------
	//				状态标志
	//--------------------------------------------------------
	boolean connected = false;												// 蓝牙连接状态
	/**
	 * Set by either setDevice; the String form sets it whenever getRemoteDevice returns.
	 */
	private boolean deviceExists = false;											// 设备是否存在
	private String errorMsg = "";											// 最后的错误信息
	public static BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();					// 蓝牙适配器
	
	//--------------------------------------------------------
	//				蓝牙相关对象和资源
	//--------------------------------------------------------
	private Context context = null;
	BluetoothListener discoveryListener = null;						// 搜索监听器
	private BluetoothDevice device = null;									// 蓝牙设备对象
	private BluetoothSocket socket = null;									// 蓝牙SOCKET
	Handler mHandler = null;
	CommandListener mListener;
	private OutputStream outputStream = null;						// 蓝牙数据输出流
	InputStream inputStream = null;								// 蓝牙数据输入流
	private int mRec_len = 0;
	/**
	 * Built with this client, registered for four actions in startDiscovery and unregistered in
	 * cancelDiscovery.
	 */
	private final BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);

	/**
	 * Set true by onConnectionLost and closeDevice; only clearClosingFlag sets it back to false.
	 */
	boolean isClosing = false;			// 是否正在关闭链路, 事件不响应
	
	//--------------------------------------------------------
	//				接收缓冲准备
	//--------------------------------------------------------
	byte rxbuf[] = new byte[CMD_WORDBUF_LENGTH];						// 接收缓冲
	/**
	 * rxpos_w and rxpos_r wrap at CMD_WORDBUF_LENGTH; rxcount tells a full ring from an empty one,
	 * as the indexes are equal in both cases.
	 */
	int rxpos_w;												// 写缓冲位置
	private int rxpos_r;												// 读缓冲位置
	int rxcount;												// 未处理字节数
	
	//--------------------------------------------------------
	//				内定数据及配置
	//--------------------------------------------------------
	private static final byte preamble[] = {0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55};
	//--------------------------------------------------------
	//				接收缓冲
	//--------------------------------------------------------
	byte[] rec = new byte[11];   
	int reserved = 0;   
	/**
	 * Only the write lock is ever taken, so it serves as a plain mutual-exclusion lock around the
	 * ring in pushRxByte, popRxByte and rxbuf_clear.
	 */
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();  
	boolean isRecCommand = false;
	
	public BluetoothClient() {
	}
	
	public BluetoothClient(CommandListener listener){
		mListener=listener;
	}

	//--------------------------------------------------------
	//				向接收缓冲中写入一个字节的数据
	//--------------------------------------------------------
	void pushRxByte(byte data)
	{
		// 取得接收缓冲控制权
		lock.writeLock().lock();
		
		// When the ring already holds 4096 bytes the new byte is dropped after logging, and the
		// caller is not told.
		if (rxcount >= CMD_WORDBUF_LENGTH) {
			Logger.error(TAG, "蓝牙接收缓冲溢出!");
		} else {
			rxbuf[rxpos_w++] = data;
			rxpos_w %= CMD_WORDBUF_LENGTH;
			rxcount ++;
		}

		// 释放接收缓冲控制权
		lock.writeLock().unlock();
	}

	//--------------------------------------------------------
	//				从接收缓冲中读出一个字节的数据
	//--------------------------------------------------------
	private boolean popRxByte(byte[] data)
	{
		// 取得接收缓冲控制权
		lock.writeLock().lock();
		
		// The lock must be released on this early return as well, or every later push, pop and
		// clear would block.
		if (rxcount == 0) {
			lock.writeLock().unlock();
			return false;
		}
		
		// The byte goes out through data[0]; the read index wraps to 0 after 4095.
		data[0] = rxbuf[rxpos_r++];
		rxpos_r %= CMD_WORDBUF_LENGTH;
		rxcount --;

		// 释放接收缓冲控制权
		lock.writeLock().unlock();

		return true;
	}

	//--------------------------------------------------------
	//				清除正在关闭标志
	//--------------------------------------------------------
	void clearClosingFlag() {
		isClosing = false;
	}

	//--------------------------------------------------------
	//				连接断开处理, 通知handler并关闭设备
	//--------------------------------------------------------
	void onConnectionLost() {
		// isClosing is set before the handler is notified; the message carries what = -6 and the
		// sixth entries of the ConsantHelper error tables, then the link is closed.
		isClosing = true;
		connected = false;
		
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = -6;
			message.arg1 = ConsantHelper.ERROR_NUM[5];
			message.obj = ConsantHelper.ERROR_DESC[5];
			mHandler.sendMessage(message);
		}
		closeDevice();
	}

	//--------------------------------------------------------
	//				取消搜索设备
	//--------------------------------------------------------
	public void cancelDiscovery() {
		// Unregisters only when startDiscovery has stored a context; unregistering a receiver that
		// is not registered throws, so call this once per startDiscovery.
		if (context != null) {
			context.unregisterReceiver(discoveryReceiver);
		}
		
		if (mBlueAdapter.isDiscovering()) {
			mBlueAdapter.cancelDiscovery();
		}
	}
	
	//--------------------------------------------------------
	//				蓝牙关闭
	//--------------------------------------------------------
	public void closeDevice() {
		// 首先检查是否打开
		if (socket == null) return;
		
		// 正在关闭
		isClosing = true;
		
		// Output stream, input stream and socket are closed in that order, each in its own try so
		// one failure does not keep the others open; each reference is nulled only after its close
		// succeeds.
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// connected is cleared, but isClosing stays true until clearClosingFlag.
		connected = false;
	}
	
	//--------------------------------------------------------
	//				连接设备
	//--------------------------------------------------------
	public boolean connectDevice() {
		try {
			// 取消搜索
			if (mBlueAdapter.isDiscovering()) {
				if (LOG_ON_OFF) Logger.info(TAG, "取消搜索蓝牙!");
				mBlueAdapter.cancelDiscovery();
			}
			
			// 开始连接
			if (LOG_ON_OFF) Logger.verbose(TAG, "开始连接蓝牙...");
			// 00001101-0000-1000-8000-00805F9B34FB is the standard Serial Port Profile UUID;
			// connect blocks until the link is up or throws.
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			// connected is set before the streams are opened; if opening them throws, the catch
			// closes the device, which clears it again.
			connected = true;
			if (LOG_ON_OFF) Logger.info(TAG, "蓝牙连接成功!");
			
			// 打开输入和输出流
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			// 清空缓冲区
			rxbuf_clear();
			
			// 开始执行接收线程
			startReceiveThread();
		} catch (Exception e) {
			// A failure at any step releases whatever was opened and records the exception text in
			// errorMsg.
			e.printStackTrace();
			
			// 释放资源
			closeDevice();

			errorMsg = "蓝牙连接失败, 错误信息: " + e.toString();
			if (LOG_ON_OFF) Logger.error(TAG, errorMsg);
			
			// 返回失败
			return false;
		}
		
		return true;
	}
	
	//--------------------------------------------------------
	//				连接设备
	//--------------------------------------------------------
	public boolean connectPhone() {
		// Unlike connectDevice, it does not clear the receive ring before starting the receive
		// thread, and it can retry through a reflectively created socket.
		try {
			// 取消搜索
			if (mBlueAdapter.isDiscovering()) {
				if (LOG_ON_OFF) Logger.info(TAG, "取消搜索蓝牙!");
				mBlueAdapter.cancelDiscovery();
			}
			
			// 开始连接
			if (LOG_ON_OFF) Logger.verbose(TAG, "开始连接蓝牙...");
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			connected = true;
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			errorMsg = message;
			
			// Only an exception whose message contains this text triggers the retry; any other
			// failure, including one with no message, closes the device and returns false.
			if (TextUtils.isEmpty(message) || !message.contains("socket might closed or timeout")) {
				closeDevice();
				return false;
			} else {
				if (LOG_ON_OFF) Logger.verbose(TAG, "反射方式连接蓝牙...");
				try {
					socket.close();
					socket = null;
					// createRfcommSocket(int) is not part of the public SDK, so it is looked up by
					// reflection and called with channel 1, skipping the service-record lookup.
					Method m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
					socket = (BluetoothSocket) m.invoke(device, 1);  
					socket.connect();
				} catch (Exception e1) {
					e1.printStackTrace();
					closeDevice();
					return false;
				}
			}
		}
	
		// Both connect paths continue here to open the streams and start the receive thread.
		try {
			if (LOG_ON_OFF) Logger.info(TAG, "蓝牙连接成功!");
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			// 开始执行接收线程
			startReceiveThread();
		} catch (Exception e) {
			e.printStackTrace();
			closeDevice();
			return false;
		}
		
		return true;
	}
	
	//--------------------------------------------------------
	//				比较设备地址
	//--------------------------------------------------------
	public boolean equalsMac(String compDeviceMac) {
		// Needs a device from setDevice; the address must match exactly, letter case included, as
		// String.equals is used.
		return device.getAddress().equals(compDeviceMac);
	}
	
	//--------------------------------------------------------
	//				蓝牙是否打开
	//--------------------------------------------------------
	public boolean getBluetoothEnabled() {
		// 查看蓝牙是否打开
		return mBlueAdapter.isEnabled();
	}
	
	//--------------------------------------------------------
	//				获取设备地址
	//--------------------------------------------------------
	public String getDeviceMac() {
		return device.getAddress();
	}
	
	
	//--------------------------------------------------------
	//				获取设备名称
	//--------------------------------------------------------
	public String getDeviceName() {
		return device.getName();
	}
	
	//--------------------------------------------------------
	//				获取错误信息
	//--------------------------------------------------------
	public String getErrorMsg() {
		return errorMsg;
	}
	
	//--------------------------------------------------------
	//				获取socket
	//--------------------------------------------------------
	public BluetoothSocket getmBlueSocket() {
		return socket;
	}
	
	//--------------------------------------------------------
	//				获取接受监听器
	//--------------------------------------------------------
	public CommandListener getmListener() {
		return mListener;
	}

	//--------------------------------------------------------
	//				接受的字节长度
	//--------------------------------------------------------
	public int getmRec_len() {
		return mRec_len;
	}
	
	//--------------------------------------------------------
	//				是否已连接
	//--------------------------------------------------------
	public boolean isConnected() {
		return connected;
	}
	
	//--------------------------------------------------------
	//				是否搜索到对应的设备
	//--------------------------------------------------------
	public boolean isDeviceExist() {
		return deviceExists;
	}
	
	//--------------------------------------------------------
	//				蓝牙驱动的发送和接收
	//--------------------------------------------------------
	public int procBlueRfid( byte[] cmd_buf, byte[] ret_buf, int delay) {
		// Returns -1 when sending fails or anything throws; otherwise recvRfid's result, the frame
		// length or 0 after delay milliseconds without a full frame.
		try {
			// 发送数据
			if (!send(cmd_buf)) return -1;
			
			// 接收数据
			return recvRfid(ret_buf, delay);
		} catch (Exception e) {
			if (LOG_ON_OFF) e.printStackTrace();
		}
		
		return -1;
	}
	
	//--------------------------------------------------------
	//				重新连接设备
	//--------------------------------------------------------
	public boolean reconnect() {
		// Closes the link, waits 500 ms, then reopens it through connectDevice only, never the
		// reflective path of connectPhone; errorMsg keeps connectDevice's text when that fails.
		try {
			if (LOG_ON_OFF) Logger.verbose(TAG, "蓝牙正在重连...");
			
			// 关闭设备
			closeDevice();
			
			// 休眠半秒钟
			SystemClock.sleep(500);
			
			// 打开设备
			if (connectDevice()) {
				if (LOG_ON_OFF) Logger.info(TAG, "蓝牙重连成功!");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = "蓝牙重连失败!";
			if (LOG_ON_OFF) Logger.error(TAG, errorMsg );
		}
		
		// 返回
		return false;
	}

	public boolean recv(byte[] to_buf)
	{
		return popRxByte(to_buf);
	}
	
	//--------------------------------------------------------
	//				从缓冲中判断和读出数据
	//--------------------------------------------------------
	public int recvRfid(byte[] to_buf, int delay) {
		// Polls the ring every 1 ms until delay milliseconds pass, skipping bytes until a 0x04 and
		// then storing everything into to_buf from offset 0. Each 0x06 after more than three
		// stored bytes is a candidate end: the little-endian length at bytes 1 and 2 plus 4 must
		// equal the stored count. For a sync frame with a 2-byte payload the length is 7 and the
		// frame from 0x04 to 0x06 is 11 bytes, so 11 is returned.
		int timeover = 0;
		byte []temp_buf = new byte[1];
		boolean isRec = false;
		
		// 等待串口数据
		long nTimeBegin = SystemClock.uptimeMillis();
		
		int nTempPos = 0;
		int nFrameLen = 0;
		
		while (timeover == 0) {
			// 判断是否超时
			if(nTimeBegin + delay < SystemClock.uptimeMillis()) {
				timeover = 1;
				break;
			}
			
			// 从缓冲中读取数据, 读不到, 稍后重试
			if (!recv(temp_buf)) {
				SystemClock.sleep(1);
				continue;
			}
			
			// 接收缓冲已满仍未收到完整帧, 丢弃并重新查找包头
			if (isRec && nTempPos >= to_buf.length) {
				// A partial frame that has filled to_buf is dropped, and the current byte is then
				// tested as a new 0x04 header.
				if (LOG_ON_OFF) Logger.debug(TAG, "帧长度超出接收缓冲 nTempPos " + nTempPos);
				nTempPos = 0;
				isRec = false;
			}
			
			if (!isRec) {
				if (temp_buf[0] == 0x04) {
					if (LOG_ON_OFF) Logger.debug(TAG, "接收到包头");
					to_buf[nTempPos] = temp_buf[0];
					nTempPos++;
					isRec = true;
				}
				continue;
			}
			
			to_buf[nTempPos++] = temp_buf[0];
			
			// A 0x06 whose count does not match is kept as ordinary data and collection continues.
			if (temp_buf[0] == 0x06){
				if (LOG_ON_OFF) Logger.debug(TAG, "接收到包尾");
				if(nTempPos > 3)
				{
					nFrameLen = (((int)to_buf[1])&0x000000FF) + (((int)to_buf[2])&0x000000FF) * 256;
					if (nTempPos == nFrameLen + 4)
					{
						return nTempPos;
					}
					else
					{
						if (LOG_ON_OFF) Logger.debug(TAG, "长度不正确nTempPos " + nTempPos +"nFrameLen = " + nFrameLen);
					}
				}
			}
			
		}

		// On timeout any partial frame is discarded and 0 is returned.
		Logger.info("", "接收蓝牙RFID数据超时...");
		System.out.println("接收蓝牙RFID数据超时...");

		return 0;
	}
	
	//--------------------------------------------------------
	//				启动接收线程
	//--------------------------------------------------------
	private void startReceiveThread() {
		// Each call starts a new thread handed this client; connectDevice and connectPhone call it
		// once after opening the streams.
		if (LOG_ON_OFF) Logger.verbose(TAG, "启动蓝牙数据接收线程...");
		
		// 创建并启动读数据线程
		BluetoothReceiveThread thread = new BluetoothReceiveThread(this);
		thread.start();
	}

	//--------------------------------------------------------
	//				清空接收缓冲
	//--------------------------------------------------------
	public void rxbuf_clear() {
		// 取得接收缓冲控制权
		lock.writeLock().lock();

		// 清空缓冲区
		rxpos_w = 0;
		// Resetting under the lock keeps a concurrent push from writing with stale indexes; all
		// queued bytes are discarded.
		rxpos_r = 0;
		rxcount = 0;
		
		// 释放接收缓冲控制权
		lock.writeLock().unlock();
	}
	
	//--------------------------------------------------------
	//				开始搜索设备
	//--------------------------------------------------------
	public void startDiscovery(Context context, BluetoothListener listener) {
		// 记录函数调用
		this.context = context;
		// context is kept so cancelDiscovery can unregister with it; the listener is stored in
		// discoveryListener.
		discoveryListener = listener;

		// 注册蓝牙开启事件
		IntentFilter tempIntent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// One receiver is registered with four separate filters, one per action.
		context.registerReceiver(discoveryReceiver, tempIntent);
		
		// 注册搜索到设备的监听
		tempIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(discoveryReceiver, tempIntent);
		
		// 注册结束搜索的监听
		tempIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(discoveryReceiver, tempIntent);
		
		// 注册配对请求的监听
		tempIntent = new IntentFilter(DEVICE_REQUEST_PAIRING);
		context.registerReceiver(discoveryReceiver, tempIntent);

		// 开始搜索
		mBlueAdapter.startDiscovery();
	}

	//--------------------------------------------------------
	//				发送数据
	//--------------------------------------------------------
	public boolean send(byte [] by) {
		return send(by, 0, by.length);
	}
	
	//--------------------------------------------------------
	//				发送数据
	//--------------------------------------------------------
	public boolean send(byte[] frame, int start, int len) {
		try {
			// 未连接时尝试重连
			if (!connected) {
				// When not connected the send first runs reconnect, which pauses 500 ms; false is
				// returned if that fails.
				if (!reconnect()) {
					return false;
				}
			}
			
			System.out.println("蓝牙发送");
			Logger.info("蓝牙发送", "蓝牙发送");
			Commen.printhax(frame, len, "蓝牙发送", 'v');
			
			// 发送数据
			outputStream.write(frame, start, len);
			outputStream.flush();

			if (LOG_ON_OFF) Logger.info(TAG, "蓝牙数据发送成功!");

			return true;
		} catch (Exception e) {
			// A write failure closes the link and records the error, then false is returned.
			e.printStackTrace();

			// 释放资源
			closeDevice();
			
			// 返回
			errorMsg = "蓝牙发送失败, 错误信息: " + e.toString();
		}
		
		return false;
	}

	//--------------------------------------------------------
	//				设置蓝牙是否打开
	//--------------------------------------------------------
	public void setBluetoothEnabled(boolean isEnabled){
		// enable and disable only start the state change and return at once; the adapter state
		// changes later.
		if (isEnabled) {
			// 打开蓝牙
			mBlueAdapter.enable();
		} else {
			// 关闭蓝牙
			mBlueAdapter.disable();
		}
	}
	
	//--------------------------------------------------------
	//				设置设备
	//--------------------------------------------------------
	public void setDevice(BluetoothDevice tempDevice) {
		device = tempDevice;
		deviceExists = true;
	}
	
	//--------------------------------------------------------
	//				根据地址设置设备
	//--------------------------------------------------------
	public boolean setDevice(String compDeviceMac) {
		// getRemoteDevice returns an object for any valid address, even one never seen in
		// discovery, and throws for a malformed one, so a true result does not mean the device is
		// in range.
		device = mBlueAdapter.getRemoteDevice(compDeviceMac);
		
		deviceExists = (device == null) ? false : true;
		
		return deviceExists;
	}
	
	//--------------------------------------------------------
	//				设置连接用的socket
	//--------------------------------------------------------
	public void setmBlueSocket(BluetoothSocket mBlueSocket) {
		this.socket = mBlueSocket;
	}
	//--------------------------------------------------------
	//				发送handler
	//--------------------------------------------------------
	public void setmHandler(Handler handler){
		// onConnectionLost sends its error message to this handler; with none set it just closes
		// the link.
		mHandler= handler;
	}

	//--------------------------------------------------------
	//				设置接受监听器
	//--------------------------------------------------------
	public void setmListener(CommandListener listener) {
		this.mListener=listener;
	}
	//--------------------------------------------------------
	//				设置接受长度
	//--------------------------------------------------------
	public void setmRec_len(int rec_len) {
		this.mRec_len = rec_len;
	}
	
}
