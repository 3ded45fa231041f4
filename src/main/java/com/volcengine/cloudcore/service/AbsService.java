/*
 * The base class for a session service. init stores the session's CloudContext and makes a
 * main-thread Handler. release unsubscribes the bus helper, drops posted work and clears the
 * context. Between those two calls, every accessor reads the context through a local copy and
 * returns null or false once it is gone. The class also offers lookups between pod users and
 * stream ids over the pod's media list, plus checks for the kind of session.
 */
package com.volcengine.cloudcore.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.IJsonConverter;

import java.util.List;

/**
 * A service of the session. It is created once and initialised with each session's context;
 * release drops the context, its bus subscriptions and pending main-thread work, so the next
 * session can init it again.
 */
public abstract class AbsService {

    /**
     * This field is volatile because other threads may read it while release clears it. Each
     * accessor copies it into a local first, so it checks and uses the same value.
     */
    private volatile CloudContext mCloudContext;
    /**
     * Created lazily by requireSubscriber and set back to null by release.
     */
    private DataBus.SubscriberHelper mSubscriberHelper;
    /**
     * Set by init and cleared by release. Work posted here is dropped at release.
     */
    private Handler mHandler;

    /**
     * Called once per session by the container. Calling it again replaces both the context and the
     * handler.
     */
    public void init(CloudContext context) {
        mCloudContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * First the fields are detached, then they are acted on, so a second release finds them null
     * and does nothing. The context is cleared last, so hasInited stays true until the cleanup is
     * done.
     */
    public void release() {
        DataBus.SubscriberHelper helper = mSubscriberHelper;
        mSubscriberHelper = null;
        if (helper != null) {
            helper.unsubscribe();
        }
        Handler handler = mHandler;
        mHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mCloudContext = null;
    }

    public boolean hasInited() {
        return mCloudContext != null;
    }

    public CloudContext getCloudContext() {
        return mCloudContext;
    }

    /**
     * Subscriptions made through this helper end with release.
     */
    public DataBus.SubscriberHelper requireSubscriber() {
        // This needs init to have run first, because it reads mCloudContext without a null check.
        if (mSubscriberHelper == null) {
            mSubscriberHelper = mCloudContext.getDataBus().getSubscriberHelper(this);
        }
        return mSubscriberHelper;
    }

    /**
     * A main-thread handler for this session, null when not initialised.
     */
    public Handler requireHandler() {
        return mHandler;
    }

    public ICoreEngine getICoreEngine() {
        CloudContext context = mCloudContext;
        return context != null ? context.getICoreEngine() : null;
    }

    public CloudConfig getCloudConfig() {
        CloudContext context = mCloudContext;
        return context != null ? context.getCloudConfig() : null;
    }

    public PodInfo getPodInfo() {
        CloudContext context = mCloudContext;
        return context != null ? context.getPodInfo() : null;
    }

    public DataChannel getDataChannel() {
        CloudContext context = mCloudContext;
        return context != null ? context.getDataChannel() : null;
    }

    public NetService getNetService() {
        CloudContext context = mCloudContext;
        return context != null ? context.getApiService() : null;
    }

    public IJsonConverter getJsonConverter() {
        return SDKContext.getJsonConverter();
    }

    public Context getContext() {
        return SDKContext.getContext();
    }

    /**
     * The lookup is by the exact class that was registered, so asking for a superclass or an
     * interface returns null.
     */
    public <T> T getService(Class<T> clazz) {
        CloudContext context = mCloudContext;
        return context != null ? context.getServiceContainer().requireService(clazz) : null;
    }

    public IStreamListener getIStreamListener() {
        CloudConfig config = getCloudConfig();
        return config != null ? config.getStreamListener() : null;
    }

    public IPlayerListener getIPlayerListener() {
        CloudContext context = mCloudContext;
        // Returns the bus's phone listener whatever the kind of session. Game sessions use
        // getGamePlayerListener instead.
        return context != null ? context.getDataBus().getPhonePlayerListener() : null;
    }

    public IGamePlayerListener getGamePlayerListener() {
        CloudContext context = mCloudContext;
        return context != null ? context.getDataBus().getGamePlayerListener() : null;
    }

    public void notifyOnWarning(int code, String msg, int vendorCode, String detail) {
        CloudContext context = mCloudContext;
        if (context != null) {
            context.getDataBus().notifyOnWarning(code, msg, vendorCode, detail);
        }
    }

    /**
     * The pod user of the session's main stream.
     */
    public String getPodUid() {
        PodInfo podInfo = getPodInfo();
        return podInfo != null ? podInfo.getPod_user_id() : null;
    }

    /**
     * This client's user id in the session.
     */
    public String getClientUid() {
        CloudConfig config = getCloudConfig();
        return config != null ? config.getUserId() : null;
    }

    /**
     * The stream id of a pod user, null when the user has no stream in this session.
     */
    public String findStreamId(String uid) {
        PodInfo podInfo = getPodInfo();
        if (podInfo == null) return null;
        // Only pod users listed in the media info have a stream id. This lookup does not fall back
        // to the main pod user.
        PodInfo.MediaInfo mediaInfo = podInfo.fetchMediaInfoByPodUid(uid);
        return mediaInfo != null ? mediaInfo.stream_id : null;
    }

    /**
     * The pod user behind a stream id, null when the stream is not in this session.
     */
    public String findPodUid(String streamId) {
        PodInfo.MediaInfo mediaInfo = findMediaInfoByStreamId(streamId);
        return mediaInfo != null ? mediaInfo.pod_user_id : null;
    }

    public PodInfo.MediaInfo findMediaInfoByStreamId(String streamId) {
        PodInfo podInfo = getPodInfo();
        if (podInfo == null) return null;
        List<PodInfo.MediaInfo> mediaInfos = podInfo.getAvailableMediaInfo();
        if (mediaInfos == null) return null;
        // A linear search that returns the first media entry whose stream id is equal. Two null
        // ids count as equal under TextUtils.equals.
        for (PodInfo.MediaInfo mediaInfo : mediaInfos) {
            if (TextUtils.equals(mediaInfo.stream_id, streamId)) {
                return mediaInfo;
            }
        }
        return null;
    }

    public boolean isMainStream(String uid) {
        CloudContext context = mCloudContext;
        return context != null && context.isMainStream(uid);
    }

    /**
     * True for a uid that is one of the session's pod users.
     */
    public boolean isPodEvent(String uid) {
        PodInfo podInfo = getPodInfo();
        if (podInfo == null || uid == null) return false;
        // A uid matches either the main pod user or any pod user that has a media entry.
        return TextUtils.equals(uid, podInfo.getPod_user_id()) || podInfo.fetchMediaInfoByPodUid(uid) != null;
    }

    public boolean isCloudGame() {
        CloudConfig config = getCloudConfig();
        return config != null && config.isGame();
    }

    public boolean isCloudPhone() {
        CloudConfig config = getCloudConfig();
        // Service type 2 is the one the code counts as cloud phone. isCloudGame asks the config
        // instead.
        return config != null && config.getServiceType() == 2;
    }

    /**
     * A cloud game that runs on a PC pod.
     */
    public boolean isCloudPcGame() {
        PodInfo podInfo = getPodInfo();
        return isCloudGame() && podInfo != null && "pc".equals(podInfo.getGameType());
    }

    public boolean isLlamaEngine() {
        PodInfo podInfo = getPodInfo();
        if (podInfo == null) return false;
        String provider = podInfo.getMedia_provider();
        // Both of the provider names "llama" and "llama20" select the LM engine.
        return TextUtils.equals(provider, "llama") || TextUtils.equals(provider, "llama20");
    }
}
