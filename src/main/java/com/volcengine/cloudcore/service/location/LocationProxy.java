/*
 * Hides how location is obtained behind a small contract. A Factory creates a proxy, the caller
 * requests repeating or single updates with options and a listener, and stopUpdates ends delivery.
 */
package com.volcengine.cloudcore.service.location;

import android.location.Location;
import android.os.Bundle;

import com.volcengine.cloudphone.apiservice.LocationService;

public interface LocationProxy {
    void requestLocationUpdates(LocationService.RequestOptions options, ILocationListener listener);

    void requestSingleUpdate(LocationService.RequestOptions options, ILocationListener listener);

    void stopUpdates();

    /**
     * Has the same four callbacks as the platform LocationListener.
     */
    interface ILocationListener {
        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);

        void onProviderEnabled(String provider);

        void onProviderDisabled(String provider);
    }

    /**
     * Lets callers supply their own proxy implementation.
     */
    interface Factory {
        LocationProxy create();
    }

}
