/*
 * Checks IDInfoCheckUtil.isNoValid on an 18-character number ending in upper- or lower-case X
 * under type 01 and a 10-digit number under 0B. Also checks isChinese on a Han character and on a
 * full-width comma.
 */
package com.pelvobex.tools.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Card numbers as they are written on the cards. */
public class IDInfoCheckUtilTest {

    @Test
    public void cardNumbersInTheirUsualFormsAreValid() {
        assertTrue(IDInfoCheckUtil.isNoValid("01", "11010519491231002X"));
        assertTrue(IDInfoCheckUtil.isNoValid("01", "11010519491231002x"));
        assertTrue(IDInfoCheckUtil.isNoValid("0B", "1234567890"));
    }

    @Test
    public void fullWidthPunctuationIsNotChinese() {
        assertTrue(IDInfoCheckUtil.isChinese('李'));
        assertFalse(IDInfoCheckUtil.isChinese('，'));
    }
}
