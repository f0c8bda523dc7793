/*
 * Holds a device's 16-byte id, factory number, use flag, type string and two version strings, and
 * builds one from a raw byte record. getDeviceInfo reads the record at fixed offsets: bytes 0–15
 * are the id, 16 the factory number, 17 the flag, 18–37 the type, 38–77 the software version and
 * 78–117 the hardware version. Text fields are decoded as GB2312 and trimmed. On any exception,
 * such as a record shorter than 118 bytes, it prints the stack trace and returns null.
 */
package com.pelvobex.com;

import android.text.TextUtils;

import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.Logger;

import java.util.Arrays;

/**
 * descriptions: 设备信息
 */
public class DeviceInfo {

	/**
	 * Copies exactly 16 bytes into the object's own array, so deviceId needs at least 16 bytes.
	 */
	public DeviceInfo(byte[] deviceId, byte factoryNo, byte useFlg, String deviceType, String softVersion, String hardwareVersion) {
		System.arraycopy(deviceId, 0, this.deviceId, 0, 16);
		this.factoryNo = factoryNo;
		this.useFlg = useFlg;
		this.deviceType = deviceType;
		this.softVersion = softVersion;
		this.hardwareVersion = hardwareVersion;
	}

	private byte[] deviceId = new byte[16];
	private byte factoryNo;
	private byte useFlg;
	private String deviceType;
	private String softVersion;
	private String hardwareVersion;

	public byte[] getDeviceId() {
		return deviceId;
	}

	public byte getFactoryNo() {
		return factoryNo;
	}

	public byte getUseFlg() {
		return useFlg;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	@Override
	public String toString() {
		return "DeviceInfo [mDeviceId=" + Arrays.toString(deviceId) + ", mFactoryNo=" + factoryNo + ", mUseFlg="
				+ useFlg + ", mDeviceType=" + deviceType + ", mSoftVersion=" + softVersion + ", mHardwareVersion="
				+ hardwareVersion + "]";
	}

	/**
	 * Pads with '0' up to 16 characters or keeps only the first 16, then converts; for example
	 * "12AB" becomes "12AB000000000000". Null or empty input returns null.
	 */
	public static byte[] develop_to_16byte(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		int len = data.length();
		if (len < 16) {
			StringBuffer sb = new StringBuffer();
			sb.append(data);
			for (int i = 0; i < 16 - data.length(); i++) {
				sb.append("0");
			}
			return Commen.str2bcdhfirst(sb.toString().getBytes());
		} else {
			return Commen.str2bcdhfirst(data.substring(0, 16).getBytes());
		}
	}

	/**
	 * 构造DeviceInfo对象，将字节转换成实体对象
	 *
	 * @param val
	 * @return
	 */
	public static DeviceInfo getDeviceInfo(byte[] val) {
		DeviceInfo deviceInfo = null;
		try {
			byte[] deviceId = new byte[16];
			byte[] did = new byte[16];
			for (int i = deviceId.length - 1; i > 0; i--) {
				deviceId[i] = 0x00;
				did[i] = 0x00;
			}
			System.arraycopy(val, 0, deviceId, 0, 16);
			// Finds n, the index of the last nonzero byte. If all 16 bytes are zero, n stops at 0.
			int n = deviceId.length - 1;
			while (n > 0 && deviceId[n] == 0x0) {
				n--;
			}
			// Right-aligns bytes 0..n at the end of did, so trailing zero padding moves to the
			// front. For example, an id "AB" plus 14 zeros gives n=1, copied to did[14..15].
			// trim() then strips the leading NULs.
			System.arraycopy(deviceId, 0, did, did.length - (n + 1), n + 1);
			Logger.error("DeviceInfo", "设备id :");
			Commen.printhax(did, did.length, "DeviceInfo", 'e');
			String Id = new String(did, "GB2312").trim();
			System.out.println("设备id为" + Id);
			byte factoryNo = val[16];
			System.out.println("厂家编码为 " + factoryNo);
			byte useFlg = val[17];
			System.out.println("接口标识为" + useFlg);

			byte[] deviceT = new byte[20];
			System.arraycopy(val, 18, deviceT, 0, 20);
			String deviceType = new String(deviceT, "GB2312").trim();
			System.out.println("设备型号:" + deviceType);
			byte[] softT = new byte[40];
			System.arraycopy(val, 38, softT, 0, 40);
			String soft = new String(softT, "GB2312").trim();
			System.out.println("软件版本:" + soft);

			byte[] hardT = new byte[40];
			System.arraycopy(val, 78, hardT, 0, 40);
			String hard = new String(hardT, "GB2312").trim();
			System.out.println("硬件版本:" + hard);

			deviceInfo = new DeviceInfo(did, factoryNo, useFlg, deviceType, soft, hard);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

}
