/*
 * Receives one reply over the link that getIdInfoMethod selects (2, 1, 3 or 4), decodes it with
 * FrameEncoder.decode, and acts on frame[1]. For 6 with sub-command 1 and a zero status byte, the
 * card data goes to CardDataParser.parse and the result is sent through helper.server. For 1, the
 * frame is passed to PduCodec.buildRequest and its output sent. Decode and parse failures go to
 * err_tip, and any exception reports -11 and closes the server.
 */
package com.pelvobex.SYDReader;

import java.io.IOException;

final class ResponseTask implements Runnable
{
	final SYDReaderHelper helper;

	ResponseTask(SYDReaderHelper helper)
	{
		this.helper = helper;
	}

	public final void run()
	{
		try
		{
			byte[] frame = new byte[4096];
			byte[] raw = new byte[4096];
			int[] frameLength = new int[1];
			int i = 0;
			// Any other method value leaves i at 0, so decode gets zero bytes.
			if (this.helper.getIdInfoMethod == 2)
			{
				i = this.helper.usbHost.recvServer(raw, 6000);
			}
			else
			{
				if (this.helper.getIdInfoMethod == 1)
				{
					i = this.helper.bluetoothClient.recvRfid(raw, 10000);
					Logger.info("蓝牙数据整理后","蓝牙数据整理后");
					Commen.printhax(raw, i, "蓝牙数据整理后", 'i');
					if (Logger.enabled) { System.out.println("蓝牙数据整理后长度" + i); }
				}
				else if (this.helper.getIdInfoMethod == 3)
				{
					i = this.helper.uartCommunicat.recvServer(raw, 3000);
				}
				else
				{
					if (this.helper.getIdInfoMethod == 4)
					{
						// For method 4, raw is replaced by the returned array, and its length
						// becomes the byte count.
						raw = this.helper.bleDevice.receiveData();
						i = raw.length;
					}
				}
			}
			if (FrameEncoder.decode(raw, i, frame, frameLength) != 0)
			{
				this.helper.err_tip(-7, false);
				return;
			}
			// Two bytes are dropped from the decoded length, and fewer than 8 left is ignored
			// without an err_tip.
			i = frameLength[0] - 2;
			if (i < 8) { return; }
			byte b = frame[1];
			switch (b)
			{
				case 6:
					b = frame[2];
					if (b == 1)
					{
						b = frame[5];
						byte[] cardData = new byte[2048];
						if (b == 0)
						{
							// Copies i - 9 bytes from index 6, so with i of 50 bytes 6 to 46 are
							// copied, leaving out the first six and the last three.
							i -= 9;
							System.arraycopy(frame, 6, cardData, 0, i);
							Logger.error("GetIdInfoUtil","寻卡获取到的数据为 :");
							Commen.printhax(cardData, i, "GetIdInfoUtil", 'e');
							byte[] response = new byte[4096];
							this.helper.targetAddress = "";
							int k = CardDataParser.parse(i, cardData, response, this.helper.targetAddress);
							if (k < 8)//<8时报错
							{
								this.helper.err_tip(-7, false);
								return;
							}
							else{
								Logger.error("GetIdInfoUtil","");
								Commen.printhax(response, k, "GetIdInfoUtil", 'e');
							}
							this.helper.server.send(response, 0, k);
						}
						else
						{
							// A nonzero status byte sets status to 10 and reports -4 instead of
							// sending anything.
							this.helper.status = 10;
							this.helper.err_tip(-4, false);
							Logger.info("GetIdInfoUtil","");
						}
					}
					else
					{
						if (b == 3) { Logger.info("GetIdInfoUtil","" + (int) frame[5]); }
					}
					break;
				case 1:
					byte[] request = new byte[4096];
					int l = com.pelvobex.apdu.PduCodec.buildRequest(frame, i, SYDReaderHelper.deviceId, request, this.helper.targetAddress, false);
					Logger.info("GetIdInfoUtil","");
					this.helper.server.send(request, 0, l);
					// The UART receive thread is started only when frame[2] is 5 and the link is
					// method 3.
					if ((frame[2] != 5) || (this.helper.getIdInfoMethod != 3)) { break;
					}
					this.helper.uartCommunicat.startRecvThread_uart();
			}
		}
		catch (Exception e)
		{
			this.helper.err_tip(-11, false);
			try
			{
				this.helper.server.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
