package com.rennetec.kegel_exercises.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ble.DeviceState;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.ui.dialogs.WaitingFragment;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.HciStatus;

/**
 * Base for screens that show the device connection. initConnViews binds a pair alert banner and a
 * status icon, paints the icon from the BleProvider singleton's state, and repaints it on each
 * observed change before calling the onConnStateChanged hook. Tapping the icon branches on that
 * state: when disconnected it scans, after a permission help dialog if the preference asks for
 * one, and when connected it closes the link. Scan results drive one shared waiting dialog plus
 * the pair-failed or explain dialogs. A successful connect stores the peripheral address, which
 * checkWorkout needs before it calls the startWorkout hook.
 */
public class DeviceFragment extends BaseFragment {

    /**
     * One waiting dialog per fragment instance, built non-cancelable by FragUtils; only
     * showWaiting shows or dismisses it.
     */
    private final WaitingFragment waiting = FragUtils.createWaitingDlg();
    protected final BleProvider provider = BleProvider.getInstance();
    private View pairAlert;
    private TextView alertMsg;
    protected ImageView connStatus;

    private static final String WAITING_TAG = "waiting";

    /**
     * Dialogs are told apart by their tags. Accepting permission help turns that help off for
     * later taps and then scans; accepting pair-failed scans again.
     */
    @Override
    public void onDlgAccept(String tag) {
        if (FragUtils.PERM_HELP_DLG_TAG.equals(tag)) {
            PrefUtils.setShowPermHelp(main, false);
            startScanDevices();
        } else if (FragUtils.PAIR_FAILED_DLG_TAG.equals(tag)) {
            startScanDevices();
        }
    }

    /**
     * Subclasses call this after inflating a root that holds pair_alert, alert_msg and
     * conn_status. showPairNotify and showConnStatus use these fields, so neither may run before
     * this.
     */
    protected void initConnViews(View root) {

        pairAlert = root.findViewById(R.id.pair_alert);
        pairAlert.setVisibility(View.GONE);

        alertMsg = root.findViewById(R.id.alert_msg);
        alertMsg.setText("");

        connStatus = root.findViewById(R.id.conn_status);
        connStatus.setOnClickListener(view -> checkDeviceConnection());

        showConnStatus();

        // Each state update repaints the icon, clears the banner and then calls the subclass hook,
        // all tied to this fragment's lifecycle.
        provider.observeDevState(this, state -> {
            showConnStatus(state);
            onConnStateChanged(state);
        });
        // Any tap on the background hides the pair alert.
        root.setOnClickListener(view -> showPairNotify(-1));

        // A waiting dialog restored with a recreated screen waits for results that go to the
        // screen it replaced, so nothing would dismiss it.
        Fragment restored = getChildFragmentManager().findFragmentByTag(WAITING_TAG);
        if (restored != null && restored != waiting) ((DialogFragment) restored).dismiss();
    }

    /**
     * -1 clears and hides the banner; any other value is a string resource id to show in it.
     */
    protected void showPairNotify(int msg) {
        if (msg == -1) {
            alertMsg.setText("");
            pairAlert.setVisibility(View.GONE);
            return;
        }
        alertMsg.setText(msg);
        pairAlert.setVisibility(View.VISIBLE);
    }

    /**
     * A workout needs both a saved address and a connected device. Otherwise the banner names what
     * is missing: no address gives pair_device, a saved address while connecting gives connecting,
     * and a saved address with no link gives connect_device.
     */
    protected void checkWorkout() {
        String mac = PrefUtils.getMac(main);
        if (mac == null) {
            showPairNotify(R.string.pair_device);
        } else {
            if (provider.isConnecting()) {
                showPairNotify(R.string.connecting);
            } else if (!provider.isConnected()) {
                showPairNotify(R.string.connect_device);
            } else {
                startWorkout(mac);
            }
        }
    }

    /**
     * Clears the banner first, then acts on the current state: NOT_CONNECTED starts the scan path
     * and CONNECTED closes the link, while CONNECTING and SCANNING only show a message.
     */
    private void checkDeviceConnection() {
        showPairNotify(-1);
        if (provider.getDevState() == DeviceState.NOT_CONNECTED) {
            checkScanDevices();
        } else if (provider.getDevState() == DeviceState.CONNECTED) {
            connStatus.setImageResource(R.drawable.connected);
            provider.closeConnection();
        } else if (provider.getDevState() == DeviceState.CONNECTING) {
            showPairNotify(R.string.connecting);
        } else if (provider.getDevState() == DeviceState.SCANNING) {
            showPairNotify(R.string.scanning);
        }
    }

