// Stand-in for the Google Play services class FusedLocationProviderClient: the last location is
// android.location.LocationManager's last known one (GPS, then network, then fused; null if none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) { this.context = context; }

    /** Throws SecurityException without a location permission, as LocationManager does. */
    public Task<Location> getLastLocation() {
        LocationManager manager = context.getSystemService(LocationManager.class);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};
        // The first provider in this order with any cached fix wins, even if a later one holds a
        // newer fix. Play services instead returns its most recent fused location.
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return new Task<>(location);
            } catch (IllegalArgumentException unknownProvider) {
                // This provider does not exist on the device; try the next one.
            }
        }
        return new Task<>(null);
    }
}
