// Stand-in for the trainer, the Bluetooth LE device the app pairs with: it plays the peripheral
// through Robolectric's Bluetooth shadows, for the tests and the start.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Advertises service ffe0 under its address and, while switched on, accepts connections and
 * offers service fff0 (write characteristic fff3, notify characteristic fff4) and service ad00
 * (write characteristic ad01). It keeps every value written to it, in order, and sends the
 * pressure values it is asked to send while the app has their notifications on.
 */
public class Trainer {
    public static final String ADDRESS = "F4:5E:AB:12:34:56";

    private static final UUID CLIENT_CONFIG = uuid("2902");

    private final BluetoothDevice device;
    private final List<String> written = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean on = true;

    /**
     * Switched on and advertising; a scan started after this finds it.
     */
    public Trainer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        // Flags, then the complete list of 16-bit service UUIDs: ffe0.
        byte[] advertisement = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xe0, (byte) 0xff};
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisement));
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, System.nanoTime()));
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Switched off, connections fail; switched on again, they succeed.
     */
    public void switchOn(boolean on) {
        this.on = on;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * The values written to a characteristic (its 16-bit UUID, as "fff3"), as hex, in order.
     */
    public List<String> written(String characteristic) {
        List<String> values = new ArrayList<>();
        for (String write : written) {
            if (write.startsWith(characteristic + ":")) values.add(write.substring(5));
        }
        return values;
    }

    /**
     * Notifies a value on a characteristic of service fff0; false when the app has not switched
     * its notifications on.
     */
    public boolean notify(String characteristic, byte[] value) {
        if (gatt == null) return false;
        BluetoothGattCharacteristic ch = gatt.getService(uuid("fff0")).getCharacteristic(uuid(characteristic));
        BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
        if (config == null || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        ch.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, value);
        return true;
    }

    /**
     * A pressure reading as the trainer sends it: value / 6 in bytes 3 and 4, little-endian.
     */
    public boolean sendPressure(int value) {
        int raw = value / 6;
        return notify("fff4", new byte[]{0x01, 0x02, 0x00, (byte) raw, (byte) (raw >> 8)});
    }

    /**
     * The trainer ends the connection, as when it goes out of range.
     */
    public void dropConnection() {
        BluetoothGatt dropped = gatt;
        gatt = null;
        shadowOf(dropped).getGattCallback()
                .onConnectionStateChange(dropped, 0x08, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!on) {
            // What Android reports when the device does not answer: GATT_ERROR.
            handler.post(() -> shadowOf(newGatt).getGattCallback()
                    .onConnectionStateChange(newGatt, 0x85, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService vibration = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        vibration.addCharacteristic(characteristic("fff3", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        BluetoothGattCharacteristic pressure = characteristic("fff4", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        pressure.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        vibration.addCharacteristic(pressure);
        BluetoothGattService vibrator = new BluetoothGattService(uuid("ad00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        vibrator.addCharacteristic(characteristic("ad01", BluetoothGattCharacteristic.PROPERTY_WRITE));
        shadowOf(newGatt).addDiscoverableService(vibration);
        shadowOf(newGatt).addDiscoverableService(vibrator);
        shadowOf(newGatt).allowCharacteristicNotification(pressure);
        shadowOf(newGatt).setGattCallback(new Recorder(shadowOf(newGatt).getGattCallback()));
        handler.post(() -> {
            gatt = newGatt;
            shadowOf(newGatt).notifyConnection(ADDRESS);
        });
    }

    private static BluetoothGattCharacteristic characteristic(String shortUuid, int property) {
        return new BluetoothGattCharacteristic(uuid(shortUuid), property, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /**
     * Keeps each written value, then hands every event on to the app's callback.
     */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == Trainer.this.gatt) {
                Trainer.this.gatt = null;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            StringBuilder hex = new StringBuilder(characteristic.getUuid().toString().substring(4, 8) + ":");
            for (byte b : shadowOf(gatt).getLatestWrittenBytes()) hex.append(String.format("%02x", b));
            written.add(hex.toString());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(gatt, characteristic, value);
        }
    }
}
