/*
 * Encrypts and decrypts byte blocks with single DES and triple DES in ECB mode. A string helper
 * encrypts text and returns the result as uppercase hex. Each call builds a fresh SecretKey and
 * Cipher from the key bytes, so nothing carries over between calls beyond the two transformation
 * strings. The raw DES methods need input whose length is already a multiple of 8, while the
 * triple-DES methods zero-pad the input to the next multiple of 8 themselves. Every public method
 * catches exceptions, prints the stack trace and returns null rather than throwing.
 */
package com.pelvobex.tools.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class DesUtil 
{

    /**
     * Used by des_crypt and des_decrypt; with NoPadding, doFinal rejects input whose length is not
     * a multiple of the 8-byte block, which ends in the catch and returns null.
     */
    private static String DES = "DES/ECB/NoPadding";
    private static String TriDes = "DESede/ECB/NoPadding";
    
	/**
	 * DES加密（ECB，无填充）
	 * @param deskey 密钥
	 * @param input 明文
	 * @return 密文，失败返回null
	 */
	public static byte[] des_crypt(byte[] deskey, byte[] input)
	{
		try {
			// DESKeySpec reads only the first 8 bytes of deskey, so extra bytes are ignored and a
			// key shorter than 8 bytes throws, giving null.
			SecretKey deskey_= SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(deskey));
			Cipher c1 = Cipher.getInstance(DES);
			c1.init(Cipher.ENCRYPT_MODE,deskey_);
	        return c1.doFinal(input);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("des_crypt", "faile");	
		}
		return null;
	}
    
	/**
	 * DES解密（ECB，无填充）
	 * @param deskey 密钥
	 * @param input 加密数据
	 * @return 明文，失败返回null
	 */
	public static byte[] des_decrypt(byte[] deskey, byte[] input)
	{
		try 
		{
			SecretKey deskey_= SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(deskey));
			Cipher c1 = Cipher.getInstance(DES);
			c1.init(Cipher.DECRYPT_MODE,deskey_);
	        return c1.doFinal(input);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
    
	/**
	 * DES加密字符串
	 * 
	 * @param data 加密数据
	 * @param key  加密键
	 * @return 加密后的十六进制字符串
	 */
	public static final String encrypt(String data, String key) {
		try {
			// getBytes uses the platform default charset for both text and key, so the same
			// strings can encrypt differently where the defaults differ.
			return byte2hex(encrypt(data.getBytes(), key.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 字节数组转大写十六进制字符串
	 */
	private static String byte2hex(byte[] b)
	{
		String hs = "";
		String tmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps a negative byte into 0..255 first; byte -1 gives "ff" and
			// byte 10 gives "a", which the branch pads to "0a", so {10, -1} ends as "0AFF".
			tmp = (Integer.toHexString(b[n] & 0XFF));
			if (tmp.length() == 1)
				hs = hs + "0" + tmp;
			else
				hs = hs + tmp;
		}
		return hs.toUpperCase();
	}
	
	/**
	 * DES加密字节数组
	 * 
	 * @param data
	 *            加密数据
	 * @param key
	 *            加密键byte数组
	 * @return 加密后的byte数组
	 * @throws Exception
	 */

	private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);

		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey deskey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES");

		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, deskey, new SecureRandom());

		// 现在，获取数据并加密
		// 正式执行加密操作
		return cipher.doFinal(data);
	}

	/**
	 * 3DES加密器，输入按8字节补零
	 * @param keybyte 16或24字节密钥
	 * @param input 明文
	 * @return 密文
	 */
	public static byte[] trides_crypt(byte[] keybyte, byte[] input)
	{
    	try {
			byte[] tmpkey = new byte[24];
    		int loop = 0;
    		// loop rounds the input length up to a multiple of 8: length 13 gives ((12/8)+1)*8 =
    		// 16, while length 16 stays 16.
    		if (input.length%8 == 0) {
    			loop = input.length;
			}
			else{
				loop = (((input.length -1)/8) + 1) * 8;
			}  
    		// Empty input gives loop 0 and a null buffer, so Arrays.fill throws and the method
    		// returns null.
    		byte[] inputbyte = loop!=0?new byte[loop]:null;
    		Arrays.fill(inputbyte,(byte)0);
			// Bytes past input.length stay zero, so the padding looks the same as trailing zero
			// bytes in the plaintext.
			System.arraycopy(input, 0, inputbyte, 0, input.length); 
    		// A 16-byte key K1|K2 becomes K1|K2|K1 by copying its first 8 bytes into positions
    		// 16..23; any other length must supply at least 24 bytes, of which the first 24 are
    		// used, or arraycopy throws and null is returned.
    		if (keybyte.length == 16) {
				System.arraycopy(keybyte, 0, tmpkey, 0, keybyte.length);
				System.arraycopy(keybyte, 0, tmpkey, 16, 8);			
			}
			else{
				System.arraycopy(keybyte, 0, tmpkey, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(tmpkey); 
			SecretKey k1 = SecretKeyFactory.getInstance("DESede").generateSecret(dks);
			Cipher c1 = Cipher.getInstance(TriDes);
			c1.init(Cipher.ENCRYPT_MODE,k1);
	        return c1.doFinal(inputbyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    /**
     * 3DES解密器，输入按8字节补零
	 * @param keybyte 16或24字节密钥
	 * @param input 密文
	 * @return 明文
     */
    public static byte[] trides_decrypt(byte[] keybyte, byte[] input)
    {
    	// Repeats the zero padding and 16-to-24-byte key expansion of trides_crypt; with
    	// NoPadding, any zero padding in the original plaintext stays in the returned bytes.
    	try {
    		byte[] tmpkey = new byte[24];
    		int loop = 0;
    		if (input.length%8 == 0) {
    			loop = input.length;
			}
			else{
				loop = (((input.length -1)/8) + 1) * 8;
			}  
    		byte[] inputbyte = loop!=0?new byte[loop]:null;
    		Arrays.fill(inputbyte,(byte)0);
			System.arraycopy(input, 0, inputbyte, 0, input.length); 
    		
    		if (keybyte.length == 16) {
				System.arraycopy(keybyte, 0, tmpkey, 0, keybyte.length);
				System.arraycopy(keybyte, 0, tmpkey, 16, 8);			
			}
			else{
				System.arraycopy(keybyte, 0, tmpkey, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(tmpkey); 
			SecretKey k1 = SecretKeyFactory.getInstance("DESede").generateSecret(dks);
			Cipher c1 = Cipher.getInstance(TriDes);
			c1.init(Cipher.DECRYPT_MODE,k1);
			return c1.doFinal(inputbyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
}
