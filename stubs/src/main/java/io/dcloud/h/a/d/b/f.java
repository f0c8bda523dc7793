/*
 * Stand-in for the uni-app host (not served by any registry): location and cell details read from
 * Android's APIs. A part the app may not read is left out.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** The last known position as {"lat", "lng"}, or an empty object. */
    public static JSONObject a(Context context) {
        JSONObject gps = new JSONObject();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    gps.put("lat", location.getLatitude());
                    gps.put("lng", location.getLongitude());
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return gps;
    }

    /** The network code mnc and the serving cell's "lac" and "cid". */
    public static Map<String, Object> a(Context context, String mnc) {
        Map<String, Object> net = new HashMap<String, Object>();
        net.put("mnc", mnc);
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cell = tm.getCellLocation();
            if (cell instanceof GsmCellLocation) {
                net.put("lac", ((GsmCellLocation) cell).getLac());
                net.put("cid", ((GsmCellLocation) cell).getCid());
            } else if (cell instanceof CdmaCellLocation) {
                net.put("lac", ((CdmaCellLocation) cell).getNetworkId());
                net.put("cid", ((CdmaCellLocation) cell).getBaseStationId());
            }
        } catch (Exception ignored) {
        }
        return net;
    }
}
