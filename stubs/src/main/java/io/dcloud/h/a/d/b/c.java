/*
 * Stand-in for the uni-app host (not served by any registry): its advertising-ID reader. The
 * advertising ID comes from Google Play services, which this host does not have.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;

public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    /** The advertising ID, or "" when no provider is installed. */
    public String a(Context context) {
        return "";
    }
}
