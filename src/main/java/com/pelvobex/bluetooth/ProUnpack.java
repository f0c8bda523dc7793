/*
 * Decodes response payloads. Every method treats data[0] as a status byte and, only when it is
 * zero, extracts fields at fixed or length-prefixed positions into caller-supplied one-element out
 * arrays, plain buffers or a Psam_information_cls object. Two-byte fields are converted through
 * Commen.bytes2int, except in unpackB005, which assembles them itself low byte first. Most methods
 * return -1 on a nonzero status, several return the status value itself, and -1 is also returned
 * when the private fits check rejects a copy whose length comes from the payload. Fixed-offset
 * reads are not checked by fits, so data shorter than the layout throws.
 */
package com.pelvobex.bluetooth;

import android.util.Log;

import com.pelvobex.Protocol.Psam_information_cls;
import com.pelvobex.SYDReader.Commen;

/*
 * 功能描述:终端请求包解包函数 
 */
public class ProUnpack {
  
    /**
     * Returns 0 only for a zero status byte and -1 otherwise; data_len is ignored, as in every
     * method that copies nothing.
     */
    public static int unpack0001(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        return 0;
    }
    
    public static int unpack0002(byte[] data, int data_len, byte[] buf, int buf_size[])
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        byte temp[] = new byte [2];
        
        temp[0] = data[1];
        temp[1] = data[2];

        // buf_size is written before the bounds check, so on a -1 return it still holds the
        // decoded length.
        buf_size[0] = Commen.bytes2int(temp);
       
        if (!fits(data, 3, buf, buf_size[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 3, buf, 0, buf_size[0]);
        
        return 0;    
    }    
    
    /**
     * flag comes from data[1] and size from data[2..3]; nothing is copied, so no bounds check is
     * needed beyond data having four bytes.
     */
    public static int unpack0005(byte[] data, int data_len, byte[] flag, int size[])
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        flag[0] = data[1];
        
        byte temp[] = new byte [2];
        
        temp[0] = data[2];
        temp[1] = data[3];

        size[0] = Commen.bytes2int(temp);

        return 0;    
    }
    
    public static int unpack0009(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }
        
