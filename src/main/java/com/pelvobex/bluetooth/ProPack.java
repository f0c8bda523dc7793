/*
 * Serializes request payloads into a caller-supplied byte array. A one-element int array acts as a
 * shared cursor: each method writes at offset[0] and advances it, so calls can be chained and the
 * final offset[0] is the payload length. Multi-byte integers are written low byte first. Several
 * methods only reset the cursor to 0 and write nothing, which yields an empty payload. packb001
 * and packb002 reset the cursor themselves and reserve two leading bytes for a length prefix. The
 * caller must size the array; overruns surface as Java's index exceptions.
 */
package com.pelvobex.bluetooth;

/*
 * 功能描述:
 * 协议打包函数
 */
public class ProPack {
	  
    /**
     * Writes the single ASCII byte 'S' at the cursor and advances it by one.
     */
    public static void pack0001(byte[] data, int[] offset)
    {      
        data[offset[0]++] = 'S';
    }
  
    public static void pack0002(byte code, byte[] data, int[] offset)
    {      
        data[offset[0]++] = code;
    }

    /**
     * Resets the cursor to 0 without touching data, so the caller ends up with a zero-length
     * payload; the same holds for the other methods whose body is only this reset.
     */
    public static void pack0005(byte[] data, int[] offset)
    {      
        offset[0] = 0;
    }
  
    public static void pack0009(byte[] data, int[] offset)
    {      
        offset[0] = 0;
    }
  
    public static void pack000A(byte[] data, int[] offset)
    {
        offset[0] = 0;
    }    
    
    /**
     * Writes two bytes in argument order, cosnum then overtime, advancing the cursor by 2.
     */
    public static void pack0201(byte cosnum, byte overtime, byte[] data, int[] offset)
    {      
        data[offset[0]++] = cosnum;
        data[offset[0]++] = overtime;
    }
    
    public static void pack0202(byte type, byte[] data, int[] offset)
    {      
        data[offset[0]++] = type;
    }
    
    public static void pack0301(byte[] data, int[] offset)
    {      
        offset[0] =  0;
    }  
    
    public static void pack0302(byte date, byte time, byte[] data, int[] offset)
    {
        data[offset[0]++] = date;
        data[offset[0]++] = time;
    }
    
    public static void pack0303(byte type, byte[] data, int[] offset)
    {      
        data[offset[0]++] = type;
    }

    /**
     * Layout is a type byte, pwd_len as two bytes low first, then pwd_len bytes of password; for
     * pwd_len 6 this writes 06 00 and advances the cursor by 3 + 6 = 9. pwd_len larger than
     * password.length makes arraycopy throw.
     */
    public static void pack0304(byte pwd_type, byte[] password, int pwd_len, byte[] data, int[] offset)
    {      
        data[offset[0]++] = pwd_type;
        data[offset[0]++] = (byte)((pwd_len >> 0) & 0xff);
        data[offset[0]++] = (byte)((pwd_len >> 8) & 0xff);
        System.arraycopy(password, 0, data, offset[0], pwd_len);
        offset[0] += pwd_len;   
    }
    
    /**
     * The length field is the constant 16 written as 10 00, independent of the two arrays; both
     * arrays are then copied whole, old before new.
     */
    public static void pack0305(byte pwd_type, byte[] oldpwd, byte[] newpwd, byte[] data, int[] offset)
    {      
        data[offset[0]++] = pwd_type;
        data[offset[0]++] = 16;
        data[offset[0]++] = 0;
        System.arraycopy(oldpwd, 0, data, offset[0], oldpwd.length);
        offset[0] += oldpwd.length;
        
        System.arraycopy(newpwd, 0, data, offset[0], newpwd.length);
        offset[0] += newpwd.length;
    }

