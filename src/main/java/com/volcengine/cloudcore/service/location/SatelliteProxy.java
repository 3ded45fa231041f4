/*
 * Wraps LocationManager behind start and stop. create picks one of two private subclasses by the
 * listener's type, and start asks that subclass to register its callback on a main-looper Handler,
 * so callbacks arrive on the main thread. mStarted records whether registration succeeded and
 * guards both start and stop, which are synchronized so they do not interleave. The status
 * subclass turns each GnssStatus into a pooled SatelliteBean, and the NMEA subclass buffers
 * sentences until a fix ends.
 */
package com.volcengine.cloudcore.service.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.common.SDKContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's satellite data for the pod's location, by one of two strategies: snapshots of the
 * satellites in view (status), or the receiver's raw NMEA sentences, handed on in batches of one
 * fix ("$..RMC" ends a batch). Nothing is observed while location is disabled.
 */
public abstract class SatelliteProxy {
    private static final String TAG = "SatelliteProxy";

    public interface StatusListener {
        void onSatelliteStatusChanged(SatelliteBean value);
    }

    public interface GpsNmeaListener {
        void onNmeaReceived(List<String> nmea);
    }

    protected final boolean mEnable;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    private SatelliteProxy(boolean enable) {
        mEnable = enable;
    }

    /**
     * The overload is chosen at compile time by the listener's type: a StatusListener gives the
     * snapshot strategy, and a GpsNmeaListener (next overload) gives the NMEA one.
     */
    public static SatelliteProxy create(boolean enable, JSONObject debugConfig, StatusListener listener) {
        return new StatusProxy(enable, listener);
    }

    public static SatelliteProxy create(boolean enable, JSONObject debugConfig, GpsNmeaListener listener) {
        return new NmeaProxy(enable, listener);
    }

    public synchronized void start() {
        // A second start while registered, or any start on a proxy built with enable false, does
        // nothing.
        if (!mEnable || mStarted) return;
        LocationManager manager = locationManager();
        if (manager == null) return;
        try {
            // Storing register's boolean means a refused registration leaves mStarted false, so a
            // later start tries again.
            mStarted = register(manager);
        } catch (SecurityException e) {
            AcLog.w(TAG, "start: no location permission");
        }
    }

    public synchronized void stop() {
        if (!mStarted) return;
        LocationManager manager = locationManager();
        if (manager != null) {
            unregister(manager);
        }
        // Cleared even when no LocationManager could be found, so a later start registers afresh.
        mStarted = false;
    }

    /**
     * Reports which strategy the session's location uses.
     */
    public void reportLocationStrategy() {
        // Sent whether or not the proxy has started; the value is the subclass's strategy string,
        // "status" or "nmea".
        SDKContext.getMonitorService().reportCategory("event_locationStrategy",
                Collections.singletonMap("strategy", strategy()));
    }

    /**
     * Null when the SDK has no Context yet, in which case start returns without registering.
     */
    private static LocationManager locationManager() {
        Context context = SDKContext.getContext();
        return context != null ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    protected abstract boolean register(LocationManager manager);

    protected abstract void unregister(LocationManager manager);

    protected abstract String strategy();

    private static final class StatusProxy extends SatelliteProxy {
        private final StatusListener mListener;
        private final GnssStatus.Callback mCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // Each callback takes a bean from the pool and hands it on without recycling it,
                // so returning it to the pool is left to the listener.
                SatelliteBean bean = SatelliteBean.obtain();
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    // Packs the three booleans into bits: ephemeris plus used-in-fix gives 1 | 4 =
                    // 5, and almanac alone gives 2.
                    int flags = (status.hasEphemerisData(i) ? 1 : 0)
                            | (status.hasAlmanacData(i) ? 2 : 0)
                            | (status.usedInFix(i) ? 4 : 0);
                    float cn0 = status.getCn0DbHz(i);
                    // The PRN slot is filled with the svid, and the SNR slot with the same C/N0
                    // value as the cn0 slot.
                    bean.add(status.getConstellationType(i), status.getSvid(i), status.getSvid(i), flags,
                            status.getAzimuthDegrees(i), cn0, status.getElevationDegrees(i), cn0);
                }
                mListener.onSatelliteStatusChanged(bean);
            }
        };

        StatusProxy(boolean enable, StatusListener listener) {
            super(enable);
            mListener = listener;
        }

        @SuppressLint("MissingPermission")
        @Override
        protected boolean register(LocationManager manager) {
            // The returned boolean becomes mStarted.
            return manager.registerGnssStatusCallback(mCallback, mHandler);
        }

        @Override
        protected void unregister(LocationManager manager) {
            manager.unregisterGnssStatusCallback(mCallback);
        }

        @Override
        protected String strategy() {
            return "status";
        }
    }

    private static final class NmeaProxy extends SatelliteProxy {
        private final GpsNmeaListener mListener;
        private final List<String> mBatch = new ArrayList<>();
        /**
         * The timestamp is dropped; only the sentence text is buffered.
         */
        private final OnNmeaMessageListener mNmeaListener = (message, timestamp) -> onNmea(message);

        NmeaProxy(boolean enable, GpsNmeaListener listener) {
            super(enable);
            mListener = listener;
        }

        private void onNmea(String message) {
            if (message == null) return;
            List<String> batch = null;
            synchronized (mBatch) {
                mBatch.add(message.trim());
                // A sentence such as "$GPRMC,..." has "RMC" at indices 3 to 5, so it closes the
                // batch, while "$GNGGA,..." is only buffered. The message must also be longer than
                // six characters.
                if (message.startsWith("$") && message.length() > 6 && message.startsWith("RMC", 3)) {
                    // The batch is copied and the buffer cleared under the lock, and the listener
                    // is called after the lock is released. A slow listener then never holds up
                    // buffering, and the list it receives is not touched again here.
                    batch = new ArrayList<>(mBatch);
                    mBatch.clear();
                }
            }
            if (batch != null) {
                mListener.onNmeaReceived(batch);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        protected boolean register(LocationManager manager) {
            return manager.addNmeaListener(mNmeaListener, mHandler);
        }

        @Override
        protected void unregister(LocationManager manager) {
            // Clearing the buffer drops a partial fix, so after a restart the first batch holds no
            // sentences from before the stop.
            manager.removeNmeaListener(mNmeaListener);
            synchronized (mBatch) {
                mBatch.clear();
            }
        }

        @Override
        protected String strategy() {
            return "nmea";
        }
    }
}
