/*
 * Adds two ways of asking the user to switch on radios. Bluetooth goes through an activity-result
 * launcher registered in onCreate. Location goes through the location permission, then a Play
 * services settings check whose resolution dialog answers in onActivityResult. Each request stores
 * the caller's checker in a field, and the matching result path reports enabled or disabled to the
 * checker stored last. Because the launcher is created in onCreate, requestBleEnable works only
 * after onCreate has run.
 */
package com.rennetec.kegel_exercises.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.rennetec.kegel_exercises.ble.IBleChecker;
import com.rennetec.kegel_exercises.ble.IGpsChecker;

public class BleActivity extends PermissionActivity {

    /**
     * Request code that links the settings resolution started in reqGpsEnable to its answer in
     * onActivityResult.
     */
    private static final int GPS_REQUEST = 0x0a;

    private ActivityResultLauncher<Intent> contract;
    /**
     * Checker waiting for the Bluetooth answer. Each requestBleEnable call replaces it, so only
     * the latest caller hears the result.
     */
    private IBleChecker bleChecker;
    /**
     * Checker waiting for the location answer. It is set before the permission request so the
     * success, failure and resolution paths can all reach it.
     */
    private IGpsChecker gpsChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBleContract();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location-settings resolution comes back through a request code. Bluetooth
        // results arrive through the launcher instead. A recreated activity has no checker
        // waiting for either.
        if (requestCode == GPS_REQUEST && gpsChecker != null) {
            if (resultCode == RESULT_OK) gpsChecker.onGpsEnable();
            else gpsChecker.onGpsDisable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for fine location first, and the caller's callback hears every permission outcome. The
     * settings check runs only on a grant, after the caller's onPermGranted has returned.
     */
    public void requestGpsEnable(IPermissionCallback permCallback, IGpsChecker checker) {
        this.gpsChecker = checker;

        requestLocationPermission(new IPermissionCallback() {
            @Override
            public void onPermGranted() {
                permCallback.onPermGranted();
                reqGpsEnable(checker);
            }

            @Override
            public void onPermRestrict() {
                permCallback.onPermRestrict();
            }

            @Override
            public void onExplanation() {
                permCallback.onExplanation();
            }
        });
    }

    public void requestBleEnable(IBleChecker checker) {
        this.bleChecker = checker;

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        contract.launch(intent);
    }

    private void reqGpsEnable(IGpsChecker checker) {
        // Asks whether the current device settings can serve a default location request together
        // with Bluetooth Low Energy use.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create())
                .setAlwaysShow(true)
                .setNeedBle(true)
                .build();

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(request);

        // A resolvable failure opens the system dialog. Any other failure, or a failure to start
        // that dialog, is logged and reported as location disabled.
        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    // Let the user turn location on; the answer arrives in onActivityResult
                    ResolvableApiException response = (ResolvableApiException) e;
                    response.startResolutionForResult(BleActivity.this, GPS_REQUEST);
                } catch (IntentSender.SendIntentException sendEx) {
                    Log.e(getPackageName(), sendEx.getMessage(), sendEx);
                    gpsChecker.onGpsDisable();
                }
            } else {
                Log.e(getPackageName(), e.getMessage(), e);
                gpsChecker.onGpsDisable();
            }
        });

        // The settings already satisfy the request, so this reports enabled at once with no
        // dialog.
        task.addOnSuccessListener(locationSettingsResponse -> {
            gpsChecker.onGpsEnable();
        });

    }

    private void initBleContract() {
        // Runs from onCreate because launchers must be registered before the activity starts. Any
        // result code other than RESULT_OK, including the user backing out, counts as Bluetooth
        // disabled.
        contract = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // There is nothing to report when no requestBleEnable call is waiting.
            if (this.bleChecker == null) return;
            if (result.getResultCode() != RESULT_OK) {
                this.bleChecker.onBLeDisable();
            } else {
                this.bleChecker.onBleEnable();
            }
        });
    }
}
