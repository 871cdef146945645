/*
 * Drives pairing from the connection icon on the massage tab and checks the dialogs, prompts,
 * scans and states along the way. The system's answers are played in by hand: helpers grant, deny
 * or cancel the location permission, accept or refuse the Bluetooth enable request and deliver
 * activity results, while the Trainer is what the app finds and connects to. Checks read the icon
 * drawable, dialogs by tag in the screen's fragment, active scans, the saved address and the
 * BleProvider state. Some tests recreate the activity during a prompt and show that an answer
 * reaching the new activity starts nothing.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.rennetec.kegel_exercises.ble.DeviceState;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Trainer;

/**
 * Pairing the trainer from the connection icon, and connecting to the saved one.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Robolectric's default adapter. Its enabled flag is what the Bluetooth request and several
     * tests turn on.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final App app;

    public PairingTest() {
        app = App.afterFirstRun();
        app.click(R.id.massage);
    }

    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) app.fragment().getChildFragmentManager().findFragmentByTag(tag);
        // A fragment that is found by its tag but is no longer added counts as closed, so a
        // dismissed dialog reads as null.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private int icon() {
        return shadowOf(((ImageView) app.view(R.id.conn_status)).getDrawable()).getCreatedFromResId();
    }

    private void answerPermission(boolean granted) {
        answerPermission(shadowOf(app.activity).getLastRequestedPermission(),
                granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    }

    /**
     * No result at all is a request the user cancelled.
     */
    private void answerPermission(ShadowActivity.PermissionsRequest request, int... results) {
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow application before the callback makes the app's own permission
        // checks pass too; a denial leaves the permission ungranted.
        boolean granted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.activity.onRequestPermissionsResult(request.requestCode,
                results.length > 0 ? request.requestedPermissions : new String[0], results);
        app.idle();
    }

    private void answerBluetoothRequest(int result) {
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The adapter is enabled before the result arrives, as the system turns Bluetooth on
        // before it reports OK.
        if (result == Activity.RESULT_OK) shadowOf(adapter).setEnabled(true);
        shadowOf(app.activity).receiveResult(request.intent, result, null);
        app.idle();
    }

    /**
     * Taps the icon on a first run and accepts the permission help: the permission is asked.
     */
    private void openPermissionPrompt() {
        app.click(R.id.conn_status);
        app.click(R.id.got_it);
    }

    /**
     * Gets past the permission help and the permission.
     */
    private void startPairing() {
        openPermissionPrompt();
        // Accepting the help clears its flag so it is not shown again, and the waiting dialog is
        // up before the permission is answered.
        assertFalse(PrefUtils.shouldShowPermHelp(app.activity));
        assertNotNull(dialog("waiting"));
        answerPermission(true);
    }

    private boolean scanning() {
        return !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    @Test
    public void pairsFromTheIconThenTheIconDisconnects() {
        Trainer trainer = new Trainer();
        assertEquals(R.drawable.not_connected, icon());
        List<DeviceState> states = new ArrayList<>();
        // Records each state delivered from here on. The first entry is the state already current,
        // NOT_CONNECTED.
        BleProvider.getInstance().observeDevState(app.activity, states::add);
        startPairing();
        answerBluetoothRequest(Activity.RESULT_OK);
        app.idle();

        assertEquals(Arrays.asList(DeviceState.NOT_CONNECTED, DeviceState.SCANNING, DeviceState.CONNECTING,
                DeviceState.CONNECTED), states);
        assertTrue(trainer.isConnected());
        // A successful connection saves the trainer's address for later reconnects.
        assertEquals(Trainer.ADDRESS, PrefUtils.getMac(app.activity));
        assertEquals(R.drawable.connected, icon());
        assertNull(dialog("waiting"));
        assertFalse(scanning());

        // Tapping the icon while connected disconnects instead of pairing again.
        app.click(R.id.conn_status);
        assertFalse(trainer.isConnected());
        assertEquals(R.drawable.not_connected, icon());
        assertEquals(DeviceState.NOT_CONNECTED, BleProvider.getInstance().getDevState());
    }

    @Test
    public void noTrainerInRangeOffersThePairFailedDialog() {
        shadowOf(adapter).setEnabled(true);
        startPairing();
        assertTrue(scanning());
        // The scan lasts 30 s. At 29 s there is no failure dialog yet; at 30 s the scan stops and
        // the pair failed dialog replaces waiting.
        app.waitFor(29_000);
        assertNull(dialog(FragUtils.PAIR_FAILED_DLG_TAG));
        app.waitFor(1_000);
        assertFalse(scanning());
        assertNull(dialog("waiting"));
        assertNotNull(dialog(FragUtils.PAIR_FAILED_DLG_TAG));

        // Search in the failed dialog starts a new scan and brings the waiting dialog back.
        app.click(R.id.search);
        assertTrue(scanning());
        assertNotNull(dialog("waiting"));
        // After another full 30 s the failed dialog is back, and its FAQ button opens the help
        // page in the browser.
        app.waitFor(30_000);
        app.click(R.id.show_faq);
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example/pages/faqs", browser.getDataString());
    }

    @Test
    public void permissionDeniedForGoodExplainsWhy() {
        openPermissionPrompt();
        // A denial ends in the OK dialog instead of waiting, and no scan starts.
        answerPermission(false);
        assertNull(dialog("waiting"));
        assertNotNull(dialog(FragUtils.OK_DLG_TAG));
        assertFalse(scanning());
    }

    @Test
    public void aCancelledPermissionRequestScansNothing() {
        shadowOf(adapter).setEnabled(true);
        openPermissionPrompt();
        answerPermission(shadowOf(app.activity).getLastRequestedPermission());
        assertFalse(scanning());
        assertNull(dialog("waiting"));
    }

    @Test
    public void aRecreationDuringThePermissionPromptLeavesTheScreenFree() {
        shadowOf(adapter).setEnabled(true);
        openPermissionPrompt();
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // The grant is delivered to the recreated activity, which starts nothing; only a fresh tap
        // on the icon scans.
        app.recreate();
        answerPermission(request, PackageManager.PERMISSION_GRANTED);
        assertNull(dialog("waiting"));
        assertFalse(scanning());

        app.click(R.id.conn_status);
        assertTrue(scanning());
        assertNotNull(dialog("waiting"));
    }

    @Test
    public void aRecreationDuringTheBluetoothOrLocationPromptDropsItsAnswer() {
        startPairing();
        int bluetoothRequest = shadowOf(app.activity).getNextStartedActivityForResult().requestCode;
        app.recreate();
        // The Bluetooth request code, and further down the location request code, are answered on
        // the recreated activity, and neither answer brings a waiting dialog or a scan.
        shadowOf(app.activity).callOnActivityResult(bluetoothRequest, Activity.RESULT_OK, null);
        app.idle();
        assertNull(dialog("waiting"));

        shadowOf(adapter).setEnabled(true);
        LocationManager location = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        app.click(R.id.conn_status);
        int locationRequest = shadowOf(app.activity).getLastIntentSenderRequest().requestCode;
        app.recreate();
        shadowOf(app.activity).callOnActivityResult(locationRequest, Activity.RESULT_OK, null);
        app.idle();
        assertNull(dialog("waiting"));
        assertFalse(scanning());
    }

    @Test
    public void locationOffIsResolvedInTheSettings() {
        new Trainer();
        shadowOf(adapter).setEnabled(true);
        LocationManager location = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        startPairing();
        ShadowActivity.IntentSenderRequest request = shadowOf(app.activity).getLastIntentSenderRequest();
        // Sending the request opens the location source settings, and nothing is scanned until the
        // result comes back.
        request.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(app.activity).getNextStartedActivity().getAction());
        assertFalse(scanning());

        shadowOf(location).setLocationEnabled(true);
        // With location now on and the result delivered, pairing goes on to connect, so the icon
        // shows connected.
        shadowOf(app.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        app.idle();
        assertEquals(R.drawable.connected, icon());
    }

    @Test
    public void bluetoothRefusedScansNothing() {
        new Trainer();
        startPairing();
        // A refused Bluetooth request stops pairing: no scan, no waiting dialog, and the icon
        // stays not connected.
        answerBluetoothRequest(Activity.RESULT_CANCELED);
        assertFalse(scanning());
        assertNull(dialog("waiting"));
        assertEquals(R.drawable.not_connected, icon());
    }

    @Test
    public void aFailedConnectionOffersThePairFailedDialog() {
        Trainer trainer = new Trainer();
        // With switchOn(false) the connection attempt fails, so no address is saved and the pair
        // failed dialog appears.
        trainer.switchOn(false);
        shadowOf(adapter).setEnabled(true);
        startPairing();
        app.idle();
        assertFalse(trainer.isConnected());
        assertNull(PrefUtils.getMac(app.activity));
        assertNotNull(dialog(FragUtils.PAIR_FAILED_DLG_TAG));
        assertEquals(R.drawable.not_connected, icon());
    }

    @Test
    public void signInReconnectsToTheSavedTrainer() {
        Trainer trainer = app.signInWithTrainer();
        // The app lands on the workout tab and counts as connected both on the trainer's side and
        // in BleProvider.
        assertEquals(R.id.workout, app.screen());
        assertTrue(trainer.isConnected());
        assertTrue(BleProvider.getInstance().isConnected());
    }

    @Test
    public void newModelWorkoutWritesItsCommand() {
        Trainer trainer = new Trainer();
        shadowOf(adapter).setEnabled(true);
        // Given an address, startWorkout connects on its own, writes a single command to ad01, and
        // leaves the trainer disconnected afterwards.
        BleProvider.getInstance().startWorkout(app.activity, Trainer.ADDRESS, 3, 50);
        app.idle();
        assertEquals(Arrays.asList("daad05010332" + "99"), trainer.written("ad01"));
        assertFalse(trainer.isConnected());
    }
}
