package com.pelvobex.SYDReader;

import com.pelvobex.tools.util.LogUtil;

/**
 * LogUtil under the names the reader classes call; enabled gates their extra console output.
 */
public class Logger extends LogUtil {
    public static boolean enabled = DEBUG;

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }
}
