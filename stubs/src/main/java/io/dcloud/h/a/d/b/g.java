/*
 * Stand-in for the uni-app host (not served by any registry): its OAID reader. The OAID comes from
 * a vendor's identifier service, which this host does not have.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;

public class g {
    private static final g instance = new g();

    public static g a() {
        return instance;
    }

    /** The OAID, or "" when no provider is installed. */
    public String c(Context context) {
        return "";
    }
}
