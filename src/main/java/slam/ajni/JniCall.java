/*
 * Declares the native entry points of libajni as instance methods of one shared object, and loads
 * the library once, when the class is first initialized. Each method passes its arguments to
 * native code and returns the native int result. Values other than that result can only come back
 * through the arrays and objects passed in, because Java passes scalars by value. Static state is
 * set in textual order: mLoadLibraryOk starts false, mInstance is built, and then the static block
 * tries the load and sets the flag only on success.
 */
package slam.ajni;

import android.util.Log;

import com.pelvobex.Protocol.Psam_information_cls;

/**
 * Java binding of the terminal's native library (libajni.so). Every call returns the native
 * result; mLoadLibraryOk is false when the library could not be loaded, and AJniMethod then
 * makes no native call.
 */
public class JniCall {
	/**
	 * Check this before any native call: while it is false, every native method below throws
	 * UnsatisfiedLinkError instead of running. Its initializer to false runs before the static
	 * block, so the block's true is not overwritten. Moving the block above this declaration would
	 * let the initializer reset the flag to false after a successful load.
	 */
	public static boolean mLoadLibraryOk = false;

	/**
	 * Built during class initialization, before the library load is tried, so it exists even when
	 * the load fails.
	 */
	private static JniCall mInstance = new JniCall();

	/**
	 * Private, so getInstance is the only way to reach the native methods, which are instance
	 * methods called on this object.
	 */
	private JniCall() {
	}

	public static JniCall getInstance() {
		return mInstance;
	}

