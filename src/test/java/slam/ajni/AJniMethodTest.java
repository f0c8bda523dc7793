/*
 * Runs AJniMethod under Robolectric with shadows in place of JniCall and DecodeWlt. Terminal
 * answers 1 to each call and records the init count and search arguments; Decoder records the
 * photo data file it is given. The tests check four things: an APDU register before Mini_Init
 * still lets init reach the terminal; card detection passes the timeout and a 64-byte UID length;
 * a short photo buffer fails the read but frees Interface.mSem; and the photo file is kept out of
 * external storage and deleted after decoding.
 */
package slam.ajni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.com.shptbm.idcr.DecodeWlt;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** AJniMethod against a terminal library that answers like a working terminal with a card on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AJniMethodTest.Terminal.class, AJniMethodTest.Decoder.class})
public class AJniMethodTest {

    @Implements(JniCall.class)
    public static class Terminal {
        /**
         * These fields are static so the tests can read what the shadow saw. Only inits is reset
         * in setUp, so searchTimeout and searchUidLen keep values from earlier tests.
         */
        static int inits, searchTimeout, searchUidLen;

        @Implementation
        protected int Mini_Init(int osType) {
            inits++;
            // 1 is the result that Mini_Init is expected to pass back to the caller.
            return 1;
        }

        @Implementation
        protected int Mini_manufacturers_get(byte[] code) {
            code[0] = 2;
            return 1;
        }

        @Implementation
        protected int Mini_battery_detect(byte[] type, short[] vol) {
            return 1;
        }

        @Implementation
        protected int Mini_rfid_search(byte timeout, int uid_len, byte[] real_len, byte[] uid) {
            searchTimeout = timeout;
            searchUidLen = uid_len;
            return 1;
        }

        /** A card record whose photo data is 1024 bytes. */
        @Implementation
        protected int Mini_idcard_read(short timeout, byte[] data, short[] dataLen) {
            // The rest of the buffer stays zero, so the only nonzero length byte is 4, which the
            // record layout reads as 1024 = 4 × 256.
            data[12] = 4;
            return 1;
        }
    }

    @Implements(DecodeWlt.class)
    public static class Decoder {
        static String wltPath;
        static long wltLength;

        @Implementation
        protected int Wlt2Bmp(String wlt, String bmp) {
            wltPath = wlt;
            // The length is read during the call, because the file must be gone once the read
            // returns.
            wltLength = new File(wlt).length();
            return 1;
        }
    }

    private final AJniMethod jni = new AJniMethod();

    @Before
    public void setUp() {
        // Marks the library as loaded and resets inits, so each test counts only its own Mini_Init
        // calls.
        JniCall.mLoadLibraryOk = true;
        Terminal.inits = 0;
    }

    @After
    public void tearDown() {
        // Releases the terminal after each test, including tests that failed partway.
        jni.Mini_release();
    }

    @Test
    public void apduRegisterBeforeInitLeavesInitToRun() {
        jni.Mini_psam_apdu_register();
        assertEquals(1, jni.Mini_Init());
        // After the register call, Mini_Init must still reach the terminal exactly once.
        assertEquals(1, Terminal.inits);
    }

    @Test
    public void cardDetectSearchesWithTheTimeoutAndTheUidBufferLength() {
        assertEquals(1, jni.Mini_Init());
        assertEquals(1, jni.Mini_idcard_detect(5));
        assertEquals(5, Terminal.searchTimeout);
        // The search must get the caller's timeout of 5 and a UID buffer length of 64.
        assertEquals(64, Terminal.searchUidLen);
    }

    @Test
    public void aPhotoBufferTooShortFailsTheReadAndFreesTheLock() throws Exception {
        assertEquals(1, jni.Mini_Init());
        String bmp = new File(System.getProperty("java.io.tmpdir"), "photo.bmp").getPath();
        // A 16-byte photo buffer cannot hold the 1024 bytes reported, so this overload must return
        // -1.
        assertEquals(-1, jni.Mini_idcard_read(1, new IDCardInfo(), new short[1], new byte[16], bmp));
        // If the failed read had kept the interface lock, tryAcquire would wait 3 seconds and
        // return false; the permit is then handed back at once.
        boolean free = Interface.mSem.tryAcquire(3, TimeUnit.SECONDS);
        Interface.release();
        assertTrue(free);
    }

    @Test
    public void thePhotoDataFileIsKeptOutOfSharedStorageAndDeletedAfterDecoding() {
        assertEquals(1, jni.Mini_Init());
        String bmp = new File(System.getProperty("java.io.tmpdir"), "photo.bmp").getPath();
        assertEquals(1, jni.Mini_idcard_read(1, new IDCardInfo(), bmp));
        assertEquals(1024, Decoder.wltLength);
        // The photo data file must lie outside external storage and no longer exist after the
        // read.
        assertFalse(Decoder.wltPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertFalse(new File(Decoder.wltPath).exists());
    }
}
