/*
 * Handles one platform reply for the card reader. It reads a frame from reader.server, parses it
 * with PduCodec and checks the 0201 result unit. It then stops, reports an error through
 * reader.err_tip, forwards an embedded command to the reader over the transport picked by
 * reader.getIdInfoMethod, or, for card data, fills reader.identityCard and posts it to
 * reader.handler. Results are written back into the reader's fields (readMode, targetAddress,
 * identityCard, idCardAllInfo, status). Any exception not handled inside ends in the outer catch,
 * which reports -6.
 */
package com.pelvobex.SYDReader;

import com.pelvobex.apdu.PduCodec;

final class CardResponseTask implements Runnable {
	final SYDReaderHelper reader;
	CardResponseTask(SYDReaderHelper reader){
		this.reader = reader;
	}
	public final void run() {
        try {
        	// 读取指定的字节
    		int length;
    		byte[] bfv = new byte[4096];
    		// readFrame fills bfv and returns the byte count, and the copy below trims the frame
    		// to exactly that many bytes before parsing.
    		length = reader.server.readFrame(bfv);
            // 解析平台返回指令
    		byte[] buf = new byte[length];
    		System.arraycopy(bfv, 0, buf,0, buf.length);
    		ResponseFrame frame = PduCodec.parseResponse(buf);
    		TlvResponse recvTlvs = frame.getTlv();
    		byte[] resultContent;
            if (recvTlvs.has("0201")) {
                resultContent = recvTlvs.get("0201");
                // The first four bytes of the 0201 unit become readMode, and a unit shorter than
                // four bytes throws into the outer catch (-6). Zero goes on; any other value is
                // reported as -7 or -12.
                reader.readMode = Commen.bytes2int(new byte[]{resultContent[0],resultContent[1],resultContent[2],resultContent[3]});
                if (reader.readMode != 0x00) {
                    if (resultContent.length > 4) {
                        try {
                            // Byte 4 is read unsigned as the message length (0–255), and the
                            // message starts at byte 5. A length past the unit's end makes
                            // arraycopy throw, and the catch below still reports -7.
                            byte errorContetn[] = new byte[resultContent[4] & 0xFF];
                            System.arraycopy(resultContent, 5, errorContetn, 0, errorContetn.length);
                            Logger.warn("0201(1)", new String(errorContetn,"GBK"));
                            reader.err_tip(-7,false);
                            return;
                        } catch (Exception e) {
                        	reader.err_tip(-7,false);
                            Logger.warn("0201(2)", "交易失败,未知失败信息" + e.getMessage());
                            e.printStackTrace();
                            return;
                        }
                    } else {
                    	reader.err_tip(-12,false);
                        return;
                    }
                }
            } else {
                // 缺少必要的应单元
            	reader.err_tip(-7,false);
                Logger.warn("0201(0)", "缺少必要的回应单元");
                return;
            }
            // A reply with status "00" and type "11" stops here after its 0201 check, with nothing
            // forwarded to the reader.
            if (frame.getStatus().equals("00") && frame.getType().equals("11")) {
                return;
            }
            reader.targetAddress = frame.getData();
            byte[] content;
            // The 0102 unit is used when both units are present; with neither, the reply is
            // rejected with -5.
            if (recvTlvs.has("0102")) {
                content = recvTlvs.get("0102");
            } else if (recvTlvs.has("0101")) {
                content = recvTlvs.get("0101");
            } else {
                reader.err_tip(-5, false);
                Logger.info("", "平台返回命令非法");
                return;
            }
            // 发送到阅读器
    		byte[] buffer = new byte[4096];
    		
    		int vLen = content.length;
    		// Content over 4096 bytes makes this copy throw into the outer catch; content shorter
    		// than 8 bytes is ignored just below.
    		System.arraycopy(content, 0, buffer, 0, vLen);
    		byte[] bf = buffer;
    		if (vLen < 8) {
                return;
    		} else {
				int idx_start = 1;
				// Byte 1 of the content picks the action: 0x02 is re-encoded and sent to the
				// reader, and 0x04 is a result from the reader module. Other values do nothing.
				byte cmdtmp = bf[idx_start];
				switch (cmdtmp) {
				case 0x02:
					// 组建一个数据到底层阅读器
					byte[] xor = new byte[4096];
					int sendlen = FrameEncoder.encode(bf, vLen, xor);

					// 使用usb设备发送数据
					if (reader.getIdInfoMethod == 2) {
						if (reader.usbHost != null && !reader.usbHost.send(xor,
								0, sendlen)) {
							reader.err_tip(
									-6, false);
							reader.usbHost.close();
						}
						// 使用BLE蓝牙方式读取
					} else if (reader.getIdInfoMethod == 1) {

						if (reader.bluetoothClient != null
								&& !reader.bluetoothClient
										.send(xor, 0, sendlen)) {
							reader.err_tip(
									-6, false);
							reader.bluetoothClient.closeDevice();
						}
					} else if (reader.getIdInfoMethod == 3) {
						if (reader.uartCommunicat != null) {
							reader.uartCommunicat.send(xor, 0,
									sendlen);
						}
					} else if (reader.getIdInfoMethod == 4) {
						if (reader.bleDevice != null) {
							if (!reader.bleDevice.sendCommand(xor)) {
								Logger.error("GetIdInfoUtil", "阅读器异常==" + 0);
								reader.err_tip(
										-6,
										false);
							}
						}
					}
					
					break;
				case 0x04:
					// Byte 5 is the module status: 0x01 reports -6, 0x00 carries card data, and
					// any other value is ignored.
					if (bf[5] == 0x01) {
						// 错误
						Logger.warn("", "----------模块号04,返回错误----------");
						reader.err_tip(-6,
								false);
					} else if (bf[5] == 0x00) {
						// 读卡 找到卡
							IdCardInfo card = IdCardInfo
									.parseCardWithHeader(bf);
							
							// 设置取出身份证信息
							reader.identityCard = new IdentityCardZ();
							
							// 识别证件的类型
							reader.identityCard.certtype = card.cardKind;
							// cardKind picks the fields: 0 and 2 take address, issuing office and
							// ethnicity, and 2 adds pass number and sign count. Kind 1 takes
							// English name, signing org, cert version and nationality code.
							if(card.cardKind == 2){
								
								reader.identityCard.address = card.address;
								reader.identityCard.authority = card.issuingOffice;
		                        reader.identityCard.ethnicity = card.ethnic;
		                        reader.identityCard.passNum = card.passNumber;
		                        reader.identityCard.visaNum = card.signCount;				//签证次数
	
								
								
							}else if(card.cardKind == 0){
								reader.identityCard.address = card.address;
								reader.identityCard.authority = card.issuingOffice;
		                        reader.identityCard.ethnicity = card.ethnic;
								
								
							}else if(card.cardKind == 1){
								reader.identityCard.englishname = card.englishName;						//证件中的英文
		                        reader.identityCard.certorg = card.signOrg;						//证件中的签发机关
		                        reader.identityCard.certver = card.certVersion;	
		                        reader.identityCard.nation = card.nationalityCode;
							}
							
							
							// Exactly 1024 photo bytes are copied, so card.photo needs at least
							// that many or the copy throws into the outer catch.
							System.arraycopy(card.photo, 0, reader.identityCard.avatar, 0, 1024);
							reader.identityCard.birth = card.birthDate;
							reader.identityCard.cardNo = card.idNumber;
							reader.identityCard.name = card.name;
							reader.identityCard.period = card.validPeriod;
							reader.identityCard.sex = card.gender;
							reader.idCardAllInfo = card.recordData;
							 
							if (card.hasExtraPhoto) {
								reader.identityCard.Fingerprint = new byte[card.extraPhoto.length];
								System.arraycopy(card.extraPhoto, 0, 
										reader.identityCard.Fingerprint, 0, card.extraPhoto.length);  
							}
							reader.identityCard.FingerFlag = card.hasExtraPhoto;//是否有指纹模板
							reader.identityCard.dn = reader.Mini_get_idcarddn_mid();
                            Logger.warn("GetIdInfoUtil", "mIdentityCard.dn"+reader.identityCard.dn);

							// 设置状态
							reader.status = 1;

							

							// 向客户停发送读卡成功的消息
							reader.handler.obtainMessage(0,
									reader.identityCard).sendToTarget();
							// After the result is posted the link is closed: colse() for USB,
							// closeSocket() for every other method.
							if (reader.getIdInfoMethod == 2) {
								reader.colse();
							} else {
								reader.closeSocket();
							}
				}
			}
    		} 
        	
		} catch (Exception e) {
			Logger.error("GetIdInfoUtil", "阅读器异常==3");
			reader.err_tip(-6, false);
			e.printStackTrace();
			
		}
          
    }
}
