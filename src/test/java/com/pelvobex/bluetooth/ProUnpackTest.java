/*
 * Checks that ProUnpack.unpackB005 takes destination, function-data length and function data from
 * a B005 frame.
 */
package com.pelvobex.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProUnpackTest {

    @Test
    public void b005TakesAFunctionDataLengthOf200() {
        byte[] data = new byte[8 + 200 + 1];
        data[1] = (byte) data.length;
        data[4] = 7;
        // (byte) 200 is -56 when read as signed, so the expected funLen of 200 needs an unsigned
        // read; the length byte 209 set above is negative too.
        data[6] = (byte) 200;
        data[8] = 0x31;
        byte[] desti = new byte[1];
        byte[] fun = new byte[256];
        short[] funLen = new short[1];
        ProUnpack.unpackB005(data, data.length, desti, new byte[1], fun, funLen, new byte[16], new byte[1]);
        assertEquals(7, desti[0]);
        assertEquals(200, funLen[0]);
        assertEquals(0x31, fun[0]);
    }
}
