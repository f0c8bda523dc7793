/*
 * Runs the module's jobs through the uni-app host's `call(method, argument)`, against a
 * HodLockStandIn lock and a local server that the host owns. Each test builds a new host and
 * points `initWithOptions` at that server's loopback port; afterwards both the lock and the server
 * are stopped. Most tests call `chooseLock` first: it scans, connects by advertised name and mac,
 * and sets the keys. They then issue one command and use `only` to check that exactly one
 * `blueToothCallBack` event of the expected type followed. Every event lands in `host.events`, and
 * `call` cuts out the ones a single call added.
 */
package com.jy.lock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.jy.lock.example.UniAppHost;
import com.pelvobex.listener.RfidCardCallback;
import com.pelvobex.utils.LockUtils;

import stubs.lock.HodLockStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The jobs of ../shared/JOBS.md, through Module as the uni-app host joins it, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniAppHost.SleepingSystemClock.class)
public class ModuleJobsTest {
    /**
     * Ten eight-character keys as a JSON array string, given through `setKeys`; the tests expect
     * `doOpenLock` to succeed with them on a fresh lock.
     */
    private static final String KEYS = "[\"11111111\",\"22222222\",\"33333333\",\"44444444\",\"55555555\","
            + "\"66666666\",\"77777777\",\"88888888\",\"99999999\",\"00000000\"]";
    /**
     * Ten keys the lock refuses until `doUpdateKey` has installed them.
     */
    private static final String NEW_KEYS = "[\"aaaaaaaa\",\"bbbbbbbb\",\"cccccccc\",\"dddddddd\",\"eeeeeeee\","
            + "\"ffffffff\",\"gggggggg\",\"hhhhhhhh\",\"iiiiiiii\",\"jjjjjjjj\"]";
    private UniAppHost host;

    @Before
    public void start() throws Exception {
        host = new UniAppHost(0);
        // SERVER_IP is loopback and SERVER_PORT is whatever port the host's server got, so ID card
        // reads reach that server; `idCardWithoutTheServerFails` stops it to force the failure
        // path.
        host.call("initWithOptions", "{\"SERVER_IP\":\"127.0.0.1\",\"SERVER_PORT\":" + host.server.getPort() + "}");
    }

    @After
    public void stop() throws Exception {
        // `start` builds both anew for each test, so nothing carries over between tests through
        // them.
        host.lock.stop();
        host.server.stop();
    }

    /** Scans, chooses the stand-in lock and gives its keys. */
    private void chooseLock(String keys) throws Exception {
        // `doConnect` only finds a lock that this scan listed; `aLockThatWasNotScannedIsNotFound`
        // shows that an unlisted one fails on the next command.
        host.call("scanBlueToothWithTime", "1");
        host.call("doConnect", "{\"advName\":\"" + host.lock.getName() + "\",\"mac\":\"" + host.lock.getMac() + "\"}");
        // Keys go in after the connect, and every lock command in these tests is sent after this.
        host.call("setKeys", keys);
    }

    /** Calls and returns the blueToothCallBack events it caused. */
    private List<String> call(String method, String argument) throws Exception {
        // The event count before the call marks where its own events start. Example: with 5 events
        // before and 7 after, the list is `subList(5, 7)`, filtered down to `blueToothCallBack`
        // entries so that scan lists and callbacks are dropped.
        int from = host.events.size();
        host.call(method, argument);
        return host.events.subList(from, host.events.size()).stream()
                .filter(e -> e.startsWith("event blueToothCallBack")).collect(Collectors.toList());
    }

