/*
 * Forwards platform location fixes and provider events to one SDK-side listener. A request stores
 * the caller's listener, then registers this object with the system LocationManager. The manager's
 * callbacks reach the four listener methods here, and each one passes the event on. stopUpdates
 * unregisters this object and clears the stored listener, so later events are dropped.
 */
package com.volcengine.cloudcore.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.common.SDKContext;

public class DefaultLocationProxy implements LocationProxy, LocationListener {

    /**
     * Fetched once in the constructor, so SDKContext must already hold a context when this class
     * is built.
     */
    private final LocationManager mLocationManager;
    /**
     * Holds one listener at a time. A later request replaces it, and events from earlier requests
     * then go to the new listener.
     */
    private ILocationListener mLocationListener;

    public DefaultLocationProxy() {
        mLocationManager = (LocationManager) SDKContext.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void requestLocationUpdates(LocationService.RequestOptions options, ILocationListener listener) throws SecurityException {
        // Stored before registering, so a fix delivered right after registration already finds the
        // listener set.
        mLocationListener = listener;
        try {
            mLocationManager.requestLocationUpdates(
                    options.provider, options.minTime, options.minDistance, this);
        } catch (Exception e) {
            // Failures, including a SecurityException from missing permission, are logged and not
            // rethrown, so the caller gets no signal that registration failed.
            AcLog.e("LocationService", "DefaultLocationService: " + e);
        }
    }

    @Override
    public void requestSingleUpdate(LocationService.RequestOptions options, ILocationListener listener) {
        mLocationListener = listener;
        try {
            // Looper.myLooper() is the calling thread's looper, so the single fix is delivered on
            // that thread.
            mLocationManager.requestSingleUpdate(options.provider, this, Looper.myLooper());
        } catch (Exception e) {
            AcLog.e("DefaultLocationService", e.toString());
        }
    }

    @Override
    public void stopUpdates() {
        // Removes every request that registered this object, both the repeating ones and the
        // single one.
        mLocationManager.removeUpdates(this);
        mLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reads the field once, so the null check and the call use the same reference even if
        // stopUpdates clears it in between.
        ILocationListener listener = mLocationListener;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        ILocationListener listener = mLocationListener;
        if (listener != null) {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        ILocationListener listener = mLocationListener;
        if (listener != null) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        ILocationListener listener = mLocationListener;
        if (listener != null) {
            listener.onProviderDisabled(provider);
        }
    }
}
