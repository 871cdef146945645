/*
 * Drives a Bluetooth LE massage device through the blessed central-manager library, using a shared
 * instance from getInstance. Scanning is gated by a GPS check and then a Bluetooth check, stops on
 * the first peripheral advertising either scan service UUID or after a timeout, and hands the scan
 * result back. startConnection then stores the connected peripheral, which every later write
 * reads. Massages and workouts are timed step chains posted on their own Handler subclasses, each
 * step writing to the vibration characteristic and scheduling the next. State changes all go
 * through setDeviceState, and pressure notifications are parsed and forwarded to an optional
 * pressure callback.
 */
package com.rennetec.kegel_exercises.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Pair;

import com.rennetec.kegel_exercises.ble.massage.Massage;
import com.rennetec.kegel_exercises.ble.massage.MassageType;
import com.rennetec.kegel_exercises.ui.BleActivity;
import com.rennetec.kegel_exercises.ui.IPermissionCallback;
import com.welie.blessed.BluetoothCentralManager;
import com.welie.blessed.BluetoothCentralManagerCallback;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;
import com.welie.blessed.GattStatus;
import com.welie.blessed.HciStatus;
import com.welie.blessed.WriteType;

import java.util.UUID;

public class BleClient {
    /**
     * Scan duration in milliseconds before the timeout task stops scanning and reports
     * onScanTimeout.
     */
    private static long SCAN_TIMEOUT = 30_000;
    /**
     * Scanning filters on this UUID and OLD_DEV_SCAN_SERVICE; a peripheral advertising either one
     * ends the scan.
     */
    private static final String DEV_SERVICE = "0000fdfa-0000-1000-8000-00805f9b34fb";
    private static final String OLD_DEV_SCAN_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String OLD_DEV_VIBR_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Massage steps and the shake and relax modes all write to this characteristic within
     * OLD_DEV_VIBR_SERVICE.
     */
    private static final String OLD_DEV_VIBR_CHAR = "0000fff3-0000-1000-8000-00805f9b34fb";
    /**
     * Only updates from this characteristic reach parsePressure; onCharacteristicUpdate ignores
     * all others.
     */
    private static final String OLD_DEV_PRESSURE_CHAR = "0000fff4-0000-1000-8000-00805f9b34fb";
    /**
     * Used only by startNewWorkout, which writes its packet to VIBRATOR_MODE_CHAR.
     */
    private static final String VIBRATOR_SERVICE = "0000ad00-0000-1000-8000-00805f9b34fb";
    private static final String VIBRATOR_MODE_CHAR = "0000ad01-0000-1000-8000-00805f9b34fb";
    private static final String VIBRATOR_VAL_CHAR = "0000ad02-0000-1000-8000-00805f9b34fb";
    /**
     * Workout payloads written as they are to the vibration characteristic: shake at the start and
     * after each duration delay, relax after each gap delay.
     */
    private static final byte[] SHAKE_MODE_DATA = new byte[]{(byte) 0x80, 0x03};
    private static final byte[] RELAX_MODE_DATA = new byte[]{(byte) 0x80, 0x01};

    public static final int NO_VIBRATION_CODE = 0, SINGLE_VIBRATION_CODE = 1, CONTINUIS_VIBRATION_CODE = 2,
            CONTINUIS_FLUCTUATIONS_CODE = 3, INTERMITTENT_VIBRATION_CODE = 4, INCREASE_VIBRATION_CODE = 5;

    public static final int INTENSITY_MAX = 99, INTENSITY_STEP = 10;

    /**
     * Set by enablePressureNotify and cleared by disablePressuireNotify; while it is null, parsed
     * pressure values are dropped.
     */
    private IPressureCallback pressureCallback;
    private static BleClient instance;
    /**
     * Created by startConnection and used by closeConnection; startNewWorkout and scans create
     * managers of their own.
     */
    private BluetoothCentralManager manager;
    /**
     * Set only once services are discovered and cleared on failure or disconnect; while it is
     * null, the write methods stop the chain instead of writing.
     */
    private BluetoothPeripheral peripheral;
    /**
     * Null until the first setDeviceState call.
     */
    private DeviceState devState;
    private IDeviceCallback deviceCallback;
    private MassageHandler massageHandler;
    private WorkoutHandler workoutHandler;

