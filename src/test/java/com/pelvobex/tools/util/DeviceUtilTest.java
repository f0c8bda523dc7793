/*
 * Checks that DeviceUtil.getModuleVersion returns a non-null value under Robolectric.
 */
package com.pelvobex.tools.util;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void theBasebandVersionIsRead() {
        assertNotNull(DeviceUtil.getModuleVersion());
    }
}
