/*
 * Stand-in for the uni-app host (not served by any registry): the device's IP address.
 */
package io.dcloud.h.a.d.b;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class e {

    /** The first non-loopback IPv4 address of an interface that is up, or "" when there is none. */
    public static String a(Context context) throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nif.isUp() || nif.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }
}