    /**
     * Fails with the whole list as the message unless there is exactly one event and it carries
     * `"type":"<type>"`; it returns that event for further checks.
     */
    private static String only(List<String> events, String type) {
        assertEquals(events.toString(), 1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"type\":\"" + type + "\""));
        return events.get(0);
    }

    @Test
    public void startSendsSdkInitAndAnswersTheTestCalls() throws Exception {
        // SDKINIT is already the first event before the test issues any call, so it comes from
        // setting the host up in `start`.
        assertTrue(host.events.toString(), host.events.get(0).contains("\"type\":\"SDKINIT\""));
        host.call("testAsyncFunc", "{}");
        // `testAsyncFunc` answers with a callback entry rather than a `blueToothCallBack` event,
        // so this searches all events for one that contains "code".
        assertTrue(host.events.stream().anyMatch(e -> e.startsWith("callback testAsyncFunc") && e.contains("code")));
    }

    @Test
    public void scanListsTheLockAndStopScanStops() throws Exception {
        // The scan returns `Boolean.TRUE`, and the lock must appear in a `bleListUpdateEvent` with
        // both its mac and its name.
        assertEquals(Boolean.TRUE, host.call("scanBlueToothWithTime", "1"));
        assertTrue(host.events.stream().anyMatch(e -> e.startsWith("event bleListUpdateEvent")
                && e.contains(host.lock.getMac()) && e.contains(host.lock.getName())));
        host.call("stopScan", "");
    }

    @Test
    public void aLockThatWasNotScannedIsNotFound() throws Exception {
        host.call("scanBlueToothWithTime", "1");
        // The connect itself is accepted; the miss shows up only on the next command, as an error
        // reading 未找到蓝牙设备 (Bluetooth device not found).
        host.call("doConnect", "{\"advName\":\"HOD-L 9999\",\"mac\":\"00:00:5E:00:53:99\"}");
        host.call("setKeys", KEYS);
        assertTrue(only(call("doRfidCount", ""), "error").contains("未找到蓝牙设备"));
    }

    @Test
    public void keysAreStoredAndJoined() throws Exception {
        // The number 2 in the array is kept as "2". `getKeys` returns the entries joined by a
        // comma as one JSON string, and `setKeys` itself emits a `doSetKeys` event.
        only(call("setKeys", "[\"k1\",2]"), "doSetKeys");
        assertEquals("\"k1,2\"", host.call("getKeys", ""));
    }

    @Test
    public void openLockWithTheLocksKeysOpensAndWrongKeysFail() throws Exception {
        chooseLock(KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
        // Keys that differ from the lock's make the open end in an error event.
        host.call("setKeys", NEW_KEYS);
        only(call("doOpenLock", ""), "error");
        // A list of two keys, not ten, is refused with 密钥设置失败 (key setting failed).
        host.call("setKeys", "[\"11111111\",\"22222222\"]");
        assertTrue(only(call("doOpenLock", ""), "error").contains("密钥设置失败"));
    }

    @Test
    public void aScanningOpenFindsTheLockByItsName() throws Exception {
        // Sets the scan flag on the shared LockUtils instance, so the open has to find the lock by
        // its name through a scan.
        LockUtils.mLockUtil.setIsNeedScan(true);
        chooseLock(KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
    }

    @Test
    public void aDatedOpenFindsTheScannedLockByNameAndChecksTheDates() throws Exception {
        chooseLock(KEYS);
        // A fee expiry far ahead lets the open succeed; `onRfidSucc` then reports a lock time
        // starting with "20".
        assertTrue(datedOpen("20991231235959").startsWith("open 20"));
        // A fee expiry in the past ends in `onRfidFial` with the arrears message (the lock's
        // service fee is overdue).
        assertEquals("fail 门锁服务费已欠费，请及时交费", datedOpen("20200101000000"));
    }

    private String datedOpen(String feeExpTime) throws Exception {
        List<String> result = new ArrayList<>();
        // Collects whichever of the success and failure callbacks fires; `onRfidPre` is ignored.
        LockUtils.mLockUtil.OpenLockbyBlue(host.lock.getName(), feeExpTime, "2099-12-31 23:59:59", new RfidCardCallback() {
            public void onRfidPre() {
            }

            public void onRfidFial(String msg, int code) {
                result.add("fail " + msg);
            }

            public void onRfidSucc(String lockTime, int type) {
                result.add("open " + lockTime);
            }
        });
        // `settle()` lets the pending work run, so the callback has fired before the count of
        // exactly one is checked.
        host.settle();
        assertEquals(result.toString(), 1, result.size());
        return result.get(0);
    }

    @Test
    public void testSyncFuncOpensTheLockAtItsMac() throws Exception {
        chooseLock(KEYS);
        // The record count starts at 1 and rises to 2 after `testSyncFunc`, which shows that it
        // opened the lock at the chosen mac. The count sits under the `cardNum` key.
        String before = only(call("doGetRecordCount", ""), "doGetRecordCount");
        host.call("testSyncFunc", "{}");
        String after = only(call("doGetRecordCount", ""), "doGetRecordCount");
        assertTrue(before + " -> " + after, before.contains("\"cardNum\":1") && after.contains("\"cardNum\":2"));
    }

    @Test
    public void bluetoothStateFollowsTheLink() throws Exception {
        chooseLock(KEYS);
        // Right after `chooseLock` no link is up yet; the first command brings it up. After
        // `blueToothDisconnect` the next command links again and still succeeds.
        assertEquals(false, host.call("blueToothIsEnable", ""));
        only(call("doGetVoltage", ""), "doGetVoltage");
        assertEquals(true, host.call("blueToothIsConnect", ""));
        assertEquals(true, host.call("blueToothIsEnable", ""));
        host.call("blueToothDisconnect", "");
        assertEquals(false, host.call("blueToothIsEnable", ""));
        only(call("doGetVoltage", ""), "doGetVoltage");
    }

    @Test
    public void aSecondLockIsReachedOverItsOwnLink() throws Exception {
        File state = File.createTempFile("lock", ".json");
        state.deleteOnExit();
        // Copies the lock's state file, found under the "repo" system property or else the working
        // directory, and changes its name, mac ending and version to make a second, distinct lock.
        String first = new String(Files.readAllBytes(new File(System.getProperty("repo", "."), "stubs/lock.json").toPath()), UTF_8);
        Files.write(state.toPath(), first.replace("HOD-L 0153", "HOD-L 0154").replace(":53:01", ":53:02")
                .replace("V2.1.0", "V2.2.0").getBytes(UTF_8));
        HodLockStandIn second = HodLockStandIn.load(state);
        // Runs in the same application as the first lock; the `finally` block stops it even when
        // an assertion fails.
        second.start(RuntimeEnvironment.getApplication());
        try {
            chooseLock(KEYS);
            assertTrue(only(call("doGetVersion", ""), "doGetVersion").contains("HOD-L V2.1.0"));
            // Switching with `doConnect` alone sends the next command to the second lock, which is
            // seen in its version V2.2.0.
            host.call("doConnect", "{\"advName\":\"" + second.getName() + "\",\"mac\":\"" + second.getMac() + "\"}");
            assertTrue(only(call("doGetVersion", ""), "doGetVersion").contains("HOD-L V2.2.0"));
        } finally {
            second.stop();
        }
    }

    @Test
    public void clockIsSetAndRunsOnAndABadTimeFails() throws Exception {
        chooseLock(KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
        // The time is given compactly as yyyyMMddHHmmss.
        only(call("doSyncTime", "20300102030405"), "doSyncTime");
        String time = only(call("doGetTime", ""), "doGetTime");
        // Only the prefix down to the tens digit of the minutes is checked, because the lock's
        // clock keeps running after it is set.
        assertTrue(time, time.contains("\"rzTime\":\"20300102030"));
        // The same time written with dashes and colons is refused.
        only(call("doSyncTime", "2030-01-02 03:04:05"), "error");
    }

    @Test
    public void versionAndBatteryComeFromTheLock() throws Exception {
        chooseLock(KEYS);
        assertTrue(only(call("doGetVersion", ""), "doGetVersion").contains("HOD-L V2.1.0"));
        // Both values come from the lock's state; the battery is reported as "50%".
        assertTrue(only(call("doGetVoltage", ""), "doGetVoltage").contains("\"batvol\":\"50%\""));
    }

    @Test
    public void cardsAreAddedListedReadAndDeleted() throws Exception {
        chooseLock(KEYS);
        // A type-B card with a validity window, passed to `doAddRfid` as the JSON the module
        // reads.
        String card = "{\"CARDTYPE\":\"B\",\"IDNUM\":\"11223344\",\"userName\":\"Li\",\"startTime\":\"2026-01-01 00:00:00\","
                + "\"endTime\":\"2027-01-01 00:00:00\",\"serialNum\":12}";
        only(call("doAddRfid", card), "doAddRfid");
        // The count is 2 because the lock already holds one card (0a0b0c0d, seen in the list
        // below).
        assertTrue(only(call("doRfidCount", ""), "doRfidCount").contains("\"cardNum\":2"));
        String list = only(call("doRfidList", "{\"curNum\":1,\"pageSize\":20}"), "doRfidList");
        // The list shows the new card, the card that was there already, and the end time rewritten
        // compactly as 20270101000000.
        assertTrue(list, list.contains("11223344") && list.contains("0a0b0c0d") && list.contains("20270101000000"));
        String read = only(call("doReadRfid", ""), "doReadRfid");
        // `doReadRfid` reports the card presented at the lock, a1b2c3d4 of type B, not one of the
        // stored cards.
        assertTrue(read, read.contains("\"cardNO\":\"a1b2c3d4\"") && read.contains("\"cardType\":\"B\""));
        only(call("doDelRfid", "{\"CARDTYPE\":\"B\",\"IDNUM\":\"11223344\"}"), "doDelRfid");
        assertTrue(only(call("doRfidCount", ""), "doRfidCount").contains("\"cardNum\":1"));
        // The code counts deleting a card the lock doesn't hold as done; the lock keeps its cards.
        only(call("doDelRfid", "{\"CARDTYPE\":\"B\",\"IDNUM\":\"11223344\"}"), "doDelRfid");
        assertTrue(only(call("doRfidCount", ""), "doRfidCount").contains("\"cardNum\":1"));
        only(call("doDelAllRfid", ""), "doDelAllRfid");
        // The code reports a lock without cards as a failed count.
        assertTrue(only(call("doRfidCount", ""), "error").contains("无卡列表数据"));
    }

    @Test
    public void openingsAreRecordedListedAndCleared() throws Exception {
        chooseLock(KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
        String records = only(call("doGetRecord", "{\"curNum\":1,\"pageSize\":20}"), "doGetRecord");
        // The record carries the opening's time and lockID 1001.
        assertTrue(records, records.contains("2026-12-15 18:30:00") && records.contains("\"lockID\":\"1001\""));
        only(call("doDelAllRecord", ""), "doDelAllRecord");
        // The code reports a lock without records as a failed count.
        assertTrue(only(call("doGetRecordCount", ""), "error").contains("无开锁记录数据"));
    }

    @Test
    public void updatedKeysReplaceTheOldOnesAndBadKeysAreRefused() throws Exception {
        chooseLock(KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
        // The key list travels as a JSON string inside the JSON argument, so its quotes are
        // escaped. After the update, the module's old keys no longer open the lock.
        only(call("doUpdateKey", "{\"lockid\":1001,\"key\":\"" + NEW_KEYS.replace("\"", "\\\"") + "\"}"), "doUpdateKey");
        only(call("doOpenLock", ""), "error");
        host.call("setKeys", NEW_KEYS);
        only(call("doOpenLock", ""), "doOpenLock");
        // A one-key list is refused.
        only(call("doUpdateKey", "{\"lockid\":1001,\"key\":\"[\\\"short\\\"]\"}"), "error");
    }

    @Test
    public void idCardIsReadThroughTheLockAndTheServer() throws Exception {
        chooseLock(KEYS);
        // The read can emit more than one event, so the last one is taken; it carries the fields
        // decoded through the server.
        List<String> events = call("doReadIDCard", "");
        String card = events.get(events.size() - 1);
        assertTrue(card, card.contains("\"type\":\"doReadIDCard\"") && card.contains("\"name\":\"张三\"")
                && card.contains("\"cardNo\":\"110101199003150011\"") && card.contains("\"ethnicity\":\"汉族\""));
    }

    @Test
    public void idCardWithoutTheServerFails() throws Exception {
        host.server.stop();
        chooseLock(KEYS);
        // Without the server the read fails with retCode -2.
        assertTrue(only(call("doReadIDCard", ""), "error").contains("\"retCode\":-2"));
    }

    @Test
    public void idCardFromALockThatDoesNotLinkFails() throws Exception {
        chooseLock(KEYS);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // An interceptor that does nothing on the GATT connect keeps the lock's link from coming
        // up, and the read fails with 蓝牙连接失败 (Bluetooth connection failed).
        shadowOf(adapter.getRemoteDevice(host.lock.getMac())).setGattConnectionInterceptor(gatt -> { });
        assertTrue(only(call("doReadIDCard", ""), "error").contains("蓝牙连接失败"));
    }

    @Test
    public void aListLongerThanOnePageComesWhole() throws Exception {
        chooseLock(KEYS);
        // Adds 20 cards and makes 20 openings. With the card and the record already there, that
        // gives 21 of each, one more than `pageSize` 20.
        for (int i = 0; i < 20; i++) {
            only(call("doAddRfid", "{\"CARDTYPE\":\"B\",\"IDNUM\":\"" + (10000000 + i) + "\",\"startTime\":\"2026-01-01 00:00:00\","
                    + "\"endTime\":\"2027-01-01 00:00:00\",\"serialNum\":" + i + "}"), "doAddRfid");
            only(call("doOpenLock", ""), "doOpenLock");
        }
        String cards = only(call("doRfidList", "{\"curNum\":1,\"pageSize\":20}"), "doRfidList");
        // The one list call still returns everything, from the first card to the last and
        // including the old one.
        assertTrue(cards, cards.contains("0a0b0c0d") && cards.contains("10000000") && cards.contains("10000019"));
        String records = only(call("doGetRecord", "{\"curNum\":1,\"pageSize\":20}"), "doGetRecord");
        // Each record has one "time" key, and the text goes on after the last one, so 21 keys
        // split the text into 22 pieces.
        assertEquals(records, 21, records.split("\"time\"").length - 1);
    }
}
