/*
 * Drives a terminal over a Bluetooth link by wrapping each protocol command in one blocking
 * request-and-reply exchange. Most public methods take the same path: a ProInterface pack routine
 * builds the command frame into a local buffer, the shared CommucationInterface sends it,
 * recvMispos waits for the reply up to a per-command timeout, ProMake.servicePacketGet pulls the
 * service message out of the raw reply, and the matching unpack routine checks it and writes
 * results into arrays the caller supplies. Single-element arrays act as output parameters. Success
 * is reported as 1 and most failures as -1. The PSAM methods also share state kept in Def: the
 * last seen card identity, a verified flag and cached PSAM information.
 */
package com.pelvobex.bluetooth;

import android.util.Log;

import com.guoguang.jni.JniCall;
import com.pelvobex.SYDReader.Commen;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import slam.ajni.IDCardInfo;
import slam.ajni.IDCardProc;
import com.pelvobex.Protocol.Psam_information_cls;

/**
 * Holds no per-instance state. Every method allocates its own buffers, so the only data shared
 * between calls is the static client and the Def fields.
 */
public class ProFinal 
{
	/**
	 * Static, so it is shared by all instances. Constructing a second ProFinal replaces the client
	 * that every existing instance uses. It stays null until the first constructor call, and any
	 * command sent before then fails with a NullPointerException.
	 */
	private static CommucationInterface mBluetoothClient = null; 
	/**
	 * Stores the client in the static field. The newest instance wins for the whole class.
	 */
	public ProFinal(CommucationInterface bluetoothClient)
	{
		mBluetoothClient = bluetoothClient;
	}
	
	/**
	 * 函数功能 : 应用层发送初始化对话信息包的实际发送接口 
	 * 参数 	: void
	 * 返回值   : 不为<0 则通信成功
	 */
	public int Mini_handshake_mid()
	{
		// Fixed 1024-byte buffers are enough for this command's frame and reply. Each call
		// allocates fresh ones, so concurrent calls do not share buffers, though they do share the
		// one link.
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The pack routine writes the frame into tbuf and its length into tbuflen[0]. Only that
		// many bytes are sent.
		ProInterface.Pro_0001_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0001(Mini_handshake_mid) packet failed!");
			return -1;
		}
		
