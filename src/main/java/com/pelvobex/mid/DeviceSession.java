/*
 * Wraps one device handle from DeviceManager behind open, write and close. open looks up the
 * handle, connects and binds a TransportDevice, and only then sets opened. write and writeLength
 * return -1 until the session is open, and rebind the transport before each send. close clears the
 * flag and closes that device's channel.
 */
package com.pelvobex.mid;

import com.pelvobex.SYDReader.Logger;
import com.pelvobex.mid.device.BaseDevice;
import com.pelvobex.mid.device.DeviceHandle;
import com.pelvobex.mid.transport.Transport;
import com.pelvobex.mid.transport.TransportDevice;

public final class DeviceSession {

   private TransportDevice device; 
   private boolean opened = false;  //标志设备是否打开的标志
   private int handle = 0;
   /**
    * 为设备会话设置一个Tran传输层对象用于操作基础的设备读写
    */
   private void bindDevice() {
      DeviceManager manager = DeviceManager.getInstance(); //获取管理多个BaseDevice设备的类的对象，这里使用单例设计模式
      Transport transport = manager.findDevice(handle).getDevice(); //根据handle获取对应获取设备，在Base中获取的是Tran传输层对象
      // A fresh TransportDevice is created when none is cached or the manager holds a different
      // transport. This keeps writes going through the transport attached to this handle's
      // channel.
      if (null == device||device!=transport) {
         manager.findDevice(handle).createDevice(TransportDevice.class); //设置Tran传输层对象
         device = (TransportDevice) manager.findDevice(handle).getDevice();
      }
   }

   /**
    * 关闭设备
    * @return
    */
   public final int close() {
      // The flag is cleared before the lookup, so later writes fail with -1 even when no device is
      // found. close returns 0 in every case.
      opened = false;
      BaseDevice dev = DeviceManager.getInstance().findDevice(handle);
      if (dev != null) {
    	  dev.getChannel().close();
         device = null;
      }
      Logger.info("", "close ok");
      return 0;
   }

   /**
    * 写数据入口函数
    * @param cmd 需要写入的数据
    * @return
    */
   public final int write(byte[] cmd) {
      if (!opened) {
         Logger.error("", "device has not opened");
         return -1;
      }
      bindDevice();
      return device.write(cmd);
   }
   
   /**
    * 向设备写数据
    * @param data 需要写入的数据
    * @param dataLen 发送的数据的长度
    * @return
    */
   public final int writeLength(byte[] data, int dataLen){
	   
	   if (!opened) {
	         Logger.error("", "device has not opened");
	         return -1;
	      }
	      bindDevice();

	      return device.writeLength(data, dataLen);
   }
   
   /**
    * 打开设备
    * @return
    */
   public final boolean open() {
      
      if (!opened) {
         int ret = -1;
         // Thread id 1 is taken as the main thread. This only logs a warning; opening still
         // proceeds.
         if (Thread.currentThread().getId() == 1) {
            Logger.warn("", "do not open it in main thread!");
         }
         DeviceManager manager = DeviceManager.getInstance();
         DeviceHandle devInfo = manager.findDeviceHandle(); //获取设备句柄
         if (null != devInfo) {
            handle = devInfo.getHandle();
            if (manager.connect(handle)) {
               bindDevice();
               opened = true;
               Logger.info("", "open ok");
               ret = 0;
            } else {
               Logger.error("", "device connect fail");
            }
         } else {
            Logger.error("", "device not found");
         }
         
         return ret == 0;
      } else {
    	  // An already-open session returns true without reconnecting.
    	  return true;
      }
   }
   
   public final boolean isOpen() {
	   return opened;
   }
   
}
