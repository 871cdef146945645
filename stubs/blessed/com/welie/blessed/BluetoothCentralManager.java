// Stand-in for the BLE library com.welie.blessed, which no registry here serves: a small
// replacement written from this app's calls, over Android's own Bluetooth classes.
package com.welie.blessed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for peripherals and connects them. Every event reaches the callback through the Handler.
 */
public class BluetoothCentralManager {
    private final Context context;
    private final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ScanCallback scanCallback;

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }

    public BluetoothPeripheral getPeripheral(String address) {
        return new BluetoothPeripheral(context, adapter.getRemoteDevice(address), callback, handler);
    }

    /**
     * Reports onServicesDiscovered once connected, or onConnectionFailed.
     */
    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    /**
     * Reports each peripheral that advertises any of the services, until stopScan.
     */
    public void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> callback.onDiscoveredPeripheral(
                        getPeripheral(result.getDevice().getAddress()), result));
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner().startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        if (scanCallback == null) return;
        scanner().stopScan(scanCallback);
        scanCallback = null;
    }

    /**
     * Disconnects; onDisconnectedPeripheral follows.
     */
    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.disconnect();
    }

    private BluetoothLeScanner scanner() {
        return adapter.getBluetoothLeScanner();
    }
}
