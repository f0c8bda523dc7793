/*
 * Stand-in for the uni-app host (not served by any registry): its stored properties, kept in the
 * app's SharedPreferences (one file per app name).
 */
package io.dcloud.h.a.e;

import android.content.Context;

public class e {

    /** The stored value, or "" when none is stored. */
    public static String a(Context context, String appName, String propertyName) {
        return context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(propertyName, "");
    }

    public static void a(Context context, String appName, String propertyName, String value) {
        context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(propertyName, value).apply();
    }
}
