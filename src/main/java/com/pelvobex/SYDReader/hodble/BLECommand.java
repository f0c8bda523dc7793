/*
 * Parses BLE reply frames made of eight 0x55 sync bytes, 0x04, a two-byte little-endian length, a
 * body and a closing 0x06, and builds outgoing frames in the same layout. parseCommand pushes each
 * packet into a locked 4096-byte ring, drains it, and either completes a frame at once or appends
 * later packets into mRecvData until it is full. It then sets mCompleteStatus and calls the
 * listener. Callers wait with waitReply and then read getResult and getResultData; each
 * parseCommand call restarts waitReply's timeout.
 */
package com.pelvobex.SYDReader.hodble;

import com.pelvobex.Protocol.Crc16;
import com.pelvobex.SYDReader.CommandListener;
import com.pelvobex.SYDReader.Logger;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BLECommand
{
	/**
	 * Shared by every instance; it is set from the two bytes four and three places before the
	 * closing 0x06 of a successful frame.
	 */
	public static int NVoltage = 0;
	private static String TAG = "com.pelvobex.SYDReader.hodble.BLECommand";
	private static final int RXBUF_MAX_SIZE = 4096;
	protected byte[] mRecvData=null;
	protected int	mRecvBytes=0;			///< 已经接收字节数目
	protected int	mLength=0;				///< 数据长度
	protected long 	mTickCount=0;			///< 接收数据计时器

	protected static int EXEC_RUNNING = 0;	///< 最初状态
	protected static int EXEC_SUCCESS = 1;	///< 执行命令成功
	protected static int EXEC_ERROR = 2;	///< 执行命令失败
	protected static int EXEC_TIMEOUT = 3;	///< 执行命令超时
	protected static int EXEC_CRCERROR = 4;	///< 执行命令CRC校验错误

	protected int mCompleteStatus = EXEC_RUNNING;		///< 标识命令已经执行完毕
    private static boolean mIsDebug = false;
    private CommandListener mListener;
    private int mRxBufInIdx;
    private int mRxBufOutIdx;
    private int mRxBufCnt;
    private ReentrantReadWriteLock mRxLock;
    private byte[] mRxBuf;
    private int nFrameLen = 0;
	private boolean isOver = true;	
    private boolean isFindHand = false;
    private int mTmp_len = 0;
    public BLECommand(CommandListener listener)
    {
    	mRecvData = null;
    	mRecvBytes = 0;	
    	mLength = 0;		
    	mTickCount = 0;

    	mCompleteStatus = EXEC_RUNNING;	
    	mRxLock = new ReentrantReadWriteLock();
    	mRxBuf = new byte[RXBUF_MAX_SIZE];
    	mRxBufInIdx = 0;
    	mRxBufOutIdx = 0;
    	mRxBufCnt = 0;
    	mListener = listener;
    }
    /**
     * Builds upper-case hex with two digits per byte and no separator, e.g. {0x0A, (byte)0xFF}
     * gives "0AFF".
     */
    public static String byteArrayToString(byte[] b)
	{
		String result = "";
		for (int i = 0; i < b.length; i++)
		{
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			result += hex.toUpperCase();
		}
		return result;
	}
    //获取
    private boolean rxbuf_getchar(byte [] data)
	{
		// Returns false and leaves data untouched when the ring is empty; the out index wraps at
		// 4096.
		boolean bGet = false;
		mRxLock.writeLock().lock();
		if (mRxBufCnt == 0)
			bGet = false;
		else
		{
			data[0] = mRxBuf[mRxBufOutIdx++];
			mRxBufOutIdx %= RXBUF_MAX_SIZE;
			mRxBufCnt --;
			bGet = true;
		}
		mRxLock.writeLock().unlock();
		return bGet;
	}
    //接收
	private void rxbuf_putchar(byte data)
	{
		mRxLock.writeLock().lock();
		// Once the ring holds 4096 bytes, each new byte is dropped with a warning.
		if (mRxBufCnt < RXBUF_MAX_SIZE)
		{
			mRxBuf[mRxBufInIdx++] = data;
			mRxBufInIdx %= RXBUF_MAX_SIZE;
			mRxBufCnt ++;
		}else{
			Logger.warn(TAG, "蓝牙接收缓冲溢出!");
		}
		mRxLock.writeLock().unlock();
	}
	
	public byte [] createAPDUCommand(byte [] cmd)
	{
		// The output is 12 bytes longer than cmd: 8 sync bytes, 0x04, cmd, the CRC16 of cmd alone
		// with the low byte first, and 0x06. For a 3-byte cmd the CRC sits at 12–13 and 0x06 at
		// 14.
		byte[] temp = new byte[12+cmd.length];
		int tempIdx = 0;
		for(; tempIdx < 8; tempIdx++)
		{
			temp[tempIdx] = 0x55;
		}
		
		temp[tempIdx++] = 0x04;
		System.arraycopy(cmd,0,temp,tempIdx,cmd.length);
		
		tempIdx += cmd.length;
		int crcTmp = Crc16.crc16(cmd, 0, cmd.length);
		temp[tempIdx++] = (byte)(crcTmp & 0xFF);
		temp[tempIdx++] = (byte)((crcTmp >> 8) & 0xFF);
		temp[tempIdx++] = 0x06;
		return temp;
	}
	public boolean getResult()
	{
		return (mCompleteStatus == EXEC_SUCCESS);
	}

	public byte[] getResultData()
	{
		if(mCompleteStatus!=EXEC_SUCCESS)
		{
			if(mIsDebug){
				Logger.warn("getResultData","completestatus is error!");
			}
			return null;
		}
		if(mIsDebug){
			Logger.warn(TAG,"mRecvData:["+BleDevice.byteArrayToString(mRecvData)+"]");
		}
		// Returns the held array itself, spanning 0x04 through 0x06, or null unless the last
		// status is success.
		return mRecvData;
	}
	
	public void parseCommand(byte [] data)
	{
		byte[] indata = data;
		 for(int i = 0;indata != null && i < indata.length ; i++){//接收完整数据
			 rxbuf_putchar(indata[i]);
		 }
		 
		if(mIsDebug) Logger.info("parseCommand","==parseCommand==进来了=="+BleDevice.byteArrayToString(data));
		resetTickCount();
		// A null or empty packet fails the command; the ring push above skips null.
		if (data == null || data.length == 0) {
			 Logger.warn("parseCommand","recv is null");
			setComplete(EXEC_ERROR);
			isOver = true;
			return;
		}
		if(!isFindHand)
		{
			int nCnt = 0,nIdx = 0;
			byte[] recvData = new byte[RXBUF_MAX_SIZE];
			nCnt = mRxBufCnt;
			byte[] temp = null;
			// Fewer than 11 buffered bytes (sync, 0x04 and both length bytes) leaves them in the
			// ring to wait for the next packet.
			if(nCnt < 11)
			{
				return;
			}
			for(nIdx = 0; nIdx < nCnt; nIdx++)
			{
				temp = new byte[2];
				rxbuf_getchar(temp);
				recvData[nIdx] = temp[0];
			}
			boolean isFind = true;
			//判断同步码
			for(nIdx = 0; nIdx < 8; nIdx++)
			{
				if(recvData[nIdx] != 0x55)
				{
					isFind = false;
					break;
				}
			}
			if(!isFind)
			{
				Logger.warn("parseCommand","同步码 is error");
				// A bad sync run discards the buffer and keeps the command running, while a bad
				// head byte fails it with the ring already drained.
				rxbuf_clear();
				setComplete(EXEC_RUNNING);
				return;
			}
			//判断包头
			if(recvData[nIdx] != 0x04)
			{
				Logger.warn("parseCommand","包头 is error");
				setComplete(EXEC_ERROR);
				return;
			}
			isFindHand = true;
			//计算data的长度
			nFrameLen = recvData[nIdx+1] & 0xff;
			nFrameLen += (recvData[nIdx+2] & 0xff) * 256;
			Logger.warn("parseCommand", "nFrameLen:"+nFrameLen);
			
			// A whole frame is nFrameLen + 12 bytes, and if fewer are buffered, later calls finish
			// it. Example: nFrameLen 20 needs 32 bytes with 0x06 at index 31, and mRecvData takes
			// 24 bytes from index 8.
			if(nFrameLen+12 > nCnt)
			{
				isOver = false;
			}
			mRecvData = new byte[nFrameLen + 4];
			mRecvBytes = 0;
			while(nIdx < nCnt && mRecvBytes < mRecvData.length)
			{
				mRecvData[mRecvBytes] = recvData[nIdx];
				mRecvBytes++;
				nIdx++;
			}
			if(isOver)
			{
				
				if((recvData[11 + nFrameLen] & 0xff) == 0x06)
				{
					 setComplete(EXEC_SUCCESS);
					isOver = true;
					isFindHand = false;
					// With nFrameLen 20 the voltage comes from indices 27 (low) and 28 (high); any
					// bytes drained past the frame are lost.
					NVoltage = recvData[nFrameLen + 6 + 1] & 0xff;
					NVoltage += (recvData[nFrameLen + 6 + 2] & 0xff) * 256;
					if(mListener != null)
					{
						mListener.OnRecUsbData();
					}
				}else
				{
					Logger.warn("parseCommand","包尾 is error");
					setComplete(EXEC_ERROR);
					isOver = true;
					isFindHand = false;
				}
			}
			if(mIsDebug)
				Logger.warn("mRecvBytes", "=="+mRecvBytes);
			return;
		}
		int nCnt = mRxBufCnt;
		int nIdx = 0;
		byte[] recvData = new byte[RXBUF_MAX_SIZE];
		byte[] temp = null;
		for(; nIdx < nCnt; nIdx++)
		{
			temp = new byte[1]; 
			rxbuf_getchar(temp);
			recvData[nIdx] = temp[0];
		}
		if(!isOver)
		{
			// Later packets are measured against the nFrameLen + 4 bytes mRecvData expects:
			// filling it exactly checks the last byte for 0x06, falling short appends and waits,
			// and overshooting fails.
			if(nFrameLen + 4 == mRecvBytes + nCnt)
			{
					if((recvData[nCnt-1]) == 0x06)
					{
						setComplete(EXEC_SUCCESS);
						isOver = true;
						nIdx = 0;
						while(nIdx < nCnt)
						{
							mRecvData[mRecvBytes] = recvData[nIdx];
							mRecvBytes++;
							nIdx++;
						}
						isFindHand = false;
						// recvData holds only this packet; mRecvData holds the frame from 0x04 on, so the
						// whole frame's offsets nFrameLen + 7 and + 8 are 8 less there.
						if(nFrameLen >= 1)
						{
							NVoltage = mRecvData[nFrameLen - 1] & 0xff;
							NVoltage += (mRecvData[nFrameLen] & 0xff) * 256;
						}
						if(mListener != null)
						{
							mListener.OnRecUsbData();
						}
						return;
					}else
					{
						Logger.warn("parseCommand","包尾 is error");
						setComplete(EXEC_ERROR);
						isOver = true;
						isFindHand = false;
						return;
					}
			}else if(nFrameLen + 4 > mRecvBytes + nCnt)
			{
				nIdx = 0;
				while(nIdx < nCnt)
				{
					mRecvData[mRecvBytes] = recvData[nIdx];
					mRecvBytes++;
					nIdx++;
				}					
			}else if(nFrameLen + 4 < mRecvBytes + nCnt)
			{
				Logger.warn("parseCommand","data length is error");
				setComplete(EXEC_ERROR);
				isOver = true;
				isFindHand = false;
				return;
			}
		}
	}
	
	//重置接收数据计时器
	protected void resetTickCount()
	{
		mTickCount = 0;
	}

	public void rxbuf_clear()
	{
		mRxLock.writeLock().lock();
		mRxBufInIdx = 0;
		mRxBufOutIdx = 0;
		mRxBufCnt = 0;
		mRxLock.writeLock().unlock();
	}
	protected void setComplete(int status)
	{
		mCompleteStatus = status;
	}
	public boolean waitReply()
	{
		// Sleeps 100 ms per poll while the status is EXEC_RUNNING. With no packet, ticks run past
		// 15000 on the 151st poll, so EXEC_TIMEOUT comes after about 15.1 s. A status already past
		// running returns true after the first sleep.
		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mTickCount+=100;	
			if(mCompleteStatus!=EXEC_RUNNING)
				return true;
		} while (mTickCount<= 15000);
		
		setComplete(EXEC_TIMEOUT);
		
		return false;
	}

}
