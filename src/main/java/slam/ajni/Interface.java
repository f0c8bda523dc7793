/*
 * Holds process-wide device state and a one-permit lock. It caches an OS type derived from the
 * build fingerprint, and stores the manufacturer code and terminal type read through JniCall.
 * Callers take the Semaphore with tryAcquire or acquire and give it back with release.
 */
package slam.ajni;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class Interface {

    public static int mOsSubType = -1;
    protected static int mOsType = -1;
    protected static int mTerminalType;
    protected static byte[] mFactoryCode = new byte[1];
    protected static Semaphore mSem = new Semaphore(1);

    /**
     * Computed on the first call and cached in mOsType. The fingerprint needs at least 10
     * characters, or substring throws. A "rk30sdk" prefix gives type 2 and subtype 3, any other
     * "rk" prefix gives 1 and 2, and anything else gives 2 and 1.
     */
    protected static int getOSType() {
        if (mOsType == -1) {
            String os = Build.FINGERPRINT;
            Log.d("OSType", " " + os.substring(0, 10));
            if (os.substring(0, 2).equalsIgnoreCase("rk")) {
                if (os.substring(0, 7).equalsIgnoreCase("rk30sdk")) {
                    mOsType = 2;
                    mOsSubType = 3;
                    Log.e("OSType", " AJni: rk3066...");
                } else {
                    mOsType = 1;
                    mOsSubType = 2;
                    Log.e("OSType", " AJni: rk2916..");
                }
            } else {
                mOsType = 2;
                mOsSubType = 1;
                Log.e("OSType", " AJni: telichips...");
            }
        } else {
            return mOsType;
        }
        return mOsType;
    }

    protected static boolean getFactoryCode() {
        // A return of 1 counts as success, after which mFactoryCode holds the code checked below.
        if (JniCall.getInstance().Mini_manufacturers_get(mFactoryCode) != 1)
            return false;

        // 判断当前设备的厂商代码是否受支持
        if (mFactoryCode[0] != 2 && mFactoryCode[0] != 3)
            return false;

        return true;
    }

    protected static boolean getTerminalType() {
        byte[] buffer = new byte[128];
        int ret;

        ret = JniCall.getInstance().Mini_version_get((byte) 5, buffer);
        // On -1 the terminal type falls back to 1 and false is returned.
        if (ret == -1) {
            mTerminalType = 1;
            return false;
        }
        String mem = new String(buffer);
        // Finding "M66" anywhere in the version text gives type 1; otherwise the type is 2.
        ret = mem.indexOf("M66");

        if (ret != -1) {
            mTerminalType = 1;
        } else {
            mTerminalType = 2;
        }

        return true;
    }

    public static boolean tryAcquire() {
        return mSem.tryAcquire() ? true : false;
    }

    /**
     * Blocks until the permit is free. It returns false if interrupted, and the caller then holds
     * no permit and must not release.
     */
    public static boolean acquire() {
        try {
            mSem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Call this only after a successful tryAcquire or acquire; each unmatched release adds a
     * permit and lets two holders in.
     */
    public static void release() {
        mSem.release();
    }

    public static String GetSubString(String cString) {
        int len = cString.indexOf('\0');

        if (len == -1)
            return cString;

        return cString.substring(0, len);
    }
}
