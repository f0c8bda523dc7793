package com.pelvobex.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.pelvobex.SYDReader.SYDReaderHelper;

/**
 * The reader helper used over a classic Bluetooth link (registerBlueCard, the Mini_*_mid
 * commands and close come from SYDReaderHelper).
 */
public class SYDBlueReaderHelper extends SYDReaderHelper {

    public SYDBlueReaderHelper(Handler handler, Context context) {
        super(handler, context);
    }
}
