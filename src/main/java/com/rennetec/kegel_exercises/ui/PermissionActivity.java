/*
 * Base activity that sends runtime permission requests through one launcher registered in
 * onCreate. It turns the result map into a single callback: granted, denied with a rationale
 * available, or denied with none. When the permission is already granted, the callback answers at
 * once without the launcher. The pending callback and the requested permission list live in
 * fields, so a new request replaces the previous one and the result goes to the latest caller.
 */
package com.rennetec.kegel_exercises.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Permission set used by the requestPermissions overload that takes only a callback.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Permissions of the latest request. onGetRequest checks each of them against the result map.
     */
    private String[] requestedPermissions;
    private static final String PERM_KEY = "perm_key";
    private ActivityResultLauncher<String[]> permRequest;
    /**
     * Callback for the request in flight. It stays null until a request reaches the launcher.
     */
    private IPermissionCallback permCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permRequest = createPermRequest();
    }

    public void requestPermissions(IPermissionCallback permCallback) {
        requestPermissions(PERMISSIONS, permCallback);
    }

    public void requestLocationPermission(IPermissionCallback permCallback) {
        String[] perms = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermissions(perms, permCallback);
    }

    /**
     * The grant check looks only at fine location, so notGranted holds at most that one
     * permission.
     */
    private void requestPermissions(String[] perms, IPermissionCallback permCallback) {
        List<String> notGranted = new ArrayList<>();
        requestedPermissions = perms;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notGranted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Already granted: the callback answers synchronously and permCallback is left untouched.
        if (notGranted.size() == 0) {
            permCallback.onPermGranted();
            return;
        }

        // Stored before launching, so the result lambda finds this caller.
        this.permCallback = permCallback;
        this.permRequest.launch(notGranted.toArray(new String[0]));
    }

    private ActivityResultLauncher<String[]> createPermRequest() {
        // The lambda reads permCallback when the result arrives, not at registration, when the
        // field is still null.
        return registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                map -> onGetRequest(map, permCallback));
    }

    private void onGetRequest(Map<String, Boolean> result, IPermissionCallback callback) {
        // A recreated activity has no request waiting for this result.
        if (callback == null) return;
        // The first denied permission decides the outcome. A permission missing from the result
        // map, as when the request is cancelled, counts as denied.
        for (String perm : requestedPermissions) {
            if (!result.containsKey(perm) || !result.get(perm)) {
                // No rationale to show means the user chose "don't ask again"
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                if (!showRationale) {
                    callback.onExplanation();
                } else {
                    callback.onPermRestrict();
                }
                return;
            }
        }

        callback.onPermGranted();
    }
}
