/*
 * Stand-in for the uni-app host (not served by any registry): device identifiers read from
 * Android's APIs. Each gives "" (or no IMEI) when the app may not read it.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class d {

    /** ANDROID_ID. */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's ICCID. */
    public static String c(Context context) {
        try {
            return tm(context).getSimSerialNumber();
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's IMSI. */
    public static String d(Context context) {
        try {
            return tm(context).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address. */
    public static String e(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI of each slot, or null when they can't be read. */
    public static String[] f(Context context) {
        try {
            TelephonyManager tm = tm(context);
            String[] imeis = new String[tm.getPhoneCount()];
            for (int slot = 0; slot < imeis.length; slot++) {
                imeis[slot] = tm.getImei(slot);
            }
            return imeis;
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager tm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