		// recvMispos returns the number of bytes received. Only a count of 0 is treated as a
		// missing reply, here after waiting up to 3000 ms.
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0001(Mini_handshake_mid) reply failed!" );
			return -1;
		}
		// A nonzero result means the raw reply could not be split into a service message. The
		// extracted message and its length land in sermsgbuf and sermsgbuflen[0].
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0001(Mini_handshake_mid) packet failed!" );
			return -1;
		}
		// The unpack routine checks the reply for this command. Any nonzero result is reduced to
		// -1, so the caller cannot see the specific code.
		if(ProInterface.Pro_0001_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "0001(Mini_handshake_mid) failed!");
			return -1;
		}
		// Returns 1 only after all four steps have passed: send, receive, extract, unpack.
		return 1;
	}
	
	/**
	 * 函数功能 : 应用层读取蓝牙终端硬件版本号信息 
	 * 参数 1	: byte drivertype
	 * 参数 2	: byte[] vbuf
	 * 参数 3	: int[] vlen
	 * 返回值   : 不为<0 则通信成功
	 */
	public int Mini_version_get_mid( byte drivertype, byte[] vbuf, int[] vlen  )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// drivertype is carried in the request and picks which version is reported. The value
		// itself is passed through unchecked.
		ProInterface.Pro_0002_Pack(drivertype, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0002(Mini_version_get_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0002(Mini_version_get_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0002(Mini_version_get_mid) packet failed!" );
			return -1;
		}
		// On success the version bytes are in vbuf and their count in vlen[0]. Both must be
		// non-null and large enough for what the unpack routine writes.
		if(ProInterface.Pro_0002_Unpack(sermsgbuf, sermsgbuflen[0], vbuf, vlen)!=0){
			Log.e("", "0002(Mini_version_get_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 函数功能 : 应用层查询电池当前情况
	 * 参数 1	: byte[] batteryInfo 电池信息
	 * 参数 2	: int[] infoLen 电池信息长度
	 * 返回值   : 不为<0 则执行成功
	 */
	public int Mini_battery_detect_mid( byte[] batteryInfo, int[] infoLen)
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		ProInterface.Pro_0005_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0005(Mini_battery_detect_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0005(Mini_battery_detect_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0005(Mini_battery_detect_mid) packet failed!" );
			return -1;
		}
		// Battery data is written to batteryInfo with its length in infoLen[0]. The method itself
		// does not interpret the bytes.
		if(ProInterface.Pro_0005_Unpack(sermsgbuf, sermsgbuflen[0], batteryInfo, infoLen)!=0){
			Log.e("", "0005(Mini_battery_detect_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 进入低功耗模式 
	 * @return
	 */
	public int Mini_lowpower_enter_mid()
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// A command with no payload that needs only an acknowledgement, using the short 3000 ms
		// wait.
		ProInterface.Pro_0009_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0009(Mini_lowpower_enter_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0009(Mini_lowpower_enter_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0009(Mini_lowpower_enter_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_0009_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "0009(Mini_lowpower_enter_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 退出低功耗模式 
	 * @return
	 */
	public int Mini_lowpower_exit_mid()
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The counterpart to the low-power entry command, with the same no-payload request and
		// acknowledgement-only reply.
		ProInterface.Pro_000A_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 000A(Mini_lowpower_exit_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 000A(Mini_lowpower_exit_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 000A(Mini_lowpower_exit_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_000A_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "000A(Mini_lowpower_exit_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 设置LED灯闪烁设置 
	 * @return
	 */
	public int Mini_led_switch_mid( byte led, byte led_status )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The led selector and led_status are packed as given, with no range check here.
		ProInterface.Pro_0201_Pack(led, led_status, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0201(Mini_led_switch_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0201(Mini_led_switch_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0201(Mini_led_switch_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_0201_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "0201(Mini_led_switch_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 配置蜂鸣器是否鸣叫 
	 * @return
	 */
	public int Mini_buzzer_switch_mid( byte buzzer_status )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// buzzer_status is sent as given. A nonzero unpack result becomes -1.
		ProInterface.Pro_0202_Pack(buzzer_status, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0202(Mini_buzzer_switch_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0202(Mini_buzzer_switch_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0202(Mini_buzzer_switch_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_0202_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "0202(Mini_buzzer_switch_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 上电操作 
	 * @return
	 */
	public int Mini_psam_pwrup_mid( byte psam_idx, byte rst_type, byte[] atrbuf, int[] atrbuflen )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Clears the caller's length before the exchange, so a failure before unpacking leaves it
		// at 0. A null length array is replaced with a local one, which lets callers that do not
		// need the reply data pass null.
		if(atrbuflen != null){ 
			atrbuflen[0] = 0;
		}else{
			atrbuflen = new int[1];
		}
		
		// A null atrbuf is swapped for a local 1024-byte buffer. Callers that pass null cannot see
		// the reply bytes, only the return code.
		if(atrbuf == null){
			atrbuf = new byte[1024];
		}		
		
		// psam_idx selects the slot and rst_type is forwarded untouched. Other methods in this
		// class always pass 0x02 for it.
		ProInterface.Pro_0302_Pack(psam_idx, rst_type, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0302(Mini_psam_pwrup_mid) packet failed!");
			return -1;
		}
		
		// Waits up to 15000 ms rather than 3000 ms, as the other card-level commands here do.
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0302(Mini_psam_pwrup_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0302(Mini_psam_pwrup_mid) packet failed!" );
			return -1;
		}
		// On success the reply bytes are copied into atrbuf with their count in atrbuflen[0].
		// Callers such as Mini_psam_information_get_mid depend on this.
		if(ProInterface.Pro_0302_Unpack(sermsgbuf, sermsgbuflen[0], atrbuf, atrbuflen)!=0){
			Log.e("", "0302(Mini_psam_pwrup_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 下电操作 
	 * @return
	 */
	public int Mini_psam_pwrdown_mid( byte psam_idx )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Uses the 3000 ms wait, and callers ignore its result. Mini_psam_slotidx_get_mid and the
		// APDU method call it purely for cleanup.
		ProInterface.Pro_0303_Pack(psam_idx, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0303(Mini_psam_pwrdown_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0303(Mini_psam_pwrdown_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0303(Mini_psam_pwrdown_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_0303_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "0303(Mini_psam_pwrdown_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	/**
	 * 获取当前存在的psam卡
	 * @return
	 */
	public int Mini_psam_slotidx_get_mid()
	{
		// The reply buffer is reused across attempts and its contents are thrown away. Only
		// whether power-up returns 1 matters.
		byte[] atrbuf = new byte[64];
		int[] atrbuflen = new int[1];
		atrbuflen[0] = 0;
		int ret;
	    int i;
		// psamidx is a bit mask of slots found: bit 0 means slot 1 and bit 1 means slot 2. The
		// possible results are 0, 1, 2 or 3.
		int psamidx = 0x00;
	    byte psamflag = 0x00;
	    // i%2+1 alternates the flag 1, 2, 1, 2, which gives each slot up to two power-up attempts.
	    // For example, if slot 1 fails at i=0 and succeeds at i=2 while slot 2 succeeds at i=1,
	    // the mask goes 0 → 2 → 3 and the loop returns early with 3.
	    for (i=0; i<4; i++){
	        psamflag = (byte)(i%2+1);
	        // Skips a slot already marked present, so a slot that succeeded on its first attempt
	        // is not powered up again.
	        if ((psamidx & psamflag) == psamflag) 
	        	continue;
	        ret = Mini_psam_pwrup_mid(psamflag, (byte)0x02, atrbuf, atrbuflen); 
	        if (ret == 1){
	            // Each slot that powers up is powered straight back down. This probe leaves no
	            // slot powered.
	            Mini_psam_pwrdown_mid(psamflag);
	            psamidx |= psamflag;
	            // Both bits set means nothing is left to probe, so the remaining iterations are
	            // skipped.
	            if (psamidx == 0x03) {
                    Log.d("", "PsamIdx="+psamidx);
                    return psamidx;
                }
	        }
	    }
	    Log.d("", "PsamIdx="+psamidx);
	    // Returns the partial mask, 0 if no slot answered. A failed power-up is never reported as
	    // -1 here.
	    return psamidx;
	}
	
	/**
	 * PSAM卡APDU指令交换 
	 * @return
	 */
	public int Mini_psam_apdu_mid( byte[] inapdu, char inapdu_len, byte psam_idx, byte[] outapdu, char[] outapdu_len )
	{
		// Sends one APDU to an already powered slot. It never powers the slot up or down itself.
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		Log.e( "0304", " 0304(Mini_psam_apdu_mid) packet "+"in"  );
		// inapdu_len is a char, an unsigned 16-bit count. It tells the pack routine how many bytes
		// of inapdu to send.
		ProInterface.Pro_0304_Pack(psam_idx, inapdu, inapdu_len, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0304(Mini_psam_apdu_mid) packet failed!");
			return -1;
		}
		
		// APDU exchanges use the 15000 ms wait.
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0304(Mini_psam_apdu_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0304(Mini_psam_apdu_mid) packet failed!" );
			return -1;
		}
		// The unpack routine reports the response length as an int in a temporary array.
		int[] tmp_outapdu_len = new int[1];
		if(ProInterface.Pro_0304_Unpack(sermsgbuf, sermsgbuflen[0], outapdu, tmp_outapdu_len)!=0){
			Log.e("", "0304(Mini_psam_apdu_mid) failed!");
			return -1;
		}
		// Narrows the length to char, which keeps the low 16 bits. outapdu_len must be a non-null
		// array of length at least 1.
		outapdu_len[0] = (char)tmp_outapdu_len[0];
		return 1;
	}	
	/**
	 * PSAM卡APDU指令交换，PowerUpPsam为真时先上电，成功后下电；出错时均下电 
	 * @return
	 */
	public int Mini_psam_apdu_mid( byte[] inapdu, char inapdu_len, byte psam_idx, byte[] outapdu, char[] outapdu_len, boolean PowerUpPsam )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// With PowerUpPsam set, the slot is powered up first using reset type 0x02. The reply
		// bytes go into a local 64-byte buffer that is then discarded.
		if( PowerUpPsam )
		{
			byte[] atrbuf = new byte[64];
			int[] atrbuflen = new int[1];
			atrbuflen[0] = 0;
			int ret;
			ret = Mini_psam_pwrup_mid(psam_idx, (byte)0x02, atrbuf, atrbuflen ); 
    		// A failed power-up returns its own result, -1, straight away without a power-down.
    		if( 1 != ret ){ 
    			return ret;
    		}
		}
		
		Log.e( "0304", " 0304(Mini_psam_apdu_mid) packet "+"in"  );
		ProInterface.Pro_0304_Pack(psam_idx, inapdu, inapdu_len, tbuf, tbuflen);
		
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0304(Mini_psam_apdu_mid) packet failed!");
			// From here on, every failure path powers the slot down before returning -1. This
			// happens whether or not this call powered it up.
			Mini_psam_pwrdown_mid(psam_idx);
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0304(Mini_psam_apdu_mid) reply failed!" );
			Mini_psam_pwrdown_mid(psam_idx);
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0304(Mini_psam_apdu_mid) packet failed!" );
			Mini_psam_pwrdown_mid(psam_idx);
			return -1;
		}
		int[] tmp_outapdu_len = new int[1];
		if(ProInterface.Pro_0304_Unpack(sermsgbuf, sermsgbuflen[0], outapdu, tmp_outapdu_len)!=0){
			Log.e("", "0304(Mini_psam_apdu_mid) failed!");
			Mini_psam_pwrdown_mid(psam_idx);
			return -1;
		}
		outapdu_len[0] = (char)tmp_outapdu_len[0];
		// On success the slot is powered down only if this call powered it up. Otherwise it stays
		// powered for further APDUs.
		if( PowerUpPsam )
			Mini_psam_pwrdown_mid(psam_idx);
		return 1;
	}	
	    
    /**
     * 记录新的PSAM卡ID并清除校验标志 
     */
    private void reset( byte[] psamid, int id_len )
    {
        // Clearing the verified flag forces the next Mini_psam_information_get_mid to redo the
        // 0305 exchange.
        Def.gProPsamVerifyOk = false;
        // The new array is exactly id_len long, which the later length comparison relies on.
        // psamid must hold at least id_len bytes, or arraycopy throws.
        Def.gProPsamID = new byte[id_len];
        System.arraycopy(psamid, 0, Def.gProPsamID, 0, id_len);
    }
    	
	public int Mini_psam_information_get_mid( Psam_information_cls presult, byte psam_idx, byte[] hsbuf, byte[] retnumbuf )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The bytes returned by power-up serve as this card's identity, and their count as its
		// length.
		byte psamid[] = new byte[64]; 	//PSAM卡ID 
        int psamidlen[] = new int[1];	//PSAM卡ID数据长度 
        psamidlen[0] = 0;
        
        // The slot is powered down right after power-up, before ret is even checked. A failed
        // power-up therefore still gets a power-down, then returns its result.
        int ret  = Mini_psam_pwrup_mid(psam_idx, (byte)0x02, psamid, psamidlen );
        Mini_psam_pwrdown_mid(psam_idx);
        if(ret != 1){
    		return ret;
    	} 
 
        // There are three cases. If nothing is stored yet, this card is recorded. If the stored ID
        // has the same length, the bytes are compared one by one. Otherwise the card is treated as
        // changed. For example, a stored 10-byte ID that differs from the new one at index 3
        // triggers reset and the loop stops. An identical ID leaves the verified flag as it was.
        if( null == Def.gProPsamID ){
        	Log.e("", "第一次获取PSAM卡通信参数!");
        	reset(psamid, psamidlen[0]);
        }else if( psamidlen[0] == Def.gProPsamID.length ){
        	for( int j=0; j<psamidlen[0]; j++ ){
        		if( Def.gProPsamID[j] != psamid[j] ){
        			Log.e("", "PSAM卡被更换!");
        			reset(psamid, psamidlen[0]);
        			break;
        		}
        	}
        }else{
        	Log.e("", "PSAM卡被更换!");
        	reset(psamid, psamidlen[0]);
        }
        
        // Only an unverified card costs a 0305 exchange. A card already verified is served from
        // the Def cache, with no further link traffic after the power cycle.
        if( !Def.gProPsamVerifyOk )
        {
	        // hsbuf and retnumbuf are passed through to the pack routine unchanged.
	        ProInterface.Pro_0305_Pack(psam_idx, hsbuf, retnumbuf, tbuf, tbuflen);
			if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
				Log.e("", "send 0305(Mini_psam_information_get_mid) packet failed!");
				// Every failure from here returns -1 with the verified flag still false, so the
				// next call retries the 0305 exchange.
				return -1;
			}
			
			int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
			if( 0 == recvlen ){
				Log.e( "", "recv 0305(Mini_psam_information_get_mid) reply failed!" );
				return -1;
			}
			if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 )
			{
				Log.e( "", "analyse 0305(Mini_psam_information_get_mid) packet failed!" );
				return -1;
			}
			// The parsed card information is written into the caller's presult. The nonzero code
			// is logged in hex before being reduced to -1.
			ret = ProInterface.Pro_0305_Unpack(sermsgbuf, sermsgbuflen[0], presult);
			if(ret !=0 ){
				Log.e("", String.format("0305(Mini_psam_information_get_mid) failed, res=0x%02x", ret) );
				return -1;
			}
			
			// Caches the fresh result and marks the card verified. Later calls for the same card
			// copy it back instead of asking the terminal.
			Def.copyPsamInfo( presult, Def.gProPsamInfo );
			Def.gProPsamVerifyOk = true;
        }else{
        	// Fills presult from the cache. Cached data is only reused while the card identity has
        	// not changed.
        	Def.copyPsamInfo( Def.gProPsamInfo, presult );
        } 
        
		return 1;
	}
	
	public int Mini_psam_des_encrypt_mid( byte[] indatarr,
			byte datalen, byte keyid, byte[] keyrr, byte mode, 
			byte[] outdatarr )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The pack routine's argument order differs from this method's parameter order: key id,
		// key bytes, mode, length, then data. datalen is a byte, so it is taken as a signed value
		// here.
		ProInterface.Pro_0306_Pack(keyid, keyrr, mode, datalen, indatarr, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0306(Mini_psam_des_encrypt_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0306(Mini_psam_des_encrypt_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0306(Mini_psam_des_encrypt_mid) packet failed!" );
			return -1;
		}
		// The unpack routine reports an output length, but it is not returned to the caller. Only
		// outdatarr receives data.
		int pnplen[] = new int[1];
		pnplen[0] = 0;
		int ret;
		ret = ProInterface.Pro_0306_Unpack(sermsgbuf, sermsgbuflen[0], outdatarr, pnplen);	
		if(ret !=0 ){
			Log.e("", String.format("0306(Mini_psam_des_encrypt_mid) failed, res=0x%02x", ret) );
			return -1;
		}
		return 1;
	}
	
	public int Mini_psam_id_get_mid( byte idpsam, byte[] resultbuf, byte[] psamid, byte[] psamidlen )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		int ret;
		// idpsam and resultbuf go into the request. The reply fills psamid, with its length
		// returned as a byte array rather than int[].
		ProInterface.Pro_0307_Pack(idpsam, resultbuf, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0307(Mini_psam_id_get_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0307(Mini_psam_id_get_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0307(Mini_psam_id_get_mid) packet failed!" );
			return -1;
		}
		// The unpack code is logged in hex, and the caller gets -1.
		ret = ProInterface.Pro_0307_Unpack(sermsgbuf, sermsgbuflen[0], psamid, psamidlen);	
		if(ret !=0 ){
			Log.e("", String.format("0307(Mini_psam_id_get_mid) failed, res=0x%02x", ret) );
			return -1;
		}
		return 1;
	}
	
	public int Mini_psam_poweron_password_vef_mid(byte[] psam_idx_buf, byte psam_idx, byte[] poweron_pwd_retnum, byte poweron_pwd_len, byte[] poweron_pwd )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Packs the password length and bytes ahead of the slot index and slot buffer, an order
		// different from the parameter list.
		ProInterface.Pro_0309_Pack(poweron_pwd_len, poweron_pwd, psam_idx, psam_idx_buf, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0309(Mini_psam_poweron_password_vef_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0309(Mini_psam_poweron_password_vef_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0309(Mini_psam_poweron_password_vef_mid) packet failed!" );
			return -1;
		}
		int ret;
		// The unpack routine writes directly into the shared Def.gProPsamInfo cache, as well as
		// the caller's poweron_pwd_retnum.
		ret = ProInterface.Pro_0309_Unpack(sermsgbuf, sermsgbuflen[0], poweron_pwd_retnum, Def.gProPsamInfo);	
		if(ret !=0 ){
			Log.e("", String.format("0309(Mini_psam_poweron_password_vef_mid) failed, res=0x%02x", ret) );
			// Unlike most methods here, returns the unpack routine's own nonzero code rather than
			// -1. Callers can tell a rejected password from a link failure, which still returns
			// -1.
			return ret;
		}
		return 1;
	}
	
	public int Mini_psam_poweron_password_modify_mid(byte[] psam_idx_buf, byte psam_idx, 
			                                         byte[] new_poweron_pwd, byte new_poweron_pwd_len, 
			                                         byte[] poweron_pwd_retnum, byte old_poweron_pwd_len, byte[] old_poweron_pwd )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The old password comes first, then the slot, then the new password.
		ProInterface.Pro_0308_Pack(old_poweron_pwd_len, old_poweron_pwd, psam_idx, psam_idx_buf, new_poweron_pwd_len, new_poweron_pwd, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0308(Mini_psam_poweron_password_modify_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0308(Mini_psam_poweron_password_modify_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0308(Mini_psam_poweron_password_modify_mid) packet failed!" );
			return -1;
		}
		int ret;
		ret = ProInterface.Pro_0308_Unpack(sermsgbuf, sermsgbuflen[0], poweron_pwd_retnum);	
		if(ret !=0 ){
			Log.e("", String.format("0308(Mini_psam_poweron_password_modify_mid) failed, res=0x%02x", ret) );
			// As in the verify method, the unpack code is passed back to the caller unchanged.
			return ret;
		}
		return 1;
	}
	
	public int Mini_sim_blank_check_mid( byte psam_idx, byte[] keyid, byte[] keyver, byte[] retimsi, byte[] retnumbuf, byte[] simiccid ){
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Only the slot index is sent. All the other parameters receive output from the reply.
		ProInterface.Pro_030A_Pack(psam_idx, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 030A(Mini_sim_blank_check_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 030A(Mini_sim_blank_check_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 030A(Mini_sim_blank_check_mid) packet failed!" );
			return -1;
		}
		// A successful reply fills keyid, keyver, retimsi, retnumbuf and simiccid. Each must be
		// non-null and large enough for the unpack routine.
		if(ProInterface.Pro_030A_Unpack(sermsgbuf, sermsgbuflen[0], keyid, keyver, retimsi, retnumbuf, simiccid)!=0){
			Log.e("", "030A(Mini_sim_blank_check_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	public int Mini_sim_imsi_write_mid( byte[] tmpkeyid, byte[] tmpretimsi )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The key id and IMSI bytes are sent, and only an acknowledgement comes back.
		ProInterface.Pro_030B_Pack(tmpkeyid, tmpretimsi, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 030B(Mini_sim_imsi_write_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 030B(Mini_sim_imsi_write_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 030B(Mini_sim_imsi_write_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_030B_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "030B(Mini_sim_imsi_write_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	public int Mini_sim_smsc_write_mid( byte[] tmpsmsc )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Sends the given bytes with command 030C, and only an acknowledgement comes back.
		ProInterface.Pro_030C_Pack(tmpsmsc, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 030C(Mini_sim_smsc_write_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 030C(Mini_sim_smsc_write_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 030C(Mini_sim_smsc_write_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_030C_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "030C(Mini_sim_smsc_write_mid) failed!");
			return -1;
		}
		return 1;
	}
	
	
	/* 	把char型数组转换成byte型数组 */
    private byte[] getBytes(char[] chars) {
        // Encodes the chars as UTF-8.
        Charset cs = Charset.forName ("UTF-8");
        CharBuffer cb = CharBuffer.allocate (chars.length);
        cb.put (chars);
        ((Buffer) cb).flip ();
        ByteBuffer bb = cs.encode (cb);
 
        // Returns the whole backing array, whose length is the buffer capacity, not the count of
        // encoded bytes.
        return bb.array(); 
    }
	 
    /* 	把byte型数组转换成char型数组 */
    private char[] getChars(byte[] bytes) {
        // Decodes the bytes as UTF-8, the mirror of getBytes.
        Charset cs = Charset.forName ("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate (bytes.length);
        bb.put (bytes);
        ((Buffer) bb).flip ();
        // Decoding reads from position to limit, which is why the flip before it matters.
        CharBuffer cb = cs.decode (bb);
         
        return cb.array();
    } 
    
    public int Mini_sim_iccid_get_mid( byte[] smsc, byte[] iccebuf )
	{
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		int ret;
		// The request has no payload. The reply fills smsc and iccebuf.
		ProInterface.Pro_030F_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 030F(Mini_sim_iccid_get_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 030F(Mini_sim_iccid_get_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 030F(Mini_sim_iccid_get_mid) packet failed!" );
			return -1;
		}
		ret = ProInterface.Pro_030F_Unpack(sermsgbuf, sermsgbuflen[0], smsc, iccebuf);	
		if(ret !=0 ){
			Log.e("", "030F(Mini_sim_iccid_get_mid) failed!" );
			return -1;
		}
		return 1;
	}
    
    public int Mini_set_camera_param_mid(byte imagewidth, byte imageheight, short interval,short rgain){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Width and height are single bytes, while interval and rgain are shorts. All are packed
		// as given.
		ProInterface.Pro_A001_Pack(imagewidth, imageheight, interval, rgain, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A001(Mini_set_camera_param_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A001(Mini_set_camera_param_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A001(Mini_set_camera_param_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_A001_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "A001(Mini_set_camera_param_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_take_picture_mid(short imagewidth, byte[] imageheight){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Packs the two parameters as given. This command uses the 15000 ms wait, longer than the
		// 3000 ms used for A001.
		ProInterface.Pro_A002_Pack(imagewidth, imageheight, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A002(Mini_take_picture_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A002(Mini_take_picture_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A002(Mini_take_picture_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_A002_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "A002(Mini_take_picture_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_get_picture_mid(short subcont, byte[] imagewidth, short imageheight, short offset, short getlen, short[] imagecont, short[] imagecrc, short[] imagelen, byte[] imagedata){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		// The reply buffers are sized from getlen plus 50 rather than a fixed 1024. A request for
		// getlen = 1000 bytes gets 1050-byte buffers, so the chunk plus the surrounding packet
		// fields fit. getlen is a short, so a negative value makes this allocation throw.
		byte[] recvbuf = new byte[getlen + 50];
		byte[] sermsgbuf = new byte[getlen + 50];
		int[] sermsgbuflen = new int[1];
		
		// subcont, offset and getlen choose which part of the image this exchange fetches. One
		// call returns one chunk.
		ProInterface.Pro_A003_Pack(subcont, imagewidth, imageheight, offset, getlen, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A003(Mini_get_picture_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A003(Mini_get_picture_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A003(Mini_get_picture_mid) packet failed!" );
			return -1;
		}
		// Fills the chunk's imagecont, imagecrc and imagelen outputs and copies its bytes into
		// imagedata.
		if(ProInterface.Pro_A003_Unpack(sermsgbuf, sermsgbuflen[0], imagecont, imagecrc, imagelen, imagedata)!=0){
			Log.e("", "A003(Mini_get_picture_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_set_ocr_param_mid(byte ocrparam){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Sends the single ocrparam byte with the 3000 ms wait.
		ProInterface.Pro_A004_Pack(ocrparam, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A004(Mini_set_ocr_param_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A004(Mini_set_ocr_param_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A004(Mini_set_ocr_param_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_A004_Unpack(sermsgbuf, sermsgbuflen[0])!=0){
			Log.e("", "A004(Mini_set_ocr_param_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_ocr_id_mid(short ocrresultlen, byte[] ocrresult, short[] imagelen, byte[] imagedata){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// The reply is read into fixed 1024-byte buffers. On success its image length and data go
		// into imagelen[0] and imagedata.
		ProInterface.Pro_A005_Pack(ocrresultlen, ocrresult, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A005(Mini_ocr_id_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A005(Mini_ocr_id_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A005(Mini_ocr_id_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_A005_Unpack(sermsgbuf, sermsgbuflen[0],imagelen, imagedata )!=0){
			Log.e("", "A005(Mini_ocr_id_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_take_and_ocr_mid(short ocrresultlen, byte[] ocrresult, short[] imagelen, byte[] imagedata){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Same request and reply shape as A005 but command A006.
		ProInterface.Pro_A006_Pack(ocrresultlen, ocrresult, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send A006(Mini_take_and_ocr_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv A006(Mini_take_and_ocr_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse A006(Mini_take_and_ocr_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_A006_Unpack(sermsgbuf, sermsgbuflen[0],imagelen, imagedata )!=0){
			Log.e("", "A006(Mini_take_and_ocr_mid) failed!");
			return -1;
		}
		return 1;
    }
	
    public int Mini_idcard_read(short[] namestr, byte[] identity ){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		// Reply buffers are 2048 bytes because this reply is read whole into one buffer.
		byte[] recvbuf = new byte[2048];
		byte[] sermsgbuf = new byte[2048];
		int[] sermsgbuflen = new int[1];

		ProInterface.Pro_0A04_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0A04(Mini_idcard_read) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0A04(Mini_idcard_read) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0A04(Mini_idcard_read) packet failed!" );
			return -1;
		}
		// Dumps the extracted service message for debugging before it is unpacked.
		Commen.printHex(sermsgbuf, (short)0);
		// Fills namestr and identity. identity is the raw data that the three-argument overload
		// parses further.
		if(ProInterface.Pro_0A04_Unpack(sermsgbuf, sermsgbuflen[0], namestr, identity )!=0){
			Log.e("", "0A04(Mini_idcard_read) failed!");
			return -1;
		}
		return 1;
    }
    
	public int Mini_idcard_read(short[] namestr, byte[] identity, byte[] idcardImage ){
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[2048];
		byte[] sermsgbuf = new byte[2048];
		int[] sermsgbuflen = new int[1];
		
		// info, retlen and wlt are filled by Parse_card_info below. Of these, only wlt is used
		// afterwards.
		IDCardInfo info = new IDCardInfo();
		byte[] wlt = new byte[2048];
		int[] retlen = new int[2];
		
		ProInterface.Pro_0A04_Pack(tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send 0A04(Mini_idcard_read) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv 0A04(Mini_idcard_read) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse 0A04(Mini_idcard_read) packet failed!" );
			return -1;
		}
		Commen.printHex(sermsgbuf, (short)0);
		if(ProInterface.Pro_0A04_Unpack(sermsgbuf, sermsgbuflen[0], namestr, identity )!=0){
			Log.e("", "0A04(Mini_idcard_read) failed!");
			return -1;
		}
		//解析数据
		new IDCardProc().Parse_card_info(identity, info, retlen, wlt);
		
		//解析数据结束
		try{
			// Output buffer for the native conversion. Its size and the 708 argument are values
			// the native call expects and are passed as given.
			byte[] WltFingerBuf = new byte[38862];
			int rc = JniCall.Huaxu_Wlt2Bmp(wlt, WltFingerBuf, 708);
			// Only a result of exactly 1 counts as success. Any other value returns -1 and leaves
			// idcardImage untouched.
			if(rc == 1){
				// Copies idcardImage.length bytes, so the caller's array sets how much is copied.
				// If it is longer than 38862, the copy throws and the catch below turns that into
				// -1.
				for(int i=0; i< idcardImage.length; i++){
					idcardImage[i] = WltFingerBuf[i];
				}
			}else{
				return -1;
			}
			
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
		return 1;
    }
    
    public int Mini_send_update_fileInfo_mid(byte ProVersion, byte[] ProName, int ProLen, short BlockLen, int PackLen)
    {
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Packs the program details and block sizes as given with command B001, using the short
		// 3000 ms wait.
		ProInterface.Pro_B001_Pack(ProVersion, ProName, ProLen, BlockLen, PackLen, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send B001(Mini_send_update_fileInfo_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 3*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv B001(Mini_send_update_fileInfo_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_B001_Unpack(sermsgbuf, sermsgbuflen[0]) != 0){
			Log.e("", "B001(Mini_send_update_fileInfo_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_calc_crc( byte[] buf, int offset, int len, int crclast ){
		// Passes crclast before len, matching CalcCrcValue's parameter order, which differs from
		// this method's.
		return CalcCrc.CalcCrcValue( buf, offset, crclast, len );
    } 
    
    public int Mini_send_update_blockdata_mid(byte BlockNum, short BlockLen, short DataLen, byte[] ProData, int CRC16Value)
    {
    	// The send buffer is 4096+100 bytes instead of 1024 because the packed frame carries
    	// ProData. The reply buffers remain 1024 bytes.
    	byte[] tbuf = new byte[4096+100];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// BlockNum, the two lengths, the data and CRC16Value are packed as given. No CRC is
		// computed here.
		ProInterface.Pro_B002_Pack(BlockNum, BlockLen, DataLen, ProData, CRC16Value, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send B001(Mini_send_update_fileInfo_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 15*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv B001(Mini_send_update_fileInfo_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_B002_Unpack(sermsgbuf, sermsgbuflen[0]) != 0){
			Log.e("", "B001(Mini_send_update_fileInfo_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_send_update_cmd_mid( byte res ){
    	byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		ProInterface.Pro_B003_Pack(res, tbuf, tbuflen);
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send B003(Mini_send_update_cmd_mid) packet failed!");
			return -1;
		}
		
		// This command waits up to 30000 ms, the longest timeout used here alongside B005.
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 30*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv B003(Mini_send_update_cmd_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse B003(Mini_send_update_cmd_mid) packet failed!" );
			return -1;
		}
		if(ProInterface.Pro_B003_Unpack(sermsgbuf, sermsgbuflen[0]) != 0){
			Log.e("", "B003(Mini_send_update_cmd_mid) failed!");
			return -1;
		}
		return 1;
    }
    
    public int Mini_get_update_info_mid( byte pack_size, byte[] update_flag, byte[] sn, byte[] terminal_num, short[] ttl_v, byte[] result, byte[] suc_pack ){
		byte[] tbuf = new byte[1024];
		int[] tbuflen = new int[1];
		byte[] recvbuf = new byte[1024];
		byte[] sermsgbuf = new byte[1024];
		int[] sermsgbuflen = new int[1];
		
		// Also uses the 30000 ms wait.
		ProInterface.Pro_B005_Pack( pack_size, tbuf, tbuflen );
		if(!mBluetoothClient.send(tbuf, 0, tbuflen[0])){
			Log.e("", "send B005(Mini_get_update_info_mid) packet failed!");
			return -1;
		}
		
		int recvlen = mBluetoothClient.recvMispos(recvbuf, 30*1000);
		if( 0 == recvlen ){
			Log.e( "", "recv B005(Mini_get_update_info_mid) reply failed!" );
			return -1;
		}
		if( ProMake.servicePacketGet( recvbuf, recvlen, sermsgbuf, sermsgbuflen )!=0 ){
			Log.e( "", "analyse B005(Mini_get_update_info_mid) packet failed!" );
			return -1;
		}
		// Presets the flag to 0, so if the unpack routine leaves it unset the method returns 0.
		// update_flag must be a non-null array of at least one element, or this line throws before
		// any reply is parsed.
		update_flag[0] = 0;
		// On success fills update_flag, sn, terminal_num, ttl_v, result and suc_pack from one
		// reply.
		if(ProInterface.Pro_B005_Unpack(sermsgbuf, sermsgbuflen[0], update_flag, sn, terminal_num, ttl_v, result, suc_pack) != 0){
			Log.e("", "B005(Mini_get_update_info_mid) failed!");
			return -1;
		}
		// This is the only method with three outcomes: -1 for a failed exchange, 0 when the reply
		// succeeded but the flag is clear, and 1 when the flag is set.
		if(update_flag[0] == 0) return 0;
		return 1;
    }
  
}
