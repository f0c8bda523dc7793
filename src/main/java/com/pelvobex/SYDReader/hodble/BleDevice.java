/*
 * Drives one Bluetooth LE link: initialize checks platform support and builds the scan and GATT
 * callbacks, scan or connect finds the device and opens a GATT link, and sendCommand or
 * transmitApdu writes a framed command through the write characteristic and waits for the reply.
 * The link (mGatt), its two characteristics and the one outstanding command (mCmd) are
 * package-visible, and GattConnectTask reads and sets them directly. Several of these fields are
 * changed under the object's lock. Progress and failures are reported as numeric states through
 * BLEDeviceCallback.onDeviceStateChange. A command can be sent only once the link and both
 * characteristics are set and no other command is outstanding, so each reply must be taken with
 * receiveData or transmitApdu before the next send.
 */
package com.pelvobex.SYDReader.hodble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelvobex.SYDReader.CommandListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class BleDevice
{
	public static final int BLE_DISTANCE_FAR = 4;
	public static final int BLE_DISTANCE_IMMEDIATE = 1;
	public static final int BLE_DISTANCE_MIDDLE = 3;
	public static final int BLE_DISTANCE_NEAR = 2;
	public static final int BLE_SPEED_HIGH = 1;
	public static final int BLE_SPEED_LOW = 3;
	public static final int BLE_SPEED_NORMAL = 2;
	/**
	 * Result codes returned by connect3, startScan and stopScanImpl; success is positive and
	 * failures are negative.
	 */
	private static final int CYS_BLENOTSUPPORT = -2;
	private static final int CYS_BUSY = -3;
	private static final int CYS_ERROR = -1;
	private static final int CYS_SUCCESS = 1;
	static String TAG = "com.pelvobex.SYDReader.hodble.BleDevice";

	/**
	 * Formats bytes as uppercase hex, two characters per byte. For example, {0x0A, (byte)0xFF}
	 * gives "0AFF". An empty array gives an empty string, and null throws.
	 */
	public static String byteArrayToString(byte[] byteArray)
	{
		String back = "";

		int i;
		for (i = 0; i < byteArray.length; i++)
		{
			// Masking with 0xFF makes a negative byte print as two digits ("ff") rather than the
			// sign-extended "ffffffff".
			String tmp = Integer.toHexString(0xFF & byteArray[i]);

			if (tmp.length() == 1)
				tmp = "0" + tmp;
			back += tmp.toUpperCase();
		}
		return back;
	}

	private BleChannel mBleChannel;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothManager mBluetoothManager = null;
	BLEDeviceCallback mDeviceCallback = null;
	/**
	 * Devices matched by address in connect3; startScan and disconnect clear it.
	 */
	List mDevList;
	MyBluetoothGattCallback mBluetoothGattCallback = null;
	Context mContext;
	/**
	 * Timeout task that connect3 schedules on mTimer while it scans for the target; disconnect
	 * cancels it.
	 */
	private ConnectScanTimeoutTask mStopTask = null;
	private MyLeScanCallback mLeScanCallback = null;
	/**
	 * The open GATT link, or null; processDisconnect closes and clears it.
	 */
	BluetoothGatt mGatt = null;
	BluetoothGattCharacteristic mWriteCharacteristic = null;
	BluetoothGattCharacteristic mNotifyCharacteristic = null;

	/**
	 * Target address; connect2 treats a length of 1 or less as no target.
	 */
	String mDevAddress = "";
	private boolean mIsSupportBLE = false;
	boolean mIsDebug = false;
	private Timer mTimer = new Timer();

	private boolean mIsScanning = false;
	/**
	 * Set false before each chunk of a split frame is written, and polled by sendCommand before
	 * the next chunk.
	 */
	boolean mWriteFinish= true;

	protected SharedPreferences mConfig = null;
	/**
	 * The one command exchange in progress. While it is non-null, createCommandObject refuses new
	 * commands, and whichever call finishes the exchange sets it back to null.
	 */
	BLECommand mCmd = null;
	Handler mVerifyHandler = new Handler();

	private Handler mStopScanHandler = new Handler();

	private CommandListener mListener;
	public BleDevice()
	{
		mContext = null;
		mDevList = new ArrayList();
		mDeviceCallback = null;
		mBluetoothGattCallback = null;
		mLeScanCallback = null;
		mGatt = null;
		mDevAddress = "";
		mIsSupportBLE = false;
		mIsDebug = false;
		mCmd = null;
		mVerifyHandler = new Handler();

		mNotifyCharacteristic = null;
		mWriteCharacteristic = null;
		mWriteFinish = true;
	}

	/**
	 * Returns whether connect4 reused or started a GATT link; it does not wait for the link to
	 * come up.
	 */
	public boolean  connect(String devAddr)
	{
		// connect4 compares devAddr with the address of the existing link, so the new address is
		// stored only after it.
		boolean started = connect4(devAddr);
		synchronized (this)
		{
			mDevAddress = devAddr;
		}
		
		
		if(started)
		{
			return true;
		}else
		{
			return false;
		}
			

	}

	/**
	 * Opens a link to an already found device only when a target address is set and no link
	 * exists. The connect is posted to the UI thread, so mContext must be an Activity or the cast
	 * throws.
	 */
	protected void connect2(BluetoothDevice device)
	{
		boolean conditon = false;
		synchronized (this)
		{
			conditon = (mDevAddress.length() > 1) && (mGatt == null);
		}
		if (conditon)
		{
			((Activity) mContext).runOnUiThread(new GattConnectTask(this, device));
		}
	}

	/**
	 * Connects to mDevAddress in three steps: it reuses a device the system already has connected
	 * over GATT, else one kept in mDevList, else it starts a scan. It returns a CYS code.
	 */
	protected int connect3()
	{
	
		
		
			
			if (!mIsSupportBLE)
			{
				if (mDeviceCallback != null)
					mDeviceCallback.onDeviceStateChange(11);
				return CYS_BLENOTSUPPORT;
			}
			
		
		// Scanning is stopped and the old link closed before anything new is opened, so mGatt
		// holds at most the link created below.
		stopScanImpl();
		processDisconnect();
		
		
		BluetoothDevice btDevice = null;
		List devList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
		
		
		if (devList != null)
		{
			Iterator iterator = devList.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				BluetoothDevice device = (BluetoothDevice) iterator.next();
				if (!device.getAddress().equals(mDevAddress))
					continue;
				btDevice = device;
				break;
			} while (true);
		}
		
		
		if (btDevice == null)
		{
			Iterator iterator = mDevList.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				BluetoothDevice device = (BluetoothDevice) iterator.next();
				if (!device.getAddress().equals(mDevAddress))
					continue;
				btDevice = device;
				break;
			} while (true);
		}
		
		// When the device is unknown, a scan is started and ConnectScanTimeoutTask runs on mTimer
		// after 20000 ms; CYS_SUCCESS here means the scan began, not that a link exists.
		if (btDevice == null)
		{
			int errorCode = startScan();
			if (errorCode != CYS_SUCCESS)
			{
				processDisconnect();
				return errorCode;
			}
			mStopTask = new ConnectScanTimeoutTask(this);
			mTimer.schedule(mStopTask, 20000L);
		} 
		else
		{
			// isBleSupported builds mBluetoothGattCallback only when the adapter is present and
			// enabled, so without it no link can be opened.
			if (mBluetoothGattCallback == null)
			{
				return CYS_ERROR;
			}
			
			BluetoothGatt gatt = btDevice.connectGatt(mContext, false, mBluetoothGattCallback);

			if (gatt == null)
			{
				processDisconnect();
				if (mIsDebug)
					Log.i(TAG, (new StringBuilder("call connectGatt() failed, devAddr = ")).append(mDevAddress).toString());
				if (mDeviceCallback != null)
					mDeviceCallback.onDeviceStateChange(2);
				return CYS_ERROR;
			}
			
			mGatt = gatt;
			if (mIsDebug)
				Log.i(TAG, (new StringBuilder("call connectGatt() success, devAddr = ")).append(mDevAddress).toString());
		}
		
		
	
		return CYS_SUCCESS;

	}
	

	/**
	 * Reconnects the stored link when devAddr matches mDevAddress and mGatt exists; otherwise it
	 * closes any link and calls connectGatt with autoConnect false. It returns false for a missing
	 * adapter or address, an unknown device or a refused reconnect. getRemoteDevice throws on a
	 * malformed address.
	 */
	protected boolean connect4(String devAddr) {
		
		if (mBluetoothAdapter == null || devAddr == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
		

		Log.d(TAG, "connect4 connection5555555555555555555555555555555555");
		
		if (mDevAddress != null && devAddr.equals(mDevAddress) && mGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (mGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}
        	
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(devAddr);
            
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            
            // A link to another address is dropped first, so it is not leaked and its
            // characteristics are not used on the new one.
            processDisconnect();
            
	            
            
            // From API 23 the overload with a transport forces LE
            // on dual-mode devices.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    			mGatt = device.connectGatt(mContext, false,
    					mBluetoothGattCallback);
    		} else {
    			mGatt = device.connectGatt(mContext, false,
    					mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
    		}

            Log.d(TAG, "Trying to create a new connection.");
            mDevAddress = devAddr;

            return true;
        
    
		
           
       
    }
	
	

	

	
	
	/**
	 * Hands out a new BLECommand bound to mListener only when the link and both characteristics
	 * are ready and no command is outstanding. A call while mCmd is set reports state 17 and
	 * returns null. The check and the set of mCmd share one lock, so two callers cannot both get a
	 * command.
	 */
	protected BLECommand createCommandObject()
	{
		
		
		
		
		synchronized (this)
		{
			if (mGatt == null || mWriteCharacteristic == null || mNotifyCharacteristic == null)
			{
				if (mIsDebug)
				{
					if (mGatt == null)
						Log.i(TAG, (new StringBuilder(String.valueOf(mDevAddress))).append(" mGatt == null").toString());
					else
						Log.i(TAG, (new StringBuilder(String.valueOf(mDevAddress))).append(" mWriteCharacteristic == null || mNotifyCharacteristic == null").toString());
				}
				return null;
			}
			if (mCmd == null)
			{
				mCmd = new BLECommand(mListener);
				if (mCmd == null && mIsDebug)
					Log.i(TAG, (new StringBuilder(String.valueOf(mDevAddress))).append(" new BLECommand() failed").toString());
				return mCmd;
			} 
			else
			{
				if (mDeviceCallback != null)
					mDeviceCallback.onDeviceStateChange(17);
				if (mIsDebug)
					Log.i(TAG, (new StringBuilder(String.valueOf(mDevAddress))).append(" STATE_BLE_BUSY").toString());
				return null;
			}
		}
	}

	/**
	 * Cancels a pending connect-scan timeout, closes the link and empties the scan list before
	 * reporting state 3.
	 */
	public void disconnect()
	{
		if (mStopTask != null)
			mStopTask.cancel();
		processDisconnect();
		synchronized (this)
		{
			if (mDevList != null)
				mDevList.clear();
			if (mDeviceCallback != null)
				mDeviceCallback.onDeviceStateChange(3);
		}
	}

	public BleChannel getBleChannel()
		

	{
		return mBleChannel;
	}

	/**
	 * Must run before other calls: it stores the context and callback, probes BLE support and
	 * builds the BleChannel. The returned flag is the same one that later makes startScan and
	 * connect3 refuse work.
	 */
	public boolean initialize(Context context, BLEDeviceCallback callback)
	{
		mContext = context;
		mDeviceCallback = callback;
		mIsSupportBLE = isBleSupported();
		mConfig = context.getSharedPreferences("com.hod.ble.seid_config", Context.MODE_PRIVATE);
		mBleChannel = new BleChannel(this);
		return mIsSupportBLE;
	}

	/**
	 * Checks, in order, the BLE system feature, the BluetoothManager and an enabled adapter. It
	 * reports state 11 for the first two failures and 12 for the last. Only when all three pass
	 * are the scan and GATT callbacks created.
	 */
	protected boolean isBleSupported()
	{
		boolean ret = true;
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			ret = false;
			if (mDeviceCallback != null)
				mDeviceCallback.onDeviceStateChange(11);
		} 
		else if (mBluetoothManager == null
				&& (mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)) == null)
		{
			ret = false;
			if (mDeviceCallback != null)
				mDeviceCallback.onDeviceStateChange(11);
		} 
		else
		{
			// The manager is looked up only while none is cached; the adapter is fetched again on
			// every call.
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
			{
				ret = false;
				if (mDeviceCallback != null)
					mDeviceCallback.onDeviceStateChange(12);
			} 
			else
			{
				mLeScanCallback = new BleScanCallback(this);
				mBluetoothGattCallback = new BleGattCallback(this);
			}
		}
		return ret;
	}

	/**
	 * Requests a disconnect, then closes and forgets the link and drops both characteristics, so
	 * createCommandObject refuses commands until they are set again.
	 */
	protected void processDisconnect()
	{
		synchronized (this)
		{
			if (mGatt != null)
			{
				mGatt.disconnect();
				if (mIsDebug)
					Log.i(TAG, "mGatt is disconnect");
			}
			// A link that never came up reports no disconnect, so it is closed here as well.
			if (mGatt != null)
			{
				mGatt.close();
				mGatt = null;
			}
			mNotifyCharacteristic = null;
			mWriteCharacteristic = null;
		}
	}

	/**
	 * Copies the outstanding reply into szRecvarray and ends the exchange, returning the byte
	 * count. It returns 0 when there is no reply, no command, or a buffer shorter than the reply
	 * (the copy throws and is caught). mCmd is cleared before the copy, so a failed copy still
	 * ends the exchange.
	 */
	public int receiveData(byte szRecvarray[])
	{
		byte[] data = null;

		int length = 0;
		try
		{
			data = mCmd.getResultData();
			synchronized (this)
			{
				mCmd = null;
			}
			if (data == null)
			{
				Log.i("BLE_TRANAMIT", "mCmd.getResultData failed");
				return 0;
			}
			
			if (mIsDebug)
				Log.e(TAG, "data.length:" + data.length);
			length = data.length;

			System.arraycopy(data, 0, szRecvarray, 0, data.length);
			if (mIsDebug)
				Log.e(TAG, "szRecvArray.length:" + szRecvarray.length);

		} catch (Exception e)
		{
			e.printStackTrace();
			length = 0;
		}
		return length;
	}

	/**
	 * Returns the outstanding reply and normally ends the exchange. It returns null when there is
	 * no reply, and a null mCmd throws and is caught, which also gives null.
	 */
	public byte[] receiveData()
	{
		byte[] data = null;
		try
		{
			data = mCmd.getResultData();
			if (data == null)
			{
				Log.i("BLE_TRANAMIT", "mCmd.getResultData failed");
				synchronized (this)
				{
					mCmd = null;
				}
			}
			else
			{
				try
				{
					// When bytes 4, 5, 7 and 8 are 0x0d, 0x01, 0x01 and 0x05, the reply is
					// returned but mCmd is kept, leaving the exchange open. A reply shorter than 9
					// bytes throws here, is caught, and counts as complete.
					if(data[4] == 0x0d && data[5] == 0x01 && data[7] == 0x01 && data[8] == 0x05) 
					{
						if (mIsDebug)
							Log.e(TAG, "data receiver is not over！");
						return data;
					}
				}
				catch(Exception exx)
				{
					
				}
				
				synchronized (this)
				{
					mCmd = null;
				}

				
			}
				
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Starts a scan and posts ScanTimeoutTask to run after 30000 ms; it returns false without
	 * posting when the scan could not start.
	 */
	public boolean scan()
	{
		int ret = startScan();
		if (ret != CYS_SUCCESS)
			return false;
		mStopScanHandler.postDelayed(new ScanTimeoutTask(this), 30000L);
		return true;
	}

	/**
	 * Writes one framed command and blocks, sleeping between chunks and retries, until waitReply
	 * returns.
	 */
	public boolean sendCommand(byte[] commandArray)
	{
		byte[] temp_arr = new byte[0];
		int iLen = 0;
		BLECommand cmd = null;
		cmd = createCommandObject();
		if (cmd == null)
		{
			// mCmd, if set, belongs to the exchange still outstanding and is left to it.
			Log.i("BLE_TRANAMIT", "createCommandObject failed");
			return false;
		}
		if (mWriteCharacteristic == null || mGatt == null)
		{
			synchronized (this)
			{
				mCmd = null;
			}
			return false;
		}
		
		mCmd.rxbuf_clear();
		
		
		// The frame length is the little-endian 16-bit count in bytes 9 and 10 plus 12 fixed
		// bytes. For example, 0x10, 0x00 gives 16 + 8 + 4 = 28. commandArray must hold at least
		// that many bytes or arraycopy throws, and any bytes past it are not sent.
		int iStartIndex	= (commandArray[9] & 0xFF )+(commandArray[10] & 0xFF )*256 + 1 + 1 + 6;
		iStartIndex	= iStartIndex + 4; 

		iLen = iStartIndex;

		temp_arr = new byte[iLen];
		System.arraycopy(commandArray, 0, temp_arr, 0, iLen);	
		
		// Frames over 20 bytes go out as consecutive writes of at most 20 bytes, so 28 bytes
		// become a 20-byte and an 8-byte write.
		if(iLen > 20)
		{
			if (mIsDebug)
			Log.i(TAG,"sendCommand more than 20 :["+byteArrayToString(temp_arr)+"]");
			byte[] temp_commandArray = new byte[0];
			int index = 0;
			
			while(iLen > 0)
			{
				if(iLen > 20)
					temp_commandArray = new byte[20];
				else
					temp_commandArray= new byte[iLen];
				for (int i = 0; i < temp_commandArray.length; i++)
				{
					temp_commandArray[i] = temp_arr[i+index];				
				}
				iLen -= temp_commandArray.length;
				index += temp_commandArray.length;
				
				int i= 0;
				try
				{
					// Waits for the previous chunk's write by polling every 2 ms, and writes
					// anyway after about 100 polls (roughly 200 ms).
					while(!mWriteFinish)
					{
						if (mIsDebug)
							Log.i(TAG, "sendCommand mWriteFinish sleep ");
						Thread.sleep(2, 0);
						if( (++i) > 100)
							break;
					}
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}	
				if (mIsDebug)
					Log.i(TAG, "sendCommand mWriteFinish sleep out");
				mWriteFinish = false;
	
				mWriteCharacteristic.setValue(temp_commandArray);
				int nTryCount = 0;
				// A refused write is retried after 50 ms. After the sixth refusal the exchange is
				// dropped, state 18 is reported and false is returned, and chunks already written
				// stay sent.
				while(!mGatt.writeCharacteristic(mWriteCharacteristic)){
					nTryCount++;
					if (mIsDebug)
						Log.e(TAG, "命令发送失败 等待应答.......");
					if(nTryCount <= 5)
					{
						try
						{
							Thread.sleep(50,0);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						continue;
					}
					else
					{
						synchronized (this)
						{
							mCmd = null;
						}
						mWriteFinish = true;
						if(mDeviceCallback != null)
							mDeviceCallback.onDeviceStateChange(18);
						return false;
					}
				}
			}
		}
		else
		{
			// Frames of 20 bytes or less go out in one write, with the same six attempts but no
			// mWriteFinish wait.
			if (mIsDebug)
				Log.i(TAG,"sendCommand:["+byteArrayToString(temp_arr)+"]");
			mWriteCharacteristic.setValue(temp_arr);
			int nTryCount = 0;
			while(!mGatt.writeCharacteristic(mWriteCharacteristic)){
				nTryCount++;
				if (mIsDebug)
					Log.e(TAG, "命令发送失败 等待应答.......");
				if(nTryCount <= 5)
				{
					try
					{
						Thread.sleep(50,0);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					continue;
				}
				else
				{
					synchronized (this)
					{
						mCmd = null;
					}
					mWriteFinish = true;
					if(mDeviceCallback != null)
						mDeviceCallback.onDeviceStateChange(18);
					return false;
				}
			}
		}
		if (mIsDebug)
			Log.i(TAG, "命令发送完成，等待应答.......");
		
		
		// waitReply blocks until the reply or its timeout; on timeout, state 19 is reported and
		// the exchange is dropped.
		if (!mCmd.waitReply())
		{
			if (mDeviceCallback != null)
			mDeviceCallback.onDeviceStateChange(19);
			if (mIsDebug)
				Log.i(TAG, "等待超时=====");
			
			
			
			
			synchronized (this)
			{
				mCmd = null;
			}
			return false;
		}
		
			// With no listener, a result that is not a success reports state 20, yet true is still
			// returned and mCmd stays set; the caller reads and clears it through receiveData or
			// transmitApdu.
			if((mListener  == null) && (!mCmd.getResult()))
			{
				if (mDeviceCallback != null)
			mDeviceCallback.onDeviceStateChange(20);
			}
			return true;
	}

	/**
	 * Turns on local notification delivery for the characteristic, then writes each of its
	 * descriptors with the enable or disable value chosen by isenable. A null gatt or
	 * characteristic is ignored.
	 */
	protected void setCharacteristicIndiacation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isenable)
	{
		if (gatt == null || characteristic == null)
			return;
		if (gatt.setCharacteristicNotification(characteristic, true))
		{
			if (mIsDebug)
				Log.i(TAG, (new StringBuilder(String.valueOf(gatt.getDevice().getAddress()))).append("setCharacteristicIndiacation success").toString());
			java.util.List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
			for (BluetoothGattDescriptor descriptor : descriptors)
			{
				if (descriptor == null)
					continue;
				if (isenable)
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				else
					descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}

		} 
		else if (mIsDebug)
			Log.i(TAG, (new StringBuilder(String.valueOf(gatt.getDevice().getAddress()))).append("setCharacteristicIndiacation failed").toString());
	}

	
	
	
		/**
		 * createCommandObject passes the current listener into each new BLECommand, and
		 * sendCommand's state-20 check applies only when no listener is set.
		 */
		public void setmListener(CommandListener mListener) {
			this.mListener = mListener;
		}
	
	
	/**
	 * Clears the scan list and starts an LE scan with mLeScanCallback. It reports state 13 on
	 * success and 14 if the adapter refuses, and returns a CYS code.
	 */
	protected int startScan()
	{
		if (!mIsSupportBLE)
		{
			if (mDeviceCallback != null)
				mDeviceCallback.onDeviceStateChange(11);
			return CYS_BLENOTSUPPORT;
		}
		synchronized (this)
		{
			mDevList.clear();
		}
		if (!mBluetoothAdapter.startLeScan(mLeScanCallback))
		{
			if (mDeviceCallback != null)
				mDeviceCallback.onDeviceStateChange(14);
			return CYS_ERROR;
		}
		synchronized (this)
		{
			mIsScanning = true;
		}

		if (mDeviceCallback != null)
		mDeviceCallback.onDeviceStateChange(13);
		return CYS_SUCCESS;
	}

	protected int stopScanImpl()
	{
		if (!mIsSupportBLE)
			return CYS_BLENOTSUPPORT;
		// The running flag is tested and cleared under the lock, so only the first of several
		// calls stops the scan and reports state 15.
		synchronized (this)
		{
			if (!mIsScanning)
				return CYS_SUCCESS;
			mIsScanning = false;
		}
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		if (mDeviceCallback != null)
		mDeviceCallback.onDeviceStateChange(15);
		return CYS_SUCCESS;
	}

	/**
	 * Sends a command and returns its reply, ending the exchange. Null means the send, the wait or
	 * the reply failed; exceptions are caught and also give null.
	 */
	public byte[] transmitApdu(byte[] command_array)
	{
		byte[] temp_arr = new byte[0];
		
		try {
			boolean send_ret = sendCommand(command_array);
			if( !send_ret)
				{
				// sendCommand has released its own command; a busy one belongs to another exchange.
				Log.i("BLE_TRANAMIT", "sendCommand failed");
				return null;
				}
			temp_arr = mCmd.getResultData();
			synchronized (this)
			{
				mCmd = null;
			}
			if (temp_arr == null) {
				Log.i("BLE_TRANAMIT", "mCmd.getResultData failed");
				return null;
			}
			return temp_arr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
