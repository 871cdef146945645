// Stand-in for the Google Play services app, the host behind play-services-location, which
// Robolectric's device lacks: it answers the location-settings check from the device's own state.
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Named in robolectric.properties, so every Robolectric run of the app gets it. The settings are
 * met when location is on and, for a request that needs BLE, Bluetooth is on or BLE scanning is
 * always available; otherwise the failure's resolution opens the location settings.
 */
@Implements(LocationServices.class)
public class PlayServicesHost {
    // The field of LocationSettingsRequest that setNeedBle sets.
    private static final int NEED_BLE_FIELD = 3;

    @Implementation
    public static SettingsClient getSettingsClient(Activity activity) {
        return (SettingsClient) Proxy.newProxyInstance(SettingsClient.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("checkLocationSettings")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return checkLocationSettings(activity, (LocationSettingsRequest) args[0]);
                });
    }

    private static Task<LocationSettingsResponse> checkLocationSettings(Activity activity, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean location = locationManager.isLocationEnabled();
        boolean ble = adapter.isEnabled() || adapter.isBleScanAlwaysAvailable();
        if (location && (ble || !needsBle(request))) {
            LocationSettingsStates states = new LocationSettingsStates(true, true, true, true, true, ble);
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
        }
        PendingIntent settings = PendingIntent.getActivity(activity, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
    }

    private static boolean needsBle(LocationSettingsRequest request) {
        Parcel parcel = Parcel.obtain();
        try {
            request.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == NEED_BLE_FIELD) {
                    return SafeParcelReader.readBoolean(parcel, header);
                }
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            return false;
        } finally {
            parcel.recycle();
        }
    }
}