        return 0;
    }
    
    public static int unpack000A(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        return 0;
    }

    public static int unpack0201(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        return 0;
    }  
    
    public static int unpack0202(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1; 
        }

        return 0;
    }  
    
    /**
     * Returns the status byte itself; because Java bytes are signed, status values 0x80 to 0xFF
     * come back negative.
     */
    public static int unpack0301(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return data[0]; 
        }
        else
        {
            return 0;
        }
    }    
    
    public static int unpack0302(byte[] data, int data_len, byte[] buf, int buf_size[])
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }
       
        
        // The payload is everything after the status byte: data_len 9 gives 8 bytes copied from
        // data[1]. A data_len of 0 yields -1 here, which fits rejects, so the method returns -1.
        buf_size[0] = data_len - 1;     
        
        if(buf_size[0] != 0)
        {
            if (!fits(data, 1, buf, buf_size[0]))
            {
                return -1;
            }
            Log.d("","unpack0302:" + buf_size[0]);
            System.arraycopy(data, 1, buf, 0, buf_size[0]);
        }

        return 0;    
    }

    public static int unpack0303(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }

        return 0;
    }    

    public static int unpack0304(byte[] data, int data_len, byte[] buf, int buf_size[])
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }
        
        byte temp[] = new byte [2];
        
        temp[0] = data[1];
        temp[1] = data[2];
       
        // The cast to short turns a decoded value of 32768 or more into a negative length, which
        // fits rejects with -1.
        short len = (short)Commen.bytes2int(temp);
        
        buf_size[0] = len;     
        
        if(buf_size[0] != 0)
        {
            if (!fits(data, 3, buf, buf_size[0]))
            {
                return -1;
            }
            System.arraycopy(data, 3, buf, 0, buf_size[0]);
        }

        return 0;    
    }
    
    public static int unpack0305(byte[] data, int data_len, Psam_information_cls psam)
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }
        
        // Fixed layout after skipping data[1..2]: text fields run from offset 4 to 212 in widths
        // 21, 21, 31, 31, 31, 21, 21, then four-byte IPs each followed by two two-byte ports, and
        // finally a 21-byte binding number ending at index 233. data must therefore hold at least
        // 234 bytes, and each psam array must be at least as wide as its copy.
        psam.type = data[3];
        
        System.arraycopy(data, 4, psam.FSK_tel, 0, 21);
        System.arraycopy(data, 25, psam.FSK_tel_bak, 0, 21);
        System.arraycopy(data, 46, psam.apn, 0, 31); /* APN */
        System.arraycopy(data, 77, psam.user, 0, 31); /* APN username */
        System.arraycopy(data, 108, psam.password, 0, 31); /* APN password */
        System.arraycopy(data, 139, psam.SMSC, 0, 21); /* SMS centre address */
        System.arraycopy(data, 160, psam.SMSC_bak, 0, 21); /* backup SMS centre address */
        System.arraycopy(data, 181, psam.master_ip, 0, 4); /* Master Server IP address */
        
        byte temp[] = new byte [2];
        
        temp[0] = data[185];
        temp[1] = data[186];
       
        psam.master_sendport = (short)Commen.bytes2int(temp);             
        
        temp[0] = data[187];
        temp[1] = data[188];
        psam.master_recvport = (short)Commen.bytes2int(temp); 
        
        System.arraycopy(data, 189, psam.master_ip_bak, 0, 4);
        
        temp[0] = data[193];
        temp[1] = data[194];
        psam.master_sendport_bak = (short)Commen.bytes2int(temp);
        
        temp[0] = data[195];
        temp[1] = data[196];
        psam.master_recvport_bak = (short)Commen.bytes2int(temp);
        
        System.arraycopy(data, 197, psam.upgrade_ip, 0, 4);
        
        temp[0] = data[201];
        temp[1] = data[202];
        psam.upgrade_sendport = (short)Commen.bytes2int(temp);  
        
        temp[0] = data[203];
        temp[1] = data[204];
        psam.upgrade_recvport = (short)Commen.bytes2int(temp);  
        
        System.arraycopy(data, 205, psam.upgrade_ipbak, 0, 4);
        
        temp[0] = data[209];
        temp[1] = data[210];
        psam.upgrade_sendport_bak = (short)Commen.bytes2int(temp);  
        
        temp[0] = data[211];
        temp[1] = data[212];
        psam.upgrade_recvport_bak = (short)Commen.bytes2int(temp);  
        
        System.arraycopy(data, 213, psam.binding_no, 0, 21);
                  
        return 0;   
    }      
    
    public static int unpack0306(byte[] data, int data_len, byte[] buf, int buf_size[])
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }
        
        byte temp[] = new byte [2];
        
        temp[0] = data[1];
        temp[1] = data[2];
       
        // Same length handling as unpack0304: the two bytes at data[1..2] are cast to short and
        // zero skips the copy.
        short len = (short)Commen.bytes2int(temp);
        
        buf_size[0] = len;     
        
        if(buf_size[0] != 0)
        {
            if (!fits(data, 3, buf, buf_size[0]))
            {
                return -1;
            }
            System.arraycopy(data, 3, buf, 0, buf_size[0]);
        }  
        
        return 0;
    }  
      
    public static int unpack0307(byte[] data, int data_len, byte[] emv_status, byte[] pan_no)
    {
        if(data[0] != 0)   
        { 
            return (int)data[0];
        }
        
        // Skips data[1..2]; 17 status bytes come from data[3] and 8 PAN bytes from data[20], so
        // data needs at least 28 bytes.
        System.arraycopy(data, 3, emv_status, 0, 17);
        System.arraycopy(data, 20, pan_no, 0, 8);  
        
        return 0;
    }
    
    public static int unpack0308(byte[] data, int data_len, byte[] seed_len)
    {
        // The logic is inverted relative to the other methods: a zero status returns 0 and leaves
        // seed_len untouched. A nonzero status stores data[3] in seed_len when the two-byte length
        // is nonzero; status 1 maps to -1 and any other status is returned as is, so status 3 with
        // length 1 returns 3.
        byte ret = 0;
        
        if(data[0] != 0) 
        {
            byte temp[] = new byte [2];
        
            temp[0] = data[1];
            temp[1] = data[2];
           
            int len = Commen.bytes2int(temp);
            
            if(len != 0)
            {
                seed_len[0] = data[3];
            }
            
            if(data[0] == 1)
            {
                ret = -1;
            }
            else
            {
                ret = data[0];
            }
        }

        return ret;
    }
       
    public static int unpack0309(byte[] data, int data_len, byte[] seed_len, Psam_information_cls psam)
    {
        byte ret = 0;
        
        if(data[0] != 0) 
        {
            byte temp[] = new byte [2];
        
            temp[0] = data[1];
            temp[1] = data[2];
           
            int len = Commen.bytes2int(temp);
            
            if(len != 0)
            {
                seed_len[0] = data[3];
                Log.e("", "密码错误, 剩余可试次数为" + seed_len[0]);
            }
            
            if(data[0] == 1)
            {
                ret = -1;
            }
            else
            {
                ret = data[0];
            }
        }
        else
        {
            // On success, seven fixed fields are copied from offset 3 onward (widths 16, 256, 31,
            // 51, 21, 21, 256), ending at index 654, so data needs at least 655 bytes.
            System.arraycopy(data, 3, psam.service_id, 0, 16);
            System.arraycopy(data, 19, psam.service_addr, 0, 256);
            System.arraycopy(data, 275, psam.agent_name, 0, 31);
            System.arraycopy(data, 306, psam.service_name, 0, 51);
            System.arraycopy(data, 357, psam.service_tel, 0, 21);
            System.arraycopy(data, 378, psam.user_tel, 0, 21);
            System.arraycopy(data, 399, psam.user_addr, 0, 256);
        }

        return ret;
    }      
    
    public static int unpack030A(byte[] data, int data_len, byte[] card_type, byte[] prot_len, byte[] prot_data, byte[] atr_len, byte[] atr_data)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }
        
        card_type[0] = data[1];
        
        // prot_len is a signed byte, so a value above 127 is negative and fits rejects it. The
        // extra comparison ensures the ATR length byte after the protocol bytes exists: for
        // prot_len 2 the protocol occupies data[3..4], atr_len is data[5] and the ATR starts at
        // data[6].
        prot_len[0] = data[2];
        
        if (!fits(data, 3, prot_data, prot_len[0]) || 3 + prot_len[0] >= data.length)
        {
            return -1;
        }
        
        System.arraycopy(data, 3, prot_data, 0, prot_len[0]);
        
        atr_len[0] = data[3 + prot_len[0]];
        
        if (!fits(data, 3 + prot_len[0] + 1, atr_data, atr_len[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 3 + prot_len[0] + 1, atr_data, 0, atr_len[0]);
        
        return 0;
    }    
    
    public static int unpack030B(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        return 0;
    }
    
    public static int unpack030C(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        return 0;
    }  
    
    public static int unpack030F(byte[] data, int data_len, byte[] type, byte[] buf)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        // type[0] serves both as the returned type and as the number of bytes copied from data[2].
        type[0] = data[1];
        
        if (!fits(data, 2, buf, type[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 2, buf, 0, type[0]);
        
        return 0;
    }

    public static int unpack0A04(byte[] data, int data_len, short[] buf_len, byte[] buf)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        // The whole remainder after the status byte is copied, and its length is narrowed to
        // short; unpackA005 and unpackA006 decode the same way.
        buf_len[0] = (short)(data_len - 1);
        
        if (!fits(data, 1, buf, buf_len[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 1, buf, 0, buf_len[0]);
        
        return 0;
    }    
    
    public static int unpackA001(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        {               
            return -1;
        }
        else
        {
            return 0;
        }
    }
    
    public static int unpackA002(byte[] data, int data_len)
    {    
        if(data[0] != 0)   
        {               
            return -1;
        }
        else
        {
            return 0;
        }
    }
    
    public static int unpackA003(byte[] data, int data_len, short[] err_code, short[] timeout, short[] recv_len, byte[] recv_data)
    {    
        if(data[0] != 0)   
        {                
            return -1;
        }
        else
        {
            byte temp[] = new byte [2];
        
            temp[0] = data[1];
            temp[1] = data[2];
           
            // Three two-byte fields sit at data[1..2], data[3..4] and data[5..6], followed by
            // recv_len bytes from data[7]. All three outputs are set even when the copy is
            // rejected.
            err_code[0] = (short)Commen.bytes2int(temp);

            temp[0] = data[3];
            temp[1] = data[4];

            timeout[0] = (short)Commen.bytes2int(temp);

            temp[0] = data[5];
            temp[1] = data[6];

            recv_len[0] = (short)Commen.bytes2int(temp);

            if (!fits(data, 7, recv_data, recv_len[0]))
            {
                return -1;
            }

            System.arraycopy(data, 7, recv_data, 0, recv_len[0]);

            return 0;
        }
    }    
    
    public static int unpackA004(byte[] data, int data_len)
    {
        if(data[0] != 0)   
        {     
            return -1;
        }
        else
        {   
            return 0;
        }
    }
    
    public static int unpackA005(byte[] data, int data_len, short[] buf_len, byte[] buf)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        buf_len[0] = (short)(data_len - 1);
        
        if (!fits(data, 1, buf, buf_len[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 1, buf, 0, buf_len[0]);
        
        return 0;
    }    
    
    public static int unpackA006(byte[] data, int data_len, short[] buf_len, byte[] buf)
    {
        if(data[0] != 0)   
        { 
            return -1;
        }

        buf_len[0] = (short)(data_len - 1);
        
        if (!fits(data, 1, buf, buf_len[0]))
        {
            return -1;
        }
        
        System.arraycopy(data, 1, buf, 0, buf_len[0]);
        
        return 0;
    }  

    public static int unpackB001(byte[] data, int data_len) {
        if (data[0] != 0) {
            return -1;
        }
        return 0;
    }

    public static int unpackB002(byte[] data, int data_len) {
        if (data[0] != 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public static int unpackB003(byte[] data, int data_len) {
        if (data[0] != 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public static int unpackB005(byte[] data, int data_len, byte[] desti_addr, byte[] pubTlaType, byte[] pubTlvFun_p, short[] pubTlvFun_len, byte[] pubTlcExInputFun_p, byte[] pubTlcExInputFun_len) {

        // Every path returns 0, so desti_addr[0] is what distinguishes outcomes: it is cleared
        // first and reset to 0 on each rejected check, and it holds data[4] only when parsing
        // completes.
        desti_addr[0] = 0;
        if (data[0] != 0) {
            return 0;
        }
        // The length is built low byte first: data[1] = 0x20 and data[2] = 0x01 give 0x0120 = 288.
        // The packet is rejected if this exceeds data_len.
        int len = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
        if (len > data_len) {
            return 0;
        }
        // data[3] is read but not used
        byte skipped = data[3];
        desti_addr[0] = data[4];
        pubTlaType[0] = data[5];

        pubTlvFun_len[0] = (short) (data[6] & 0xFF);
        // data[7] is sign-extended before the shift, so a high byte of 0x80 or more makes the
        // short length negative, and fits then rejects it.
        pubTlvFun_len[0] |= data[7] << 8;
        if (!fits(data, 8, pubTlvFun_p, pubTlvFun_len[0])) {
            desti_addr[0] = 0;
            return 0;
        }
        System.arraycopy(data, 8, pubTlvFun_p, 0, pubTlvFun_len[0]);

        // The extension block's one-byte length follows the function list directly. The pos check
        // guarantees that byte exists, a signed exLen above 127 is rejected by fits, and
        // pubTlcExInputFun_len is written only on success.
        int pos = 8 + pubTlvFun_len[0];
        if (pos >= data.length) {
            desti_addr[0] = 0;
            return 0;
        }
        byte exLen = data[pos];
        if (!fits(data, pos + 1, pubTlcExInputFun_p, exLen)) {
            desti_addr[0] = 0;
            return 0;
        }
        System.arraycopy(data, pos + 1, pubTlcExInputFun_p, 0, exLen);
        pubTlcExInputFun_len[0] = exLen;

        return 0;
    }

    /**
     * Accepts a copy when len is non-negative, the source range srcPos to srcPos+len lies inside
     * src, and len fits in dst. Writing the test as srcPos <= src.length - len avoids computing
     * srcPos + len. For a 10-byte src at srcPos 3, len 7 passes and len 8 fails. Only array
     * lengths are checked, not data_len.
     */
    private static boolean fits(byte[] src, int srcPos, byte[] dst, int len) {
        return len >= 0 && srcPos >= 0 && srcPos <= src.length - len && len <= dst.length;
    }

}
