package com.pelvobex.SYDReader;

/**
 * Keys of the lock's authentication. KEY_BYTES is the transport key that encrypts the
 * authentication request; cachedStrings are the ten 8-character session keys set by
 * Mini_authentic_key_init_mid, chosen by the request's last digit.
 */
public final class KeyTable {
    public static final byte[] KEY_BYTES = "00000000".getBytes();

    public static String[] cachedStrings;
}
