/*
 * Holds one session's parts and makes its data channel to the session's main pod user. The
 * constructor wires the engine, config, service container and bus into that channel. The remaining
 * accessors pass the parts through or derive values from the pod info and the config.
 */
package com.volcengine.cloudcore.service;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import java.util.HashMap;
import java.util.Map;

/**
 * One session: its engine, config, pod, services, bus and HTTP service, and the data channel to
 * the pod, which it builds for the session's pod user.
 */
public class CloudContext {

    private final ICoreEngine mCoreEngine;
    private final CloudConfig mCloudConfig;
    private final PodInfo mPodInfo;
    private final ServiceContainer mServiceContainer;
    private final CloudManagerImpl mCloudManager;
    private final DataBus mDataBus;
    private final NetService mNetService;
    private final DataChannel mDataChannel;

    public CloudContext(ICoreEngine coreEngine, CloudConfig cloudConfig, PodInfo podInfo, ServiceContainer serviceContainer,
                        CloudManagerImpl cloudManager, DataBus dataBus, NetService netService) {
        mCoreEngine = coreEngine;
        mCloudConfig = cloudConfig;
        mPodInfo = podInfo;
        mServiceContainer = serviceContainer;
        mCloudManager = cloudManager;
        mDataBus = dataBus;
        mNetService = netService;
        // The channel is built here, once per context, so podInfo must not be null. A context that
        // is passed a null podInfo fails during construction.
        mDataChannel = new DataChannel(coreEngine, podInfo.getPod_user_id(), podInfo.getGameType(), cloudConfig, serviceContainer, dataBus);
    }

    public ICoreEngine getICoreEngine() {
        return mCoreEngine;
    }

    public CloudConfig getCloudConfig() {
        return mCloudConfig;
    }

    public PodInfo getPodInfo() {
        return mPodInfo;
    }

    public ServiceContainer getServiceContainer() {
        return mServiceContainer;
    }

    public CloudManagerImpl getCloudManager() {
        return mCloudManager;
    }

    public DataBus getDataBus() {
        return mDataBus;
    }

    public NetService getApiService() {
        return mNetService;
    }

    public DataChannel getDataChannel() {
        return mDataChannel;
    }

    public Context getContext() {
        return SDKContext.getContext();
    }

    /**
     * What the mounted parts of the SDK get to see of the session.
     */
    public Map<String, Object> getMountServiceMap() {
        // A new map is built on each call, so callers can change it without touching the session.
        Map<String, Object> map = new HashMap<>();
        map.put("podId", mPodInfo.getPod_id());
        map.put("podUserId", mPodInfo.getPod_user_id());
        map.put("roomId", mPodInfo.getRoom_id());
        map.put("userId", mCloudConfig.getUserId());
        return map;
    }

    /**
     * True for the pod user of the session's main screen.
     */
    public boolean isMainStream(String uid) {
        PodInfo.MediaInfo mainScreen = mPodInfo.getMainScreen();
        // If the pod info has no main screen, the pod's own user counts as the main stream. For
        // example, with no main screen and pod user "u1", isMainStream("u1") returns true.
        String mainUid = mainScreen != null ? mainScreen.pod_user_id : mPodInfo.getPod_user_id();
        return TextUtils.equals(mainUid, uid);
    }

    public void release() {
        // Only the data channel is cleared here. The services, the bus and the engine are released
        // elsewhere.
        mDataChannel.clear();
    }
}