    public static void pack0306(byte pinMode, byte[] blackColor, byte color, int pinLen, byte[] pin, byte[] data, int[] offset)
    {      
        data[offset[0]++] = pinMode;   
        // The length field covers everything after it: for pinLen 4 the value is 15, written as 0F
        // 00, followed by blackColor, the colour byte, pinLen as two bytes and the pin bytes.
        int datalen = pinLen + 11;
        data[offset[0]++] = (byte)((datalen >> 0) & 0xff);
        data[offset[0]++] = (byte)((datalen >> 8) & 0xff);
        System.arraycopy(blackColor, 0, data, offset[0], blackColor.length);
        offset[0] += blackColor.length;
        data[offset[0]++] = color;
        data[offset[0]++] = (byte)((pinLen >> 0) & 0xff);
        data[offset[0]++] = (byte)((pinLen >> 8) & 0xff);
        System.arraycopy(pin, 0, data, offset[0], pinLen);
        offset[0] += pinLen;
    }
    
    /**
     * Writes a fixed length field of 8 (08 00), then copies the whole pan array regardless of its
     * length.
     */
    public static void pack0307(byte emvapp, byte[] pan, byte[] data, int[] offset)
    {      
        data[offset[0]++] = emvapp;
        data[offset[0]++] = (byte)((8 >> 0) & 0xff);
        data[offset[0]++] = (byte)((8 >> 8) & 0xff);
        System.arraycopy(pan, 0, data, offset[0], pan.length);   
        offset[0] += pan.length;
    }
    
    public static void pack0308(byte ktype, byte[] mkeyindex, byte mlen, byte[] mkey, byte wlen, byte[] wkey, byte[] data, int[] offset)
    {      
        int totalLen = 0;
        data[offset[0]++] = ktype;
        // The length field is 10 + mlen + wlen; with 16-byte master and work keys it is 42,
        // written as 2A 00. Each key follows its own one-byte length, and mkeyindex is copied
        // whole before them.
        totalLen = 9 + 1 + mlen + wlen;
        data[offset[0]++] = (byte)((totalLen >> 0) & 0xff);
        data[offset[0]++] = (byte)((totalLen >> 8) & 0xff);
        System.arraycopy(mkeyindex, 0, data, offset[0], mkeyindex.length);
        offset[0] += mkeyindex.length;
        
        data[offset[0]++] = mlen;
        System.arraycopy(mkey, 0, data, offset[0], mlen);
        offset[0] += mlen;
        
        data[offset[0]++] = wlen;
        System.arraycopy(wkey, 0, data, offset[0], wlen);
        offset[0] += wlen;
    }
    
    public static void pack0309(byte ktype, byte[] mkeyindex, byte mlen, byte[] mkey, byte[] data, int[] offset)
    {      
        int totalLen = 0;
        data[offset[0]++] = ktype;
        // Same layout as pack0308 without the work key, so the length field is 9 + mlen.
        totalLen = 9 + mlen;
        data[offset[0]++] = (byte)((totalLen >> 0) & 0xff);
        data[offset[0]++] = (byte)((totalLen >> 8) & 0xff);
        System.arraycopy(mkeyindex, 0, data, offset[0], mkeyindex.length);
        offset[0] += mkeyindex.length;
        
        data[offset[0]++] = mlen;
        System.arraycopy(mkey, 0, data, offset[0], mlen);
        offset[0] += mlen;
    }    
    
    public static void pack030A(byte flag, byte[] data, int[] offset)
    {      
        data[offset[0]++] = flag;
    }    
    
    /**
     * Each block is prefixed by a single length byte, so the prefix holds only the low eight bits
     * of the array length.
     */
    public static void pack030B(byte[] data1, byte[] data2, byte[] data, int[] offset)
    {   
        data[offset[0]++] = (byte) data1.length;
        System.arraycopy(data1, 0, data, offset[0], data1.length);
        offset[0] += data1.length;
        
        data[offset[0]++] = (byte) data2.length;
        System.arraycopy(data2, 0, data, offset[0], data2.length);
        offset[0] += data2.length;        
    }
    
