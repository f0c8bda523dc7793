/*
 * Tests BleDevice's GATT link and command exchange against a HodLockStandIn lock under
 * Robolectric, with the BLE feature on and the adapter enabled. The callback collects every state
 * BleDevice reports. `connectLock` connects and alternates main-looper time with real sleeps until
 * state 1 shows up, then clears the list so each test sees only later states. The tests then send
 * a voltage command and call the link-handling paths directly: switching address, disconnecting,
 * running a `GattConnectTask` by hand, and failing service discovery. They check the stored
 * `mGatt`, the reported states and whether each GATT was closed.
 */
package com.pelvobex.SYDReader.hodble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvobex.Protocol.FrameCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.lock.HodLockStandIn;

/** The GATT link and the command exchange of BleDevice, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {
    /** An address where no reader answers. */
    private static final String OTHER = "00:00:5E:00:53:02";
    /**
     * A copy-on-write list lets the callback add states while `connectLock` reads the list.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private HodLockStandIn lock;
    private BleDevice ble;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The BLE feature and an enabled adapter are set before `initialize`.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // Reads the lock's state file under the "repo" system property, or else the working
        // directory.
        lock = HodLockStandIn.load(new File(System.getProperty("repo", "."), "stubs/lock.json"));
        lock.start(app);
        ble = new BleDevice();
        ble.initialize(Robolectric.buildActivity(Activity.class).setup().get(), new BLEDeviceCallback() {
            @Override
            public void onDeviceStateChange(int state) {
                states.add(state);
            }

            @Override
            public void onDiscoverDevice(String type, String name, String address, int level) {
            }
        });
    }

    @After
    public void stop() {
        lock.stop();
    }

    /** Connects to the stand-in lock and waits until the link reports ready. */
    private void connectLock() throws InterruptedException {
        assertTrue(ble.connect(lock.getMac()));
        // Up to 500 rounds, each advancing the main looper by 10 ms and sleeping 10 ms in real
        // time, for callbacks posted to the looper and for work on other threads.
        for (int i = 0; i < 500 && !states.contains(1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(states.toString(), states.contains(1));
        states.clear();
    }

    private static byte[] voltageCommand() {
        byte[] buf = new byte[64];
        // A command with the bytes 0 and 5 and no data; the whole 64-byte buffer is returned,
        // trailing zeros included.
        FrameCodec.buildSyncFrame((byte) 0, (byte) 5, new byte[0], 0, buf);
        return buf;
    }

    @Test
    public void theBatteryOfAReplySplitOverTwoNotificationsIsReadFromItsEnd() throws Exception {
        connectLock();
        // Clearing the static first means the 5400 can only come from this reply.
        BLECommand.NVoltage = 0;
        assertTrue(ble.sendCommand(voltageCommand()));
        assertEquals(5400, BLECommand.NVoltage);
    }

    @Test
    public void aBusySendLeavesTheOutstandingCommandInPlace() throws Exception {
        connectLock();
        // Leaves a command outstanding in `mCmd`; a send made now returns false and must not
        // replace it.
        BLECommand outstanding = ble.createCommandObject();
        assertNotNull(outstanding);
        assertFalse(ble.sendCommand(voltageCommand()));
        assertSame(outstanding, ble.mCmd);
    }

    @Test
    public void connectingToASecondAddressOpensItsOwnLinkAndClosesTheFirst() throws Exception {
        connectLock();
        BluetoothGatt first = ble.mGatt;
        // Connecting to an address where nothing answers still returns true; the stored link
        // switches to that address and the first GATT is closed.
        assertTrue(ble.connect(OTHER));
        assertEquals(OTHER, ble.mGatt.getDevice().getAddress());
        assertTrue(shadowOf(first).isClosed());
    }

    @Test
    public void disconnectClosesALinkThatNeverCameUp() throws Exception {
        // The link never came up, yet `disconnect` still closes the GATT and clears `mGatt`.
        assertTrue(ble.connect(OTHER));
        BluetoothGatt gatt = ble.mGatt;
        ble.disconnect();
        assertNull(ble.mGatt);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void aConnectTaskThatFindsALinkStoredClosesItsOwnAndKeepsTheStoredOne() throws Exception {
        connectLock();
        BluetoothGatt stored = ble.mGatt;
        BluetoothDevice other = ble.mContext.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(OTHER);
        // Runs the task directly on the test thread while a link is stored. It closes the GATT it
        // opened for the other device, keeps the stored one and reports no state 2.
        new GattConnectTask(ble, other).run();
        assertSame(stored, ble.mGatt);
        assertFalse(states.toString(), states.contains(2));
        assertTrue(shadowOf(shadowOf(other).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void failedServiceDiscoveryIsReportedAndDropsTheLink() throws Exception {
        connectLock();
        // Feeds a failed discovery to the callback directly; this reports state 2 and clears
        // `mGatt`.
        ble.mBluetoothGattCallback.onServicesDiscovered(ble.mGatt, BluetoothGatt.GATT_FAILURE);
        assertTrue(states.toString(), states.contains(2));
        assertNull(ble.mGatt);
    }
}
