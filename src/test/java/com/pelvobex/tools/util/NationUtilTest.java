package com.pelvobex.tools.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Ethnic group codes of the national table, around Shui (25) and Dongxiang (26). */
public class NationUtilTest {

    @Test
    public void codes25And26AreShuiAndDongxiang() {
        assertEquals("苗族", NationUtil.GetNationString(6));
        assertEquals("水族", NationUtil.GetNationString(25));
        assertEquals("东乡族", NationUtil.GetNationString(26));
    }
}