    /**
     * Writes the array length as two bytes low first, then the whole array.
     */
    public static void pack030C(byte[] data1, byte[] data, int[] offset)
    {      
        data[offset[0]++] = (byte) ((data1.length >> 0) & 0xff);
        data[offset[0]++] = (byte) ((data1.length >> 8) & 0xff);
        System.arraycopy(data1, 0, data, offset[0], data1.length);
        offset[0] += data1.length;
    }

    public static void pack030F(byte[] data, int[] offset)
    {      
        offset[0] = 0;
    }
        
    public static void pack0A04(byte[] data, int[] offset)
    {      
        offset[0] = 0;
    }       
    
    /**
     * Two single-byte lengths followed by txtims and rftims, each as a 16-bit value low byte
     * first, for six bytes in all.
     */
    public static void packA001(byte apnlen, byte passlen, short txtims, short rftims, byte[] data, int[] offset)
    {      
        data[offset[0]++] = apnlen;
        data[offset[0]++] = passlen;
        data[offset[0]++] = (byte) ((txtims >> 0) & 0xff);
        data[offset[0]++] = (byte) ((txtims >> 8) & 0xff);
        data[offset[0]++] = (byte) ((rftims >> 0) & 0xff);
        data[offset[0]++] = (byte) ((rftims >> 8) & 0xff);
    } 
    
    /**
     * The cursor moves past txlen bytes even when txdata is null, so that region keeps whatever
     * data already held there.
     */
    public static void packA002(short txlen, byte[] txdata, byte[] data, int[] offset)
    {      
        data[offset[0]++] = (byte) ((txlen >> 0) & 0xff);
        data[offset[0]++] = (byte) ((txlen >> 8) & 0xff);

        if (null != txdata) {
            System.arraycopy(txdata, 0, data, offset[0], txlen);
        } 
        
        offset[0] += txlen;
    }     
    
    /**
     * Unlike packA002, a null txdata leaves the cursor right after the length field, so the
     * timeout, retry and flag fields follow it directly; each is written as 16 bits low first.
     */
    public static void packA003(short txlen, byte[] txdata, short timeout, short retrynum, short crc_flag, byte[] data, int[] offset)
    {      
        data[offset[0]++] = (byte) ((txlen >> 0) & 0xff);
        data[offset[0]++] = (byte) ((txlen >> 8) & 0xff);
        
        if (null != txdata) {
            System.arraycopy(txdata, 0, data, offset[0], txlen);
            offset[0] += txlen;
        } 
      
        data[offset[0]++] = (byte) ((timeout >> 0) & 0xff);
        data[offset[0]++] = (byte) ((timeout >> 8) & 0xff);
        data[offset[0]++] = (byte) ((retrynum >> 0) & 0xff);
        data[offset[0]++] = (byte) ((retrynum >> 8) & 0xff);
        data[offset[0]++] = (byte) ((crc_flag >> 0) & 0xff);
        data[offset[0]++] = (byte) ((crc_flag >> 8) & 0xff);
    }     
    
    public static void packA004(byte gprs, byte[] data, int[] offset)
    {      
        data[offset[0]++] = gprs;
    }  
    
    /**
     * Same as packA002: the cursor advances by gprs_txlen whether or not the bytes are copied.
     */
    public static void packA005(short gprs_txlen, byte[] gprs_txdata, byte[] data, int[] offset)
    {      
        data[offset[0]++] = (byte) ((gprs_txlen >> 0) & 0xff);
        data[offset[0]++] = (byte) ((gprs_txlen >> 8) & 0xff);
        
        if (null != gprs_txdata) {
            System.arraycopy(gprs_txdata, 0, data, offset[0], gprs_txlen);
        }  
        
        offset[0] += gprs_txlen;
    }    
     
