/*
 * Declares how the pod gets a position: either the device's location, sent while the pod has a
 * request open, or a mock LocationInfo fixed with setRemoteLocationMock. Requests reach the app as
 * RequestOptions on LocationEventListener, and on/off state reaches it on
 * LocationServiceStateListener. Both value classes are immutable, with public final fields set
 * once in their constructors.
 */
package com.volcengine.cloudphone.apiservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location for the pod: the device's own location sent on the pod's request, or a mock location.
 */
public interface LocationService {
    void enableLocationService(boolean on);

    void setLocationServiceState(boolean on);

    /**
     * Returns void; its by-name counterpart is
     * LocationServiceStateListener.onGetLocationServiceState.
     */
    void getLocationServiceState();

    boolean isLocationServiceEnabled();

    void setLocationServiceMode(int mode);

    int getLocationServiceMode();

    /**
     * Takes the same LocationInfo type that CloudConfig carries as remoteLocationMock, and returns
     * an int result.
     */
    int setRemoteLocationMock(LocationInfo location);

    void setLocationEventListener(LocationEventListener listener);

    void setLocationServiceStateListener(LocationServiceStateListener listener);

    /** The pod's request for locations: provider, minimum interval (ms) and displacement (m), count. */
    class RequestOptions {
        public final String provider;
        public final long minTime;
        public final float minDistance;
        public final int numUpdates;

        public RequestOptions(String provider, long minTime, float minDistance, int numUpdates) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.numUpdates = numUpdates;
        }

        @Override
        public String toString() {
            return "RequestOptions{provider=" + provider + ", minTime=" + minTime + ", minDistance=" + minDistance
                    + ", numUpdates=" + numUpdates + "}";
        }
    }

    /** A position; a null coordinate is not known. */
    class LocationInfo {
        public final Double latitude;
        public final Double longitude;

        public LocationInfo(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The boxed Double goes through put(String, Object), which removes the key for
                // null, so new LocationInfo(31.2, null) yields {"latitude":31.2} with no longitude
                // key.
                json.put("latitude", latitude);
                json.put("longitude", longitude);
            } catch (JSONException ignored) {
                // not reached: the keys are fixed
            }
            return json;
        }

        @Override
        public String toString() {
            // Unknown coordinates print as null, for example LocationInfo{31.2, null}.
            return "LocationInfo{" + latitude + ", " + longitude + "}";
        }
    }

    interface LocationEventListener {
        void onReceivedRemoteLocationRequest(RequestOptions options);

        void onRemoteLocationRequestEnded();

        void onSentLocalLocation(LocationInfo location);

        void onRemoteLocationUpdated(LocationInfo location);
    }

    interface LocationServiceStateListener {
        void onLocationServiceStateChanged(String uid, boolean enable, int code, String msg);

        void onGetLocationServiceState(boolean enable, int code, String msg);
    }
}
