/*
 * Receives USB bytes in the background until usbHost.closing is set, polling the driver picked by
 * UsbHost.usbVersion. It rebuilds frames that start with eight 0x55 bytes and 0x04, and hands each
 * finished frame byte by byte to usbHost.offerUsbBuf before calling the listener. The counter,
 * header and frameStarted fields in UsbHost carry a frame head that is split across two reads. Any
 * exception ends the thread.
 */
package com.pelvobex.SYDReader;

import android.os.SystemClock;

import com.pelvobex.mid.HodUsb;

/**
 * USB数据接收线程
 * 
 */
final class UsbReceiveThread extends Thread {
	final UsbHost usbHost;

	UsbReceiveThread(UsbHost usbHost) {
		this.usbHost = usbHost;
	}

	// 覆盖Thread接受数据
	public final void run() {
		byte[] recvData = new byte[4096];
		byte[] dataBuf = new byte[3072];
		int nMsgSize = 0;
		int length = 0;
		int nIndex;
		int nReNum = 0;
		int nBytesRead;
		int nIndex_temp;
		usbHost.initReceive();
		// 循环接收数据
		Logger.info("UsbHost", "USB接收线程启动成功!");
		usbHost.counter = 0;
		while (!usbHost.closing) {
			try {
				// 从USB读取数据
				if (UsbHost.usbVersion == 1) {
					// Version 1 reads through HodUsb and version 0 through ftDriver; an empty read
					// or any other version sleeps 10 ms and polls again.
					if ((nBytesRead = HodUsb.read(dataBuf)) <= 0) {
						SystemClock.sleep(10);
						continue;
					}
				} else if (UsbHost.usbVersion == 0) {
					if ((nBytesRead = usbHost.ftDriver.read(dataBuf)) <= 0) {
						SystemClock.sleep(10);
						continue;
					}
				} else {
					SystemClock.sleep(10);
					continue;
				}
				System.out.println("usb接收长度" + nBytesRead);
				Commen.printhax(dataBuf, nBytesRead, "Usb接收", 'v');
				// A counter of 1 or 2 means the last read ended after 0x04 with only part of the
				// two length bytes, low byte first. With counter 2 the header holds 0x04 and the
				// low byte, so dataBuf[0] is the high byte; with counter 1, dataBuf[0] is low and
				// dataBuf[1] high.
				if (usbHost.counter > 0 && usbHost.counter < 3) {
					if (usbHost.counter + nBytesRead < 3) {
						System.arraycopy(dataBuf, 0, usbHost.header,
								usbHost.counter, nBytesRead);
						recvData[nMsgSize] = usbHost.header[usbHost.counter];
						usbHost.counter += nBytesRead;
						nMsgSize++;
						continue;
					} else {
						int llength = 0;
						if (usbHost.counter == 2) {
							llength = (dataBuf[0] & 0xff) << 8 | usbHost.header[1]
									& 0xff;
						} else {
							llength = (dataBuf[2 - usbHost.counter] & 0x0ff) << 8
									| (dataBuf[1 - usbHost.counter]) & 0x0ff;
						}
						length = llength;
						System.out.println("计算出来的包长:" + llength);
						usbHost.counter = 0;
					}
				}

				for (nIndex = 0; nIndex < nBytesRead; nIndex++) {
					// 帧超出接收缓冲仍未收到包尾, 丢弃并重新查找包头
					if (nMsgSize >= recvData.length) {
						nMsgSize = 0;
						usbHost.frameStarted = false;
					}
					// nReNum counts the current run of 0x55 bytes, so a head needs exactly eight
					// of them right before 0x04. A run of nine leaves nReNum at 9, which is not a
					// head.
					if (dataBuf[nIndex] == 0x55)
						nReNum++;
					else if (nReNum == 8) {
						if (dataBuf[nIndex] == 4) {
							usbHost.frameStarted = false;
						} else {
							nReNum = 0;
						}
					} else
						nReNum = 0;
					boolean containsHead = (dataBuf[nIndex] == (byte) 0x04)
							&& (nReNum == 8);
					// The end byte counts only once length + 3 bytes are stored: 0x04, two length
					// bytes and length more. Example: length 5 ends at the 0x06 seen when nMsgSize
					// is 8, which gives a 9-byte frame.
					boolean containsEnd = (dataBuf[nIndex] == (byte) 0x06)
							&& usbHost.frameStarted
							&& (length + 3 == nMsgSize);
					// 包头
					if (containsHead) {
						Logger.debug("UsbHost", "接收到包头");
						Logger.debug("UsbHost", "nIndex = " + nIndex);
						Logger.debug("UsbHost", "nBytesRead = " + nBytesRead);
						if (!usbHost.frameStarted) {
							nIndex_temp = nBytesRead - nIndex;
							if (nIndex_temp < 3) {
								System.arraycopy(dataBuf, nIndex, usbHost.header,
										usbHost.counter, nIndex_temp);
								usbHost.counter = nIndex_temp;
								System.arraycopy(dataBuf, nIndex, recvData, 0,
										usbHost.counter);
								nMsgSize = 0 + usbHost.counter;
								usbHost.frameStarted = true;
								break;
							} else {
								length = (dataBuf[nIndex + 2] & 0xff) << 8
										| (dataBuf[nIndex + 1]) & 0xff;
								usbHost.frameStarted = true;
								nMsgSize = 0;
							}
						}
					}

					else if (containsEnd) {
						// 包尾
						Logger.debug("UsbHost", "接收到包尾");
						usbHost.frameStarted = false;
						recvData[nMsgSize] = dataBuf[nIndex];
						nMsgSize++;
						System.out.println("usb长度" + nMsgSize);
						// Frames with 0x06 0x03 at offsets 7 and 8 are dropped without notifying
						// the listener.
						if (recvData[7] == 0x06 && recvData[8] == 0x03) {
							usbHost.counter = 0;
							System.out.println("过滤 0603");
						} else {
							for (int i = 0; i < nMsgSize; i++) {
								usbHost.offerUsbBuf(recvData[i]);
							}
							usbHost.counter = 0;
							if (usbHost.listener != null) {
								usbHost.listener.OnRecUsbData();
							}
						}
						nMsgSize = 0;
					} // if
					// Every byte of an open frame is stored, including the 0x04 just matched, so
					// recvData starts at the head.
					if (usbHost.frameStarted) {
						recvData[nMsgSize] = dataBuf[nIndex];
						nMsgSize++;
					}
				} // for
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} // while
	} // run
}
