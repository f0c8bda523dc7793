/*
 * Checks utils conversions: battery voltage to percent, compact timestamps to display form, date
 * comparison in a given pattern, UTF-8 hex encoding and decoding, MAC formatting, and
 * Common.getNation for codes 24 to 26.
 */
package com.pelvobex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The conversions the lock jobs rest on: battery, the lock's times, names on wristbands, ethnic groups. */
public class UtilsTest {

    @Test
    public void batteryVoltageBecomesTheChargeLeft() {
        assertEquals("50%", utils.elc("5.400"));
        assertEquals("100%", utils.elc("6.300"));
        assertEquals("0%", utils.elc("4.000"));
    }

    @Test
    public void lockTimesAreShownAndCompared() {
        assertEquals("2026-12-15 18:30:00", utils.dateFormat("20261215183000"));
        // A value not in the compact form comes back unchanged; month 13 and day 45 are neither
        // rejected nor corrected.
        assertEquals("2026-13-45", utils.dateFormat("2026-13-45"));
        // True when the first time is later than or equal to the second, false when it is earlier;
        // an empty first value also gives false.
        assertTrue(utils.DateCompare_0("20270101000000", "20261231235959", "yyyyMMddHHmmss"));
        assertTrue(utils.DateCompare_0("20270101000000", "20270101000000", "yyyyMMddHHmmss"));
        assertFalse(utils.DateCompare_0("20261231235959", "20270101000000", "yyyyMMddHHmmss"));
        assertFalse(utils.DateCompare_0("", "20270101000000", "yyyyMMddHHmmss"));
    }

    @Test
    public void namesTravelAsHexOfTheirBytes() {
        // "Li 李" in UTF-8 is 4C 69 20 followed by E6 9D 8E for the Han character, written in
        // upper-case hex with no separators.
        String hex = utils.strTohex("Li 李");
        assertEquals("4C6920E69D8E", hex);
        assertArrayEquals(utils.hexstr2byte(hex), "Li 李".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Twelve hex digits are split into pairs joined by colons and upper-cased.
        assertEquals("00:00:5E:00:53:01", utils.changeToMac("00005e005301"));
    }

    @Test
    public void ethnicGroupCodesFollowTheStandardTable() {
        assertEquals("拉祜族", Common.getNation((byte) 24));
        assertEquals("水族", Common.getNation((byte) 25));
        assertEquals("东乡族", Common.getNation((byte) 26));
    }
}
