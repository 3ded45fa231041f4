package com.volcengine.cloudgame;

import android.content.Context;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.IODeviceManager;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.common.SDKContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry for cloud games. prepare installs the SDK's runtime and builds the session
 * manager for games; a game is then started, paused, resumed, rotated and stopped here, and its
 * services are reached from here.
 */
public class VeGameEngine {
    private static final String TAG = "VeGameEngine";

    /** The manager's status while no session runs. */
    private static final int STATUS_IDLE = 2;

    private static final VeGameEngine sInstance = new VeGameEngine();

    private final List<ICloudCoreManagerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until prepare. It is volatile so the unsynchronized methods see it, and each method
     * reads it once into a local so a single call sees one value.
     */
    private volatile CloudManagerImpl mCloudManager;

    private VeGameEngine() {
    }

    public static VeGameEngine getInstance() {
        return sInstance;
    }

    /**
     * Logs the app's debug setting; nothing in the SDK reads it.
     */
    public static void setDebug(boolean debug) {
        AcLog.i(TAG, "debug " + debug);
    }

    /**
     * Builds the runtime and the manager once; the listeners then hear onPrepared and onInitialed.
     */
    public synchronized void prepare(Context context) {
        if (mCloudManager != null) {
            return;
        }
        SDKContext.init(context);
        mCloudManager = new CloudManagerImpl(GamePlayConfig.SERVICE_TYPE_GAME);
        AcLog.i(TAG, "prepared, status " + mCloudManager.getStatus());
        // Listeners added before prepare hear about readiness here; later ones are told when they
        // are added.
        for (ICloudCoreManagerStatusListener listener : mListeners) {
            notifyReady(listener);
        }
    }

    /**
     * A listener added while the engine is prepared and idle hears onPrepared and onInitialed at
     * once, so one added before each start can set up for that session.
     */
    public void addCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        // Null and duplicate listeners are ignored. While a session is starting, playing or
        // paused, a new listener hears nothing at once.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        CloudManagerImpl manager = mCloudManager;
        if (manager != null && manager.getStatus() == STATUS_IDLE) {
            notifyReady(listener);
        }
    }

    public void removeCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        mListeners.remove(listener);
    }

    private static void notifyReady(ICloudCoreManagerStatusListener listener) {
        listener.onPrepared();
        listener.onInitialed();
    }

    /**
     * 0 before prepare; then the manager's: 2 idle, 4 starting, 8 playing, 16 paused.
     */
    public int getStatus() {
        CloudManagerImpl manager = mCloudManager;
        return manager != null ? manager.getStatus() : 0;
    }

    /**
     * Plays the config as a game; the listener hears the session's course.
     */
    public void start(GamePlayConfig config, IGamePlayerListener listener) {
        CloudManagerImpl manager = mCloudManager;
        // Before prepare the call is only logged; the listener hears nothing.
        if (manager == null) {
            AcLog.e(TAG, "start before prepare");
            return;
        }
        manager.play(config.cloudConfig, null, listener);
    }

    /**
     * Like pause, resume and rotate, this does nothing before prepare.
     */
    public void stop() {
        CloudManagerImpl manager = mCloudManager;
        if (manager != null) {
            manager.stop(true);
        }
    }

    public void pause() {
        CloudManagerImpl manager = mCloudManager;
        if (manager != null) {
            manager.pause();
        }
    }

    public void resume() {
        CloudManagerImpl manager = mCloudManager;
        if (manager != null) {
            manager.resumePlay();
        }
    }

    /**
     * orientation as in Configuration.orientation: 1 portrait, 2 landscape.
     */
    public void rotate(int orientation) {
        CloudManagerImpl manager = mCloudManager;
        if (manager != null) {
            manager.rotate(orientation);
        }
    }

    /**
     * These service getters return null before prepare.
     */
    public IODeviceManager getIODeviceManager() {
        CloudManagerImpl manager = mCloudManager;
        return manager != null ? manager.getIODeviceManager() : null;
    }

    public IMessageChannel getMessageChannel() {
        CloudManagerImpl manager = mCloudManager;
        return manager != null ? manager.getMessageChannel() : null;
    }

    public StreamProfileManager getClarityService() {
        CloudManagerImpl manager = mCloudManager;
        return manager != null ? manager.getClarityService() : null;
    }

    public GamePadService getGamePadService() {
        CloudManagerImpl manager = mCloudManager;
        return manager != null ? manager.getGamePadService() : null;
    }

    /**
     * This device's id in the SDK.
     */
    public String getDeviceId() {
        return SDKContext.getDid();
    }
}
