/*
 * Gives screens one shared entry point to the Bluetooth client: checking that Bluetooth is on,
 * scanning, connecting, massage control and pressure notifications. Each request gets its own
 * MutableLiveData bound to the caller's lifecycle, and callbacks from BleClient are turned into
 * integer result codes posted to it. Connection state is mirrored separately in devState, which
 * the BleClient device callback keeps current. A scan result flows straight into a connection
 * attempt on the same stream, so one observer sees scan, connect and failure codes in turn.
 */
package com.rennetec.kegel_exercises.providers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.rennetec.kegel_exercises.ble.BleClient;
import com.rennetec.kegel_exercises.ble.BleResult;
import com.rennetec.kegel_exercises.ble.DeviceState;
import com.rennetec.kegel_exercises.ble.IBleChecker;
import com.rennetec.kegel_exercises.ble.IConnectCallback;
import com.rennetec.kegel_exercises.ble.IGpsChecker;
import com.rennetec.kegel_exercises.ble.IScanCallback;
import com.rennetec.kegel_exercises.ble.massage.Massage;
import com.rennetec.kegel_exercises.ble.massage.MassageCreator;
import com.rennetec.kegel_exercises.ble.massage.MassageType;
import com.rennetec.kegel_exercises.ui.BleActivity;
import com.rennetec.kegel_exercises.ui.IPermissionCallback;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.HciStatus;

import java.io.Serializable;

public class BleProvider implements Serializable {
    /**
     * Result codes carried by BleResult; observers compare against these values, so each must stay
     * distinct.
     */
    public static int BLE_CODE_ENABLE = 0x0;
    public static int BLE_CODE_DISABLE = 0x1;
    public static int BLE_CODE_SCAN_RESULT = 0x2;
    public static int BLE_CODE_SCAN_TIMEOUT = 0x3;
    public static int BLE_CODE_CONNECT = 0x4;
    public static int BLE_CODE_CONNECT_FAIL = 0x5;
    public static int BLE_CODE_GPS_ENABLE = 0x6;
    public static int BLE_CODE_GPS_DISABLE = 0x7;
    public static int BLE_CODE_GPS_PERM_DISABLE = 0x8;
    public static int BLE_NEED_EXPLAIN = 0x9;

    private BleClient bleClient;

  // 保存设备连接状态
    private MutableLiveData<DeviceState> devState;

  // 单例
    private static BleProvider instance;
    /**
     * Lazily creates the single instance on first call; the null check is unsynchronized.
     */
    public static BleProvider getInstance() {
        if (instance == null) {
            instance = new BleProvider();
        }
        return instance;
    }

    private BleProvider() {
        bleClient = BleClient.getInstance();
        // Starts as NOT_CONNECTED until BleClient reports a state; postValue lets that callback
        // arrive from any thread.
        devState = new MutableLiveData<>(DeviceState.NOT_CONNECTED);
        bleClient.setDeviceCallback(state -> devState.postValue(state));
    }

    /**
     * Either asks the activity to prompt the user, handing it the listener to resolve later, or
     * reports enabled at once.
     */
    private static void checkBluetooth(BleActivity act, IBleChecker listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (!adapter.isEnabled()) {
            act.requestBleEnable(listener);
        } else {
            listener.onBleEnable();
        }
    }

    public void startConnection(BleActivity main, String mac, Observer<BleResult> observer) {
        MutableLiveData<BleResult> data = new MutableLiveData<>();

        // 已经连接  忽略新连接
        if (isConnected()) return;

        // The observer is tied to the activity lifecycle, so it stops receiving results once the
        // activity is destroyed.
        data.observe(main, observer);
        checkBluetooth(main, new IBleChecker() {
            @Override
            public void onBleEnable() {
                // ENABLE is posted just before the connect call; since postValue keeps only the
                // latest pending value, a quick connect result may replace it before the observer
                // runs.
                data.postValue(BleResult.create(BLE_CODE_ENABLE));
                // 连接 device
                startConnection(main, mac, data);
            }

            @Override
            public void onBLeDisable() {
                data.postValue(BleResult.create(BLE_CODE_DISABLE));
            }
        });
    }

    public boolean isConnected() {
        // Reads BleClient directly rather than devState, so it does not lag behind the
        // asynchronous postValue.
        return bleClient.getDevState() == DeviceState.CONNECTED;
    }

    public boolean isConnecting() {
        return bleClient.getDevState() == DeviceState.CONNECTING;
    }

    public void startWorkout(Context ctx, String mac, int mode, int intensity) {
        bleClient.startNewWorkout(ctx, mac, mode, intensity);
    }

