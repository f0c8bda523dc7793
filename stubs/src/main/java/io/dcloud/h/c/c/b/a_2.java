/*
 * Stand-in for the uni-app host (not served by any registry): its location-permission check.
 */
package io.dcloud.h.c.c.b;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** True when the app holds a location permission. */
    public boolean a(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
