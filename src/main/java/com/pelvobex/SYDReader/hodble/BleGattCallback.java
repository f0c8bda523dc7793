/*
 * Handles GATT events for one BleDevice, keeping all shared state in that device's fields. A
 * successful connect leads to a service discovery request. Successful discovery stores the notify
 * and write characteristics and schedules NotifyEnableTask. Each notification is passed to the
 * device's mCmd parser. A failed connect, discovery request, discovery or characteristic lookup
 * reports state 2 to mDeviceCallback and calls disconnect. A disconnect event closes and clears
 * mGatt and also reports state 2. Write completions set mWriteFinish, and every other callback
 * only logs when mIsDebug is set.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.UUID;

final class BleGattCallback extends MyBluetoothGattCallback {
    final BleDevice bleDevice;
    private boolean isRunOnServicesDiscovered;
    /**
     * onCharacteristicChanged does not read the value of a characteristic with this UUID, so
     * parseCommand receives null for it.
     */
    private UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    BleGattCallback(BleDevice device) {
        super();
        this.isRunOnServicesDiscovered = false;
        this.bleDevice = device;
    }

    //response
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：UUID：" + characteristic.getUuid());
        }

        // Only a characteristic that does not match UUID_HEART_RATE_MEASUREMENT has its current
        // value bytes passed on; a matching one leaves bs null.
        byte[] bs = null;
        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            bs = null;
            if (bleDevice.mIsDebug) {
                Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：心率包3333333：");
            }
        } else {
            bs = characteristic.getValue();
            if (bleDevice.mIsDebug) {
                Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法onCharacteristicRead,读到数据：" + BleDevice.byteArrayToString(bs));
            }
        }

        // mCmd is checked and used under the lock on this callback object, so a notification that
        // arrives while no command is set is dropped with only a debug log.
        synchronized (this) {
            if (bleDevice.mCmd != null) {
                Log.i(BleDevice.TAG, "cmd in");
                bleDevice.mCmd.parseCommand(bs);
            } else if (bleDevice.mIsDebug) {
                Log.i(BleDevice.TAG, "cmd is null!");
            }
        }
    }

    /**
     * Read results are only logged; incoming data is handled through onCharacteristicChanged
     * instead.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onCharacteristicRead，状态：" + status);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The write is marked finished whatever the status, failures included.
        bleDevice.mWriteFinish = true;
        if (bleDevice.mIsDebug) {
            characteristic.getValue();
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onCharacteristicWrite，状态：" + status);
        }
    }

    // 连接状态回调
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        // The state text is built and logged only in debug mode, and an unrecognised state logs as
        // empty text.
        String stateText;
        if (bleDevice.mIsDebug) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stateText = "断开了";
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                stateText = "连接中……";
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                stateText = "连接上了";
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                stateText = "断开连接中……";
            } else {
                stateText = "";
            }

            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onConnectionStateChange，状态：" + status + ", 连接状态：" + stateText);
        }

        // Only CONNECTED and DISCONNECTED lead to any action; CONNECTING and DISCONNECTING are
        // only logged.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A connect that reports a non-success status is treated as a failure: services are
            // not discovered, and the link is dropped.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                synchronized (this) {
                    if (bleDevice.mDeviceCallback != null) {
                        bleDevice.mDeviceCallback.onDeviceStateChange(2);
                    }
                }
                bleDevice.disconnect();
                return;
            }

            if (bleDevice.mIsDebug) {
                Log.i(BleDevice.TAG, "start discoverServices");
            }

            // This waits 600 ms on the thread delivering this callback before discovery is
            // requested. An interrupt only cuts the wait short, and discovery still goes ahead.
            try {
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A false result means discovery was never started, so no onServicesDiscovered will
            // follow; the connection is reported as failed and dropped here instead.
            if (!gatt.discoverServices()) {
                if (bleDevice.mIsDebug) {
                    Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "call gatt.discoverServices() failed ...");
                }

                synchronized (this) {
                    if (bleDevice.mDeviceCallback != null) {
                        bleDevice.mDeviceCallback.onDeviceStateChange(2);
                    }
                }

                bleDevice.disconnect();
                return;
            }

            if (bleDevice.mIsDebug) {
                Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "call gatt.discoverServices() success ...");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // mGatt is cleared after close; ConnectScanTimeoutTask treats a null mGatt as not connected.
            bleDevice.mGatt.close();
            Log.e(BleDevice.TAG, "mGatt is close");
            bleDevice.mGatt = null;

            // A disconnect reports the same state 2 that the failure paths use.
            synchronized (this) {
                if (bleDevice.mDeviceCallback != null) {
                    bleDevice.mDeviceCallback.onDeviceStateChange(2);
                }
            }
        }

    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onDescriptorRead，状态：" + status);
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onDescriptorWrite，状态：" + status);
        }

    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onMtuChanged，状态：" + status);
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onReadRemoteRssi，状态：" + status + ",信号：" + rssi);
        }
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onReliableWriteCompleted，状态：" + status);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (bleDevice.mIsDebug) {
            Log.i(BleDevice.TAG, String.valueOf(gatt.getDevice().getAddress()) + "进入了方法：onServicesDiscovered，状态：" + status);
        }

        // Any status but GATT_SUCCESS is reported as a failure and the link is dropped.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The service is looked up by a fixed UUID, and both characteristics below must come
            // from it.
            BluetoothGattService service = gatt.getService(UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455"));
            synchronized (this) {
                // If the service is absent, the two characteristic fields keep whatever values
                // they had before this call, and the check below tests those values.
                if (service != null) {
                    bleDevice.mNotifyCharacteristic = service.getCharacteristic(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"));
                    bleDevice.mWriteCharacteristic = service.getCharacteristic(UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3"));
                }

                // Both characteristics are needed. If either is missing, both are cleared so that
                // no half-set pair is left, and the link is dropped; returning here also releases
                // the lock.
                if (bleDevice.mWriteCharacteristic == null || bleDevice.mNotifyCharacteristic == null) {
                    bleDevice.mWriteCharacteristic = null;
                    bleDevice.mNotifyCharacteristic = null;

                    if (bleDevice.mDeviceCallback != null) {
                        bleDevice.mDeviceCallback.onDeviceStateChange(2);
                    }

                    bleDevice.disconnect();
                    return;
                }

                // Enabling notifications is posted 10 ms later on mVerifyHandler rather than done
                // inside this callback. It starts the chain of NotifyEnableTask followed by
                // VerifyTask.
                bleDevice.mVerifyHandler.postDelayed(new NotifyEnableTask(this, gatt), 10L);
            }
        } else {
            // Any status other than GATT_SUCCESS is reported as state 2, after which disconnect is
            // called.
            synchronized (this) {
                if (bleDevice.mDeviceCallback != null) {
                    bleDevice.mDeviceCallback.onDeviceStateChange(2);
                }
            }
            bleDevice.disconnect();
        }
    }
}
