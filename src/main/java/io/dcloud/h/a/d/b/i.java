/*
 * Builds JSON descriptions of the device and its network. a() combines the results of b(), c() and
 * f.a under the keys device, net and gps. Several values are only read when both
 * io.dcloud.h.c.c.b.a_2.a().a(context) and PrivacyManager.getInstance().d() return true; otherwise
 * they fall back to defaults or empty values. d() keeps its network code in the static fields i
 * and h. e() reads the user agent from a store through io.dcloud.h.a.e.e and fills that store on
 * first use.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.dcloud.sdk.poly.base.utils.PrivacyManager;

import java.util.Locale;

import org.json.JSONObject;

public class i {

    /**
     * Sections are put in order, and one exception ends the try. If b() or c() throws, the later
     * keys are missing, and the partly filled object is still returned.
     */
    public static JSONObject a(Context context){
        JSONObject device = new JSONObject();
        try {
            device.put("device", b(context));
            device.put("net", c(context));
            device.put("gps", f.a(context));
        } catch (Exception ignored) {}
        return device;
    }


    /**
     * iccid is read before the try, so an exception thrown by d.c reaches the caller instead of
     * being swallowed.
     */
    public static JSONObject b(Context context) {
        String iccid = d.c(context);
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("type", 1);
            deviceInfo.put("os", "Android");
            deviceInfo.put("osv", Build.VERSION.RELEASE);
            deviceInfo.put("vendor", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("w", context.getResources().getDisplayMetrics().widthPixels);
            deviceInfo.put("h", context.getResources().getDisplayMetrics().heightPixels);

            // ip has its own try so that a failure there does not skip the fields after it. Most
            // other lookups share the outer catch, where the first exception stops filling and the
            // object built so far is returned.
            try {
                deviceInfo.put("ip", e.a(context));
            } catch (Exception ignored) {
            }
            String macAddress = d.e(context);
            deviceInfo.put("mac", TextUtils.isEmpty(macAddress) ? "" : macAddress);

            deviceInfo.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
            deviceInfo.put("density", context.getResources().getDisplayMetrics().density);
            deviceInfo.put("lan", Locale.getDefault().getLanguage());
            deviceInfo.put("country", Locale.getDefault().getCountry());
            deviceInfo.put("iccid", iccid);

            String[] imeis = d.f(context);
            String strImei = "";
            // Multiple values are joined with commas, so {"x","y"} becomes "x,y". A null or empty
            // array leaves the empty string.
            if (imeis != null && imeis.length > 0) {
                strImei = TextUtils.join(",", imeis);
            }

            deviceInfo.put("imei", strImei);

            String oaid;
             try {
                 // oaid is only requested when PrivacyManager d() is true. When d() is false, or
                 // the lookup throws, an empty string is stored.
                 oaid = PrivacyManager.getInstance().d() ? g.a().c(context) : "";
             } catch (Exception e) {
                 oaid = "";
             }
             deviceInfo.put("oaid", oaid);
             String gaid = "";
             try {
                 gaid = c.a().a(context);
             } catch (Exception ignored) {
             }
             deviceInfo.put("gaid", gaid);
             String aid = d.a(context);
             deviceInfo.put("aid", TextUtils.isEmpty(aid) ? "" : aid);

            String imsi = d.d(context);
            deviceInfo.put("imsi", TextUtils.isEmpty(imsi) ? "" : imsi);
            deviceInfo.put("ua", e(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public static JSONObject c(Context context) {
        // These defaults stay unless both checks pass and the operator string has exactly five
        // characters.
        String mcc = "460";
        String mnc = "10";
        boolean isLocationPermit = io.dcloud.h.c.c.b.a_2.a().a(context);
        if (isLocationPermit && PrivacyManager.getInstance().d()) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                String operator = telephonyManager.getNetworkOperator();
                // The first three characters become mcc and the rest become mnc, so "46001" gives
                // mcc "460" and mnc "01". An operator of any other length, such as six digits,
                // leaves the defaults in place.
                if (!TextUtils.isEmpty(operator) && operator.length() == 5) {
                    mcc = operator.substring(0, 3);
                    mnc = operator.substring(3);
                }
            }catch (Exception ignored){}
        }
        // f.a receives whichever mnc was chosen above. The type, mcc and mnc keys put afterwards
        // replace any same-named entries from f.a.
        JSONObject jsonObject = new JSONObject(f.a(context, mnc));
        try {
            jsonObject.put("type", d(context));
            jsonObject.put("mcc", mcc);
            jsonObject.put("mnc", mnc);
        } catch (Exception ignored) {}
        return jsonObject;
    }

    // whether the network type has already been determined and cached in i
    private static boolean h;
    /**
     * i holds the code that d() returns. Its starting value "1" is what callers get while either
     * check fails.
     */
    private static String i = "1";

    /**
     * These codes are returned by d(). a is an active network that is neither Wi-Fi nor mobile, b
     * is no active network, and c_3 is Wi-Fi. For mobile subtypes, d_2 covers
     * GPRS/EDGE/CDMA/1xRTT/IDEN, e_3 the UMTS, HSPA, EVDO, EHRPD, TD_SCDMA and IWLAN group, f_2
     * LTE and g_2 NR.
     */
    private static String a = "0";
    private static String b = "1";
    private static String c_3 = "3";
    private static String d_2 = "4";
    private static String e_3 = "5";
    private static String f_2 = "6";
    private static String g_2 = "7";

    /**
     * The checks run in order. A failed check returns i without setting h, so detection runs again
     * on a later call that passes.
     */
    public static String d(Context ctx) {
        if(!io.dcloud.h.c.c.b.a_2.a().a(ctx)){
            return i;
        }
        if(!PrivacyManager.getInstance().d()){
            return i;
        }

        if (h) {
            return i;
        }
        // s starts as b for the case where there is no ConnectivityManager or no active network.
        // An active network moves it to a before the type tests refine it.
        String s = b;
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            if (conn.getActiveNetworkInfo() != null) {
                s = a;
                if (conn.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    s = c_3;
                } else if (conn.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For example, an LTE subtype yields "6", while NETWORK_TYPE_UNKNOWN (0) falls
                    // to the default branch and yields "0".
                    int subType = conn.getActiveNetworkInfo().getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            s = d_2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            s = e_3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            s = e_3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            s = f_2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            s = e_3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            s = g_2;
                            break;
                        default:
                            // unmapped subtypes are reported by their raw value
                            s = "" + subType;
                            break;
                    }

                }
            }
        }
        // The result is cached whatever it is, including "1" when no network was active at the
        // first call. Later calls return it until the process restarts.
        i = s;
        h = true;
        return s;
    }

    /**
     * 获取UserAgent
     */
    public static String e(Context ctx) {

        String appName = "dcloud-ads";
        String propertyName = "u-a";

        // When the stored value is empty and either check fails, that value is returned unchanged,
        // so callers may get null or an empty string.
        String u_a = io.dcloud.h.a.e.e.a(ctx, appName, propertyName);
        if (TextUtils.isEmpty(u_a)) {
            if(io.dcloud.h.c.c.b.a_2.a().a(ctx) && PrivacyManager.getInstance().d()){
                try {
                    // A temporary WebView is created only to read its default user agent and is
                    // then destroyed. Any Throwable here is swallowed, and u_a keeps the value
                    // read from the store.
                    WebView wv = new WebView(ctx);
                    WebSettings set = wv.getSettings();
                    set.setSavePassword(false);
                    u_a = set.getUserAgentString();
                    wv.destroy();
                    // Saving the value means later calls find it in the store and skip creating a
                    // WebView.
                    io.dcloud.h.a.e.e.a(ctx, appName, propertyName, u_a);
                } catch (Throwable ignore) {
                }
            }
        }
        return u_a;
    }



}