    /**
     * Connects straight to the saved address, or falls back to scanning when none is stored. Each
     * of the three handled result codes dismisses the waiting dialog.
     */
    private void startConnection() {
        String mac = PrefUtils.getMac(main);
        if (mac == null) {
            startScanDevices();
        } else {
            showWaiting(R.string.connecting);
            provider.startConnection(main, mac, result -> {
                        int code = result.getCode();
                        if (code == BleProvider.BLE_CODE_DISABLE) {
                            showWaiting(-1);
                        } else if (code == BleProvider.BLE_CODE_CONNECT_FAIL) {
                            showWaiting(-1);
                        } else if (code == BleProvider.BLE_CODE_CONNECT) {
                            showWaiting(-1);
                        }
                    }
            );
        }

    }

    /**
     * PrefUtils decides whether the permission help dialog comes first; accepting it in
     * onDlgAccept turns it off and then scans.
     */
    private void checkScanDevices() {
        if (!PrefUtils.shouldShowPermHelp(main)) {
            startScanDevices();
        } else {
            FragUtils.showPermHelpDlg(this);
        }
    }

    /**
     * The waiting dialog stays up through SCAN_RESULT and is closed by every other handled code. A
     * timeout or a failed connect also shows the pair-failed dialog, whose accept scans again.
     */
    private void startScanDevices() {
        showWaiting(R.string.scanning);
        provider.scanDevices(this, result -> {
            int code = result.getCode();
            if (code == BleProvider.BLE_NEED_EXPLAIN) {
                showWaiting(-1);
                showPermInfoDLg();
            } else if (code == BleProvider.BLE_CODE_GPS_PERM_DISABLE) {
                showWaiting(-1);
            } else if (code == BleProvider.BLE_CODE_GPS_DISABLE) {
                showWaiting(-1);
            } else if (code == BleProvider.BLE_CODE_DISABLE) {
                showWaiting(-1);
            } else if (code == BleProvider.BLE_CODE_SCAN_RESULT) {
            } else if (code == BleProvider.BLE_CODE_SCAN_TIMEOUT) {
                showWaiting(-1);
                showPairFailed();
            } else if (code == BleProvider.BLE_CODE_CONNECT_FAIL) {
                // For a failed connect the result data is an HciStatus, shown as a long toast
                // before the dialog.
                HciStatus error = (HciStatus) result.getData();
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
                showWaiting(-1);
                showPairFailed();
            } else if (code == BleProvider.BLE_CODE_CONNECT) {
                BluetoothPeripheral peripheral = (BluetoothPeripheral) result.getData();
                // The saved address is what checkWorkout and startConnection read later to find
                // this device.
                PrefUtils.saveMac(main, peripheral.getAddress());
                showWaiting(-1);
            }
        });
    }

    /**
     * -1 dismisses the dialog; any other value shows the same instance under WAITING_TAG, which is
     * the tag initConnViews uses to find a restored copy.
     */
    private void showWaiting(int msg) {
        if (msg != -1) {
            waiting.show(getChildFragmentManager(), WAITING_TAG);
        } else {
            waiting.dismiss();
        }
    }

    private void showPairFailed() {
        FragUtils.showPairFailDlg(this);
    }

    private void showPermInfoDLg() {
        FragUtils.showOkDialog(this, R.string.explain_title, R.string.explain_msg);
    }

    private void showConnStatus() {
        showConnStatus(provider.getDevState());
    }

    /**
     * Other states, such as SCANNING, keep the current icon, but the banner is cleared in every
     * case.
     */
    private void showConnStatus(DeviceState state) {
        if (state == DeviceState.NOT_CONNECTED) {
            connStatus.setImageResource(R.drawable.not_connected);
        } else if (state == DeviceState.CONNECTING) {
            connStatus.setImageResource(R.drawable.low_battery);
        } else if (state == DeviceState.CONNECTED) {
            connStatus.setImageResource(R.drawable.connected);
        }
        showPairNotify(-1);
    }

    /**
     * Hook run after each observed state change, once the icon has been updated; empty here.
     */
    protected void onConnStateChanged(DeviceState state) {
    }

    /**
     * Hook reached from checkWorkout only with a connected device and its saved address; empty
     * here.
     */
    protected void startWorkout(String mac) {
    }


}
