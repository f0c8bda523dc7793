/*
 * Collects BLE devices that have a name and were found by a scan into the BleDevice's mDevList,
 * keyed by address. It reports each newly seen device to mDeviceCallback with a signal level from
 * 1 to 4.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.Iterator;

// 蓝牙回调类
final class BleScanCallback extends MyLeScanCallback {

    final BleDevice device;

    BleScanCallback(BleDevice bleDevice) {
        super();
        this.device = bleDevice;
    }

    @Override
    public final void onLeScan(BluetoothDevice foundDevice, int rssi, byte[] scanRecord) {
        // Devices with a null or empty name are skipped entirely, so they never reach mDevList or
        // the listener.
        if (foundDevice != null && !TextUtils.isEmpty(foundDevice.getName())) {
            String address = foundDevice.getAddress();
            String name = foundDevice.getName();
            synchronized (this) {
                boolean isFound = false;
                Iterator<BluetoothDevice> devIterator = this.device.mDevList.iterator();

                BluetoothDevice dev;
                // Only the first sighting of an address is recorded and reported; later scan
                // results for the same address, including changed RSSI, are ignored.
                while (devIterator.hasNext()) {
                    dev = devIterator.next();
                    dev.getAddress().equals(device.mDevAddress);
                    if (dev.getAddress().equals(address)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    // The device is listed even when no callback is registered.
                    this.device.mDevList.add(foundDevice);
                    if (this.device.mDeviceCallback != null) {
                        // Signal level: 1 is strongest, 4 is weakest
                        int level = 1;

                        // For example, rssi -40 gives level 1, -45 gives 2 (the boundary is
                        // strict), -60 gives 2, -65 gives 3, -70 gives 3, and -80 gives 4.
                        if (rssi < -45) {
                            level = 4;
                            if (rssi >= -60) {
                                level = 2;
                            } else if (rssi >= -70) {
                                level = 3;
                            }
                        }

                        this.device.mDeviceCallback.onDiscoverDevice("BLE", name, address, level);
                    }
                }

                return;
            }
        }
    }
}
