/*
 * Checks NetworkUtil.addVpn: it must start an Activity for result with the APN name, IP and port
 * as extras, and return the stored operation result as an int.
 */
package com.pelvobex.tools.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void addVpnAsksForTheGivenApn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtil.setApnOperationResult("7");   // the answer is in before the call waits for it
        // The string "7" stored beforehand must come back as the int 7.
        assertEquals(7, NetworkUtil.addVpn(activity, "cmnet", "10.0.0.172", "80"));
        // The three arguments are expected as the extras apn_name, apn_ip and apn_port.
        Intent it = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cmnet", it.getStringExtra("apn_name"));
        assertEquals("10.0.0.172", it.getStringExtra("apn_ip"));
        assertEquals("80", it.getStringExtra("apn_port"));
    }
}