	/**
	 * Byte parameters are signed in Java, so a value from 128 to 255 has to be passed as a cast:
	 * for example, (byte) 0xFF reads as -1 on the Java side but keeps the same 8 bits.
	 */
	public native int Mini_audio_deinit();
	public native int Mini_audio_init();
	public native int Mini_audio_switch(byte on_off);
	public native int Mini_battery_detect(byte[] mPwrType, short[] mPwrVol);
	public native int Mini_battery_update(byte type, short vol);
	public native int Mini_buzzer_switch(byte on);
	public native int Mini_camera_switch(byte on_off);
	public native int Mini_cashbox_switch(byte on, byte way);
	public native int Mini_dataflash_detect();
	public native int Mini_gpiod_switch(byte on_off, byte gpio_flag);
	public native int Mini_idcard_device_detect();
	public native int Mini_idcard_enter_transparent();
	public native int Mini_idcard_exit_transparent();
	/**
	 * The short timeout is signed 16-bit, so its largest value is 32767. The single-element
	 * dataLen array is the only way this call can return a length besides its int result.
	 */
	public native int Mini_idcard_read(short timeout, byte[] data, short[] dataLen);
	public native int Mini_Init(int osType);
	public native int Mini_key_get_key(byte timeout);
	public native int Mini_key_keep_switch(byte on_off);
	public native int Mini_led_switch(byte color, byte on);
	public native int Mini_log_switch(byte on);
	public native int Mini_lowpower_enter();
	public native int Mini_lowpower_exit();
	public native int Mini_m3_updata(byte[] data, byte[] key, byte bin_flag, int verify_flag);
	public native int Mini_manufacturers_get(byte[] code);
	public native int Mini_modem_deinit();
	public native int Mini_modem_init();
	public native int Mini_modem_rec_data(byte[] buff, int[] buff_len, byte timeout);
	public native int Mini_modem_reset();
	public native int Mini_printer_bmp_print(short mode, short width, byte[] bmpData, byte offset, byte format);
	public native int Mini_printer_density_set(byte density);
	public native int Mini_printer_font_print(byte fontLarge, byte[] content);
	public native int Mini_printer_IsPaperExist();
	public native int Mini_printer_parameter_set(byte[] param);
	public native int Mini_printer_start();
	public native int Mini_printer_status_get();
	public native int Mini_printer_stop();
	public native int Mini_printer_TempDet(int[] temp);
	public native int Mini_ps2_deinit();
	public native int Mini_ps2_init(int baudrate, int dataBits, int stopBits, int parity);
	public native int Mini_ps2_read(byte[] data);
	public native int Mini_ps2_write(byte[] data, short dataLen);
	/**
	 * tx_len is a char, Java's only unsigned type, so it covers 0 to 65535; pass a length as
	 * (char) n. rx_len is a char array for the same reason.
	 */
	public native int Mini_psam_apdu(byte[] tx_buff, char tx_len, byte voldef, byte[] rx_buff, char[] rx_len);
	public native int Mini_psam_apdu_init();
	public native int Mini_psam_apdu_register();
	public native int Mini_psam_des_encrypt(byte[] xorvec, byte keyidx, byte mode, byte[] plaintext, byte pos, byte[] ciphertext);
	public native int Mini_psam_detect();
	public native int Mini_psam_history_get(byte voldef, byte[] rlen, byte[] amount, byte[] amount_type, byte[] serial, byte[] date, byte[] time, byte[] type);
	public native int Mini_psam_id_get(byte voldef, byte[] term_id, byte[] psam_id, byte[] data);
	public native int Mini_psam_information_get(Psam_information_cls info, byte voldef, byte[] rlen, byte[] ver);
	public native int Mini_psam_logon_pswd_verify(byte[] pswd, byte pswd_len, byte voldef, byte[] verify, byte[] cnt);
	public native int Mini_psam_poweron_password_modify(byte[] old_key, byte old_pos, byte[] new_key, byte new_pos, byte[] dat, byte dat_len, byte[] cnt);
	public native int Mini_psam_poweron_password_vef(byte[] xor_key, byte xor_pos, byte[] password, byte password_len, byte[] cnt);
	public native int Mini_psam_pwrdown(byte voldef);
	public native int Mini_psam_pwrup(byte voldef, byte sam_type, short[] atr_len, byte[] atr_buff);
	public native int Mini_psam_search(byte[] start, byte[] length, byte[] condition, byte[] max, byte[] domain_num, byte[] domain_len, byte[] domain, byte[] count);
	public native int Mini_psam_slotidx_sel(byte idx);
	public native int Mini_psam_userinfo_get(byte[] pswd, byte voldef, byte timeout, byte[] info, byte[] info_len, Psam_information_cls psam_info);
	public native int Mini_release();
	public native int Mini_rfid_card_is_remove(byte[] cnt);
	public native int Mini_rfid_close();
	public native int Mini_rfid_ewallet_charge(byte block_num, byte operate, int[] value);
	public native int Mini_rfid_ewallet_init(byte block_num, int value);
	public native int Mini_rfid_ewallet_read(byte block_num, int[] value);
	public native int Mini_rfid_halt();
	public native int Mini_rfid_m1card_pswd_verify(byte pswd_num, byte pswd_flag, byte[] pswd, byte[] cnt);
	public native int Mini_rfid_m1card_read(byte block_num, byte[] cnt, byte[] dat);
	public native int Mini_rfid_m1card_write(byte block_num, byte[] dat);
	public native int Mini_rfid_search(byte timeout, int uid_len, byte[] real_len, byte[] uid);
	public native int Mini_rfid_send_apdu(byte[] apdu, short apdu_len, byte[] rdata, short[] rdata_len);
	public native int Mini_scangun_clear_buffer();
	public native int Mini_scangun_control(byte on_off);
	public native int Mini_scangun_recv(byte[] buff);
	public native int Mini_scangun_send(byte[] buff, short buff_len);
	public native int Mini_sim_blank_check(byte update, byte[] cmcc, byte[] lock, byte[] imsi, byte[] smsc, byte[] authen);
	public native int Mini_sim_iccid_get(byte[] len, byte[] iccid);
	public native int Mini_sim_iccid_get_cmcc(byte[] rlen, byte[] iccid);
	public native int Mini_sim_iccid_write_cmcc(byte[] iccid, byte iccid_len);
	public native int Mini_sim_imsi_get_cmcc(byte[] rlen, byte[] imsi);
	public native int Mini_sim_imsi_write(byte[] cmd, byte[] imsi);
	public native int Mini_sim_imsi_write_cmcc(byte[] imsi, byte imsi_len);
	public native int Mini_sim_info_read(byte data_type, byte timeout, byte[] infolen, byte[] data, byte offset);
	public native int Mini_sim_info_write(byte data_type, byte data_len, byte timeout, byte[] data, byte offset);
	public native int Mini_sim_pin_modify_cmcc(byte[] oldpin, byte oldpin_len, byte[] newpin, byte newpin_len, byte[] confirmpin, byte confirmpin_len, byte[] data, byte data_len, byte flag);
	public native int Mini_sim_seqno_get_cmcc(byte[] data_tmp, byte[] data_tmp_len);
	public native int Mini_sim_smsc_get_cmcc(byte[] rlen, byte[] smsc);
	public native int Mini_sim_smsc_write(byte[] smsc, byte smsc_len);
	public native int Mini_sim_smsc_write_cmcc(byte[] smsc, byte smsc_len);
	public native int Mini_sim_write_all_cmcc(byte[] seal, byte seal_len, byte[] iccid, byte iccid_len, byte[] cmcc_imsi, byte cmcc_imsi_len, byte[] smsc, byte smsc_len, byte[] reform_AgentCode, byte reform_AgentCode_len, byte[] reform_CheckerCode, byte reform_CheckerCode_len, byte[] reform_CheckerName, byte reform_CheckerName_len, byte[] CheckDate, byte CheckDate_len, byte[] TerminalNo, byte TerminalNo_len, byte[] NumberType, byte NumberType_len, byte[] previousNumber, byte previousNumber_len, byte[] newNumber, byte newNumber_len);
	public native int Mini_sim_write_all_cmcc_new(byte[] input, short input_len, byte[] response, short[] response_len);
	public native int Mini_version_get(byte verType, byte[] ver);
	public native int Mini_wait_timeout_set(int time);
	public native int setCameraLedSwitch(byte on_off);

	static {
		// Catches Throwable rather than Exception because a missing or incompatible library raises
		// UnsatisfiedLinkError, which is an Error. Catching it keeps class initialization from
		// failing, so getInstance and mLoadLibraryOk stay usable.
		try {
			System.loadLibrary("ajni");
			mLoadLibraryOk = true;
		} catch (Throwable e) {
			// The failure is only logged; callers learn of it from mLoadLibraryOk.
			Log.e("JNI", e.toString());
		}
	}
}
