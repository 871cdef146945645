// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * One remote device over BluetoothGatt. GATT allows one operation at a time, so writes and
 * notification switches wait in a queue, each sent when the one before it has completed.
 */
public class BluetoothPeripheral {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothDevice device;
    private final BluetoothCentralManagerCallback managerCallback;
    private final Handler handler;
    private final Queue<Runnable> commands = new ArrayDeque<>();
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean busy;

    BluetoothPeripheral(Context context, BluetoothDevice device,
                        BluetoothCentralManagerCallback managerCallback, Handler handler) {
        this.context = context;
        this.device = device;
        this.managerCallback = managerCallback;
        this.handler = handler;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * null until the services are discovered, or when the peripheral lacks it.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /**
     * Switches notifications on or off, in Android and in the client configuration descriptor.
     */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) return false;
        enqueue(() -> {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) completed();
        });
        return true;
    }

    /**
     * false when the peripheral is not connected or lacks the characteristic.
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value, WriteType writeType) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (!connected || characteristic == null) return false;
        byte[] bytes = value.clone();
        enqueue(() -> {
            characteristic.setWriteType(writeType.writeType);
            characteristic.setValue(bytes);
            if (!gatt.writeCharacteristic(characteristic)) completed();
        });
        return true;
    }

    void connect(BluetoothPeripheralCallback callback) {
        this.callback = callback;
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    private void enqueue(Runnable command) {
        commands.add(command);
        nextCommand();
    }

    private void nextCommand() {
        if (busy || !connected) return;
        Runnable command = commands.poll();
        if (command == null) return;
        busy = true;
        command.run();
    }

    private void completed() {
        busy = false;
        nextCommand();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasConnected = connected;
                    connected = false;
                    busy = false;
                    commands.clear();
                    gatt.close();
                    HciStatus hciStatus = HciStatus.fromValue(status);
                    if (wasConnected) {
                        managerCallback.onDisconnectedPeripheral(BluetoothPeripheral.this, hciStatus);
                    } else {
                        managerCallback.onConnectionFailed(BluetoothPeripheral.this, hciStatus);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only the peripheral callback learns of the connection here, whereas the
                    // blessed library also reports it to the manager callback through
                    // onConnectedPeripheral.
                    callback.onServicesDiscovered(BluetoothPeripheral.this);
                } else {
                    gatt.disconnect();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                callback.onCharacteristicWrite(BluetoothPeripheral.this, value, characteristic,
                        GattStatus.fromValue(status));
                completed();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The blessed library reports a finished notification switch to the peripheral
            // callback through onNotificationStateUpdate; this stub reports nothing and only lets
            // the next queued command run.
            handler.post(BluetoothPeripheral.this::completed);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value.clone(),
                    characteristic, GattStatus.SUCCESS));
        }

        // Before Android 13 the value comes in the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };
}