    /**
     * Same pattern again; a null recv_data reserves recv_len bytes without writing them.
     */
    public static void packA006(short recv_len, byte[] recv_data, byte[] data, int[] offset)
    {      
        data[offset[0]++] = (byte) ((recv_len >> 0) & 0xff);
        data[offset[0]++] = (byte) ((recv_len >> 8) & 0xff);
      
        if (null != recv_data) {
            System.arraycopy(recv_data, 0, data, offset[0], recv_len);
        }
        
        offset[0] += recv_len;
    }   

    /**
     * Builds a length-prefixed frame from position 0: destination byte, VSN length as two bytes,
     * VSN bytes, a four-byte version, a two-byte state, the low 16 bits of pubPid, then two zero
     * bytes. With an 8-byte VSN the body is 1+2+8+4+2+2+2 = 21 bytes and the cursor ends at 23.
     */
    public static void packb001(byte desti_addr, byte[] pubVSN_p, int pubAppl_ver, short pubIni_state, int pubPid, byte[] data, int[] offset) {
        offset[0] = 0;
        offset[0] += 2;
        data[offset[0]++] = desti_addr;
        data[offset[0]++] = (byte) ((pubVSN_p.length)&0xFF);
        data[offset[0]++] = (byte) (((pubVSN_p.length)>>8)&0xFF);
        System.arraycopy(pubVSN_p, 0, data, offset[0], pubVSN_p.length);
        offset[0] += pubVSN_p.length;
        data[offset[0]++] = (byte) (pubAppl_ver&0xFF);
        data[offset[0]++] = (byte) ((pubAppl_ver>>8)&0xFF);
        data[offset[0]++] = (byte) ((pubAppl_ver>>16)&0xFF);
        data[offset[0]++] = (byte) ((pubAppl_ver>>24)&0xFF);
        data[offset[0]++] = (byte) (pubIni_state&0xFF);
        data[offset[0]++] = (byte) ((pubIni_state>>8)&0xFF);
        data[offset[0]++] = (byte) (pubPid&0xFF);
        data[offset[0]++] = (byte) ((pubPid>>8)&0xFF);
        data[offset[0]++] = 0;
        data[offset[0]++] = 0;
        // total length (excluding the 2-byte length header) goes into the first two bytes
        int len = offset[0] - 2;
        data[0] = (byte) (len & 0xFF);
        data[1] = (byte) ((len>>8)&0xFF);
    }

    /**
     * Reads the payload from data and writes the frame into data1: tag byte, seq_no, cmd and len
     * as two bytes each, then len payload bytes. For len 10 the cursor ends at 19 and the prefix
     * is 17, written as 11 00.
     */
    public static void packb002(byte logn_tag, short seq_no, short cmd, byte[] data, int len, byte[] data1, int[] offset) {
        offset[0] = 0;
        offset[0] += 2;
        data1[offset[0]++] = logn_tag;
        data1[offset[0]++] = (byte) (seq_no&0xFF);
        data1[offset[0]++] = (byte) ((seq_no>>8)&0xFF);
        data1[offset[0]++] = (byte) (cmd&0xFF);
        data1[offset[0]++] = (byte) ((cmd>>8)&0xFF);
        data1[offset[0]++] = (byte) (len&0xFF);
        data1[offset[0]++] = (byte) ((len>>8)&0xFF);
        System.arraycopy(data, 0, data1, offset[0], len);
        offset[0] += len;
        int l = offset[0] - 2;
        data1[0] = (byte) ((l)&0xFF);
        data1[1] = (byte) (((l)>>8)&0xFF);
    }

    /**
     * Always produces a one-byte payload at position 0, because the cursor is reset before
     * writing.
     */
    public static void packb003(byte type, byte[] data, int[] offset) {
        offset[0] = 0;
        data[offset[0]++] = type;
    }

    public static void packb005(byte type, byte[] data, int[] offset) {
        offset[0] = 0;
        data[offset[0]++] = type;
    }
    
}