    /**
     * Maps a preset type to a freshly built program; a null type throws NullPointerException at
     * the switch.
     */
    public void startMassage(MassageType massage, short scale) {
        Massage msg = null;
        switch (massage) {
            case STEADY:
                msg = MassageCreator.createSteadyMsg();
                break;
            case WAVE:
                msg = MassageCreator.createWaveMsg();
                break;
            case INTERMITTENT:
                msg = MassageCreator.createIntermittent();
                break;
            case CRESCENDO:
                msg = MassageCreator.createCrescendo();
                break;
            case EMPTY:
                msg = MassageCreator.createEmpty();
                break;
        }
        startMassage(msg, scale);
    }

    /**
     * Lets callers pass a custom program; scale goes to BleClient unchanged.
     */
    public void startMassage(Massage massage, short scale) {
        bleClient.startMassage(massage, scale);
    }

    public void stopMassage() {
        bleClient.stopMassage();
    }

    public void setMassageScale(short scale) {
        bleClient.setMsgScale(scale);
    }

    public void scanDevices(BaseFragment frag, Observer<BleResult> observer) {
        MutableLiveData<BleResult> data = new MutableLiveData<>();
        // The fragment lifecycle scopes the observer; codes from the permission, GPS, Bluetooth
        // and scan checks all share this stream.
        data.observe(frag, observer);

        BleActivity main = frag.getMain();
        bleClient.checkScanDevices(
                main,
                new IPermissionCallback() {
                    @Override
                    public void onPermGranted() {
                        // A granted permission reports the same code as GPS enabled, so observers
                        // cannot tell the two apart.
                        data.postValue(BleResult.create(BLE_CODE_GPS_ENABLE));
                    }

                    @Override
                    public void onPermRestrict() {
                        data.postValue(BleResult.create(BLE_CODE_GPS_PERM_DISABLE));
                    }

                    @Override
                    public void onExplanation() {
                        data.postValue(BleResult.create(BLE_NEED_EXPLAIN));
                    }
                },
                new IGpsChecker() {
                    @Override
                    public void onGpsEnable() {
                        data.postValue(BleResult.create(BLE_CODE_GPS_ENABLE));
                    }

                    @Override
                    public void onGpsDisable() {
                        data.postValue(BleResult.create(BLE_CODE_GPS_DISABLE));
                    }
                },
                new IBleChecker() {
                    @Override
                    public void onBleEnable() {
                        data.postValue(BleResult.create(BLE_CODE_ENABLE));
                    }

                    @Override
                    public void onBLeDisable() {
                        data.postValue(BleResult.create(BLE_CODE_DISABLE));
                    }
                },
                new IScanCallback() {
                    @Override
                    public void onScanResult(ScanResult result) {
                        // Posts the found device first, then connects to its address at once,
                        // reusing this stream so the connect result reaches the same observer.
                        data.postValue(new BleResult<>(BLE_CODE_SCAN_RESULT, result));
                        String mac = result.getDevice().getAddress();
                        startConnection(main, mac, data);
                    }

                    @Override
                    public void onScanTimeout() {
                        data.postValue(BleResult.create(BLE_CODE_SCAN_TIMEOUT));
                    }
                }
         );
    }

    public DeviceState getDevState() {
        // May trail isConnected briefly, since devState is updated through postValue.
        return devState.getValue();
    }

    public void observeDevState(LifecycleOwner owner, Observer<DeviceState> observer) {
        devState.observe(owner, observer);
    }

    public void enablePressureNotify(LifecycleOwner owner, Observer<Long> observer) {
        // A new stream per call, bound to owner; pressure readings from BleClient's callback are
        // posted to it.
        MutableLiveData<Long> data = new MutableLiveData<>();
        data.observe(owner, observer);

        bleClient.enablePressureNotify(pressure -> data.postValue(pressure));
    }

    public void disablePressureNotify() {
        bleClient.disablePressuireNotify();
    }

    public void closeConnection() {
        bleClient.closeConnection();
    }

    /**
     * Connects without the Bluetooth or already-connected checks, so callers run those first;
     * success posts the peripheral, failure the HCI status.
     */
    private void startConnection(BleActivity main, String mac, MutableLiveData<BleResult> data) {
        bleClient.startConnection(main, mac, new IConnectCallback() {
            @Override
            public void onConnect(BluetoothPeripheral peripheral) {
                data.postValue(new BleResult<>(BLE_CODE_CONNECT, peripheral));
            }

            // Disconnects post nothing on this stream.
            @Override
            public void onDisconnected(HciStatus status) {
            }

            @Override
            public void onConnectFailed(HciStatus status) {
                data.postValue(new BleResult<>(BLE_CODE_CONNECT_FAIL, status));
            }
        });
    }
}
