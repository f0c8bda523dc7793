/*
 * Hands each open request to the shared LockUtils.mLockUtil and only logs the outcome, so openDoor
 * returns before the lock answers and callers never learn whether it opened.
 */
package com.jy.lock;

import android.util.Log;

import com.pelvobex.listener.OpenLockCallback;
import com.pelvobex.utils.LockUtils;

/**
 * Opens a lock by its MAC address through the plug-in's {@link LockUtils}, which
 * initWithOptions sets up.
 */
public class LockDeviceManager {
    private static final String TAG = "LockDeviceManager";
    private static LockDeviceManager instance;

    /**
     * Creates the single instance on first use; synchronized so two first callers cannot each
     * build one.
     */
    public static synchronized LockDeviceManager getInstance() {
        if (instance == null) {
            instance = new LockDeviceManager();
        }
        return instance;
    }

    public void openDoor(String mac) {
        // LockUtils.mLockUtil must be set first; while it is null this line throws
        // NullPointerException.
        LockUtils.mLockUtil.OpenLockbyBlue(mac, new OpenLockCallback() {
            @Override
            public void onPre() {
            }

            @Override
            public void onFial(String errMsg, int errCode) {
                Log.e(TAG, "openDoor " + mac + " failed: " + errCode + " " + errMsg);
            }

            @Override
            public void onSucc(String succMsg, int blelock) {
                Log.i(TAG, "openDoor " + mac + ": " + succMsg);
            }
        });
    }
}