    // Milliseconds by which the next massage step is scheduled ahead of the current step's end
    private static final short SEND_CMD_DIFF = 100;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static BleClient getInstance() {
        if (instance == null) {
            instance = new BleClient();
        }
        return instance;
    }

    /**
     * Calls onBleEnable at once when the default adapter is on; otherwise the activity asks the
     * user and reports to checker.
     */
    public static void checkBluetooth(BleActivity act, IBleChecker checker) {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            checker.onBleEnable();
        else
            act.requestBleEnable(checker);
    }

    public static void checkGps(BleActivity act, IPermissionCallback permCallabck, IGpsChecker checker) {
        act.requestGpsEnable(permCallabck, checker);
    }

    /**
     * Replaces the manager field with a new one whose callbacks run on the main looper, then
     * connects to the peripheral at macAddress.
     */
    public void startConnection(Context context, String macAddress, IConnectCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        // CONNECTING is reported before any connection attempt, so observers see it even when
        // connecting fails.
        setDeviceState(DeviceState.CONNECTING);
        manager = new BluetoothCentralManager(context, new BluetoothCentralManagerCallback() {
            @Override
            public void onConnectionFailed(BluetoothPeripheral peripheral, final HciStatus status) {
                callback.onConnectFailed(status);
                BleClient.this.peripheral = null;
                setDeviceState(DeviceState.NOT_CONNECTED);
            }

            @Override
            public void onDisconnectedPeripheral(final BluetoothPeripheral peripheral, HciStatus status) {
                callback.onDisconnected(status);
                BleClient.this.peripheral = null;
                setDeviceState(DeviceState.NOT_CONNECTED);
            }
        }, handler);
        BluetoothPeripheral peripheral = manager.getPeripheral(macAddress);
        manager.connectPeripheral(peripheral, new BluetoothPeripheralCallback() {
            @Override
            public void onServicesDiscovered(BluetoothPeripheral peripheral) {
                // callback.onConnect runs before the peripheral field and the CONNECTED state are
                // set, so code inside it still sees the previous values.
                callback.onConnect(peripheral);
                BleClient.this.peripheral = peripheral;
                setDeviceState(DeviceState.CONNECTED);
            }

            @Override
            public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
                if (!characteristic.getUuid().toString().equals(OLD_DEV_PRESSURE_CHAR))
                    return;
                final Long pressureVal = parsePressure(value);
                if (pressureVal != null && pressureCallback != null) {
                    pressureCallback.onPressureChanged(pressureVal);
                }
            }
        });
    }

    public void setDeviceCallback(IDeviceCallback callback) {
        deviceCallback = callback;
    }

    public DeviceState getDevState() {
        return devState;
    }

    /**
     * Uses its own manager and connection, leaving peripheral and the device state untouched. The
     * write is sent once services are discovered, and the connection is closed once it is written.
     */
    public void startNewWorkout(Context ctx, String address, int periodCode, int intensity) {
        // Seven-byte packet; periodCode and intensity are narrowed to single bytes at positions 4
        // and 5, so values above 255 keep only their low 8 bits.
        byte[] data = new byte[]{(byte) 0xda, (byte) 0xAD, 0x05, 0x01, (byte) periodCode, (byte) intensity, (byte) 0x99};
        UUID vibratoService = UUID.fromString(VIBRATOR_SERVICE);
        UUID vibratorModeChar = UUID.fromString(VIBRATOR_MODE_CHAR);

        BluetoothCentralManager manager = new BluetoothCentralManager(ctx, new BluetoothCentralManagerCallback() {
            @Override
            public void onConnectionFailed(BluetoothPeripheral peripheral, final HciStatus status) {
                Log.v("test", "on conn failed");

            }

        }, new Handler(Looper.getMainLooper()));
        BluetoothPeripheral device = manager.getPeripheral(address);
        manager.connectPeripheral(device, new BluetoothPeripheralCallback() {
            @Override
            public void onServicesDiscovered(BluetoothPeripheral peripheral) {
                // The write is sent with response so that onCharacteristicWrite fires, and that
                // callback cancels this connection.
                device.writeCharacteristic(vibratoService, vibratorModeChar, data, WriteType.WITH_RESPONSE);
            }

            @Override
            public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
                Log.v("test", "char writed");
                manager.cancelConnection(peripheral);
            }

        });

    }

    /**
     * Changes only the scale field; the next massage step reads it, so a step already written
     * keeps its strength.
     */
    public void setMsgScale(short intensityLvl) {
        if (massageHandler == null)
            return;
        massageHandler.scale = intensityLvl;
    }

    public void startMassage(Massage massage, short intensityLvl) {
        // An EMPTY massage is handled as a stop request.
        if (massage.getType().equals(MassageType.EMPTY)) {
            stopMassage();
            return;
        }
        // An existing handler takes the new scale. Clearing the queue stops the previous step
        // chain before the new one starts.
        if (massageHandler == null)
            massageHandler = new MassageHandler(intensityLvl);
        else
            massageHandler.removeCallbacksAndMessages(null);
        massageHandler.scale = intensityLvl;
        // Pairs of (duration in ms, strength), played from index 0 and looped.
        Pair<Short, Integer>[] timeStrength = massage.getTimeStrength();
        startMassage(massageHandler, timeStrength, 0);
    }

    /**
     * Cancels pending massage steps and then, if connected, writes a command with zero strength,
     * scale and duration.
     */
    public void stopMassage() {
        if (massageHandler != null)
            massageHandler.removeCallbacksAndMessages(null);
        if (peripheral == null)
            return;
        startMassage((short) 0, 0, (short) 0);
    }

    /**
     * Runs the GPS check, then on success the Bluetooth check, then the scan; each stage reports
     * to the caller's checker before moving on, and a disabled stage ends the chain there.
     */
    public void checkScanDevices(BleActivity act,
                                 IPermissionCallback permCallback,
                                 IGpsChecker gpsChecker,
                                 IBleChecker bleChecker,
                                 IScanCallback callback) {
        BleClient.checkGps(act, permCallback, new IGpsChecker() {
            @Override
            public void onGpsEnable() {
                gpsChecker.onGpsEnable();
                scanDevices(act, bleChecker, callback);
            }

            @Override
            public void onGpsDisable() {
                gpsChecker.onGpsDisable();
            }
        });

    }

    public void scanDevices(BleActivity act, IBleChecker checker, IScanCallback callback) {
        BleClient.checkBluetooth(act, new IBleChecker() {
            @Override
            public void onBleEnable() {
                checker.onBleEnable();
                scanDevices(act, callback);
            }

            @Override
            public void onBLeDisable() {
                checker.onBLeDisable();
            }
        });
    }

    /**
     * Reports SCANNING, then ends on the first matching peripheral or after SCAN_TIMEOUT, setting
     * NOT_CONNECTED either way.
     */
    private void scanDevices(Context ctx, IScanCallback callback) {
        setDeviceState(DeviceState.SCANNING);
        // Handler() binds to the calling thread's looper, so the timeout task runs on that thread
        // while the scan callbacks run on the main looper.
        Handler timeoutHandler = new Handler();
        // The one-element array lets the callback, built before the manager exists, reach the
        // manager assigned below.
        BluetoothCentralManager[] managers = new BluetoothCentralManager[1];
        BluetoothCentralManagerCallback cb = new BluetoothCentralManagerCallback() {
            @Override
            public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
                // The first discovery stops scanning and removes the pending timeout, so
                // onScanTimeout does not also fire for this scan.
                managers[0].stopScan();
                timeoutHandler.removeCallbacksAndMessages(null);
                setDeviceState(DeviceState.NOT_CONNECTED);
                callback.onScanResult(scanResult);
            }
        };
        managers[0] = new BluetoothCentralManager(ctx, cb, new Handler(Looper.getMainLooper()));
        UUID[] uuids = new UUID[]{UUID.fromString(DEV_SERVICE), UUID.fromString(OLD_DEV_SCAN_SERVICE)};
        managers[0].scanForPeripheralsWithServices(uuids);
        timeoutHandler.postDelayed(() -> {
            managers[0].stopScan();
            callback.onScanTimeout();
            setDeviceState(DeviceState.NOT_CONNECTED);
        }, SCAN_TIMEOUT);
    }

    /**
     * Shake is written at once, then each contraction adds a shake after duration ms and a relax
     * after gap ms. For contractionNum 2: shake at 0, shake at duration, relax at duration+gap,
     * shake at 2*duration+gap, relax at 2*(duration+gap), then stopWorkout. With 0, only the first
     * shake is written before stopping.
     */
    public void startWorkout(int contractionNum, int gap, int duration) {
        workoutHandler = new WorkoutHandler(contractionNum);
        setShakeMode();
        startWorkout(workoutHandler, gap, duration, true);
    }

    /**
     * Clears pending workout steps and, if connected, writes the same zero command as stopMassage.
     */
    public void stopWorkout() {
        if (workoutHandler != null)
            workoutHandler.removeCallbacksAndMessages(null);
        if (peripheral == null)
            return;
        startMassage((short) 0, 0, (short) 0);

    }

    /**
     * Needs a connected peripheral; it turns on notifications for the pressure characteristic,
     * whose updates reach callback through onCharacteristicUpdate.
     */
    public void enablePressureNotify(IPressureCallback callback) {
        pressureCallback = callback;
        UUID vibrationService = UUID.fromString(OLD_DEV_VIBR_SERVICE);
        UUID pressureValChar = UUID.fromString(OLD_DEV_PRESSURE_CHAR);
        BluetoothGattCharacteristic pressureCharact = peripheral.getCharacteristic(vibrationService, pressureValChar);
        peripheral.setNotify(pressureCharact, true);
    }

    /**
     * The callback is cleared first, so updates that arrive before notifications stop are dropped.
     */
    public void disablePressuireNotify() {
        pressureCallback = null;
        UUID vibrationService = UUID.fromString(OLD_DEV_VIBR_SERVICE);
        UUID pressureValChar = UUID.fromString(OLD_DEV_PRESSURE_CHAR);
        if (peripheral != null) {
            BluetoothGattCharacteristic pressureCharact = peripheral.getCharacteristic(vibrationService, pressureValChar);
            peripheral.setNotify(pressureCharact, false);
        }
    }

    /**
     * Cancels through the manager created by startConnection; the peripheral field and the state
     * then change in its disconnect callback.
     */
    public void closeConnection() {
        if (peripheral != null)
            manager.cancelConnection(peripheral);
    }

    /**
     * Single path for state changes: stores the state, then notifies the device callback if one is
     * set.
     */
    private void setDeviceState(DeviceState state) {
        this.devState = state;
        if (deviceCallback != null) {
            deviceCallback.onDeviceStateChanged(state);
        }
    }

    /**
     * Writes the step at index, then schedules the next one SEND_CMD_DIFF ms before this step's
     * duration ends, wrapping to 0 after the last step. For durations 1000 and 500 in a two-step
     * array, step 0 is written at 0, step 1 at 900, and step 0 again at 1300.
     */
    private void startMassage(MassageHandler handler, Pair<Short, Integer>[] timeStrength, int index) {
        int time = timeStrength[index].first;
        int strength = timeStrength[index].second;
        startMassage((short) strength, handler.scale, (short) time);
        handler.postDelayed(() -> {
            int nextIndex = (index == timeStrength.length - 1) ? 0 : index + 1;
            startMassage(handler, timeStrength, nextIndex);
        }, time - SEND_CMD_DIFF);
    }

    private void startMassage(short strength, int scale, short time) {
        // Strength multiplier taken from scale: scale 50 gives (short)(10 + 20.0) = 30, so
        // strength 2 is sent as 60; scale 0 gives 10.
        short strength_lvl = (short) (10 + scale * 0.4);
        strength *= strength_lvl;

        UUID vibrationService = UUID.fromString(OLD_DEV_VIBR_SERVICE);
        UUID vibrationCharact = UUID.fromString(OLD_DEV_VIBR_CHAR);
        // Command 0xa0 followed by strength and duration, each as 16-bit little-endian
        byte[] data = new byte[]{(byte) 0xa0,
                (byte) (strength & 0xff), (byte) ((strength & 0xff00) >> 8),
                (byte) (time & 0xff), (byte) ((time & 0xff00) >> 8)};
        // Without a peripheral nothing is written; stopMassage clears the massage queue and, with
        // peripheral null, writes nothing itself.
        if (peripheral == null) {
            stopMassage();
            return;
        }
        peripheral.writeCharacteristic(vibrationService, vibrationCharact, data, WriteType.WITHOUT_RESPONSE);
    }

    /**
     * When isGap is true it waits duration ms, writes shake and calls itself with false; when
     * false it decrements num, waits gap ms, writes relax and calls itself with true.
     */
    private void startWorkout(WorkoutHandler handler, int gap, int duration, boolean isGap) {
        if (handler.num == 0) {
            stopWorkout();
            return;
        }
        if (isGap)
            handler.postDelayed(() -> {
                setShakeMode();
                startWorkout(handler, gap, duration, false);
            }, duration);
        else {
            handler.num--;
            handler.postDelayed(() -> {
                setRelaxMode();
                startWorkout(handler, gap, duration, true);
            }, gap);
        }
    }

    /**
     * With no peripheral the workout is stopped instead of written.
     */
    private void setShakeMode() {
        if (peripheral == null) {
            stopWorkout();
            return;
        }
        UUID vibrationService = UUID.fromString(OLD_DEV_VIBR_SERVICE);
        UUID vibrationCharact = UUID.fromString(OLD_DEV_VIBR_CHAR);
        peripheral.writeCharacteristic(vibrationService, vibrationCharact, SHAKE_MODE_DATA, WriteType.WITHOUT_RESPONSE);
    }

    private void setRelaxMode() {
        if (peripheral == null) {
            stopWorkout();
            return;
        }
        UUID vibrationService = UUID.fromString(OLD_DEV_VIBR_SERVICE);
        UUID vibrationCharact = UUID.fromString(OLD_DEV_VIBR_CHAR);
        peripheral.writeCharacteristic(vibrationService, vibrationCharact, RELAX_MODE_DATA, WriteType.WITHOUT_RESPONSE);
    }

    /**
     * Returns null for packets shorter than 5 bytes, and onCharacteristicUpdate then skips them.
     */
    private Long parsePressure(byte[] value) {
        if (value.length < 5)
            return null;
        // Bytes 3 and 4 form a little-endian value, multiplied by 6. For example, byte4 1 and
        // byte3 16 give (256+16)*6 = 1632. Java bytes are signed, so each is masked to count
        // from 0 to 255.
        long pressureVal = ((value[4] & 0xFF) * 256 + (value[3] & 0xFF)) * 6;
        return pressureVal;
    }

    /**
     * Its queue holds the pending massage step; scale is read at each step, so setMsgScale affects
     * the steps that follow.
     */
    private static class MassageHandler extends Handler {
        short scale;

        MassageHandler(short scale) {
            this.scale = scale;
        }
    }

    /**
     * num counts the contractions still to run; startWorkout decrements it and stops at 0.
     */
    private static class WorkoutHandler extends Handler {
        int num;

        public WorkoutHandler(int num) {
            this.num = num;
        }
    }
}
