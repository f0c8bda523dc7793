package com.pelvobex.SYDReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES in ECB mode without padding, with an 8-byte key. data must be a multiple of 8 bytes;
 * empty data gives an empty array.
 */
public final class MyDES {

    public static byte[] des_crypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] des_decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        if (data.length == 0) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES failed", e);
        }
    }
}
