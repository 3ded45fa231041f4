/*
 * Holds every setting a session starts with inside one Builder, which CloudConfig wraps and reads
 * through plain getters. Builder fields carry defaults in their declarations, so a getter whose
 * setter was never called returns that default or null. The only value kept outside the builder is
 * the screen parameter, which is set after construction. Jackson annotations let the builder be
 * serialised field by field. Whether the session is a game is derived from serviceType alone.
 */
package com.volcengine.cloudphone.base;

import android.view.ViewGroup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.mode.Role;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What a session is started with: the service, credentials and ids, the view, the stream and the
 * pod's settings. Made by {@link Builder}; the builder is what the start event reports (secrets and
 * views left out).
 */
public class CloudConfig {
    /**
     * Shared, not copied: build() passes the builder itself, so a setter called on the same
     * builder after build() changes what every getter of this config returns.
     */
    private final Builder mBuilder;
    /**
     * The only state outside the builder and the only field changed after construction; it is null
     * until setScreenParam is called.
     */
    private String mScreenParam;

    /**
     * Private, so instances come only from Builder.build().
     */
    private CloudConfig(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * True only when serviceType is exactly 1. The builder's default is 1, so a config built
     * without serviceType(...) counts as a game, while serviceType(2) makes it false.
     */
    public boolean isGame() {
        return mBuilder.serviceType == 1;
    }

    /** Facts of the window sent with a game start (client_screen_params). */
    public String getScreenParam() {
        return mScreenParam;
    }

    public void setScreenParam(String screenParam) {
        mScreenParam = screenParam;
    }

    /** 1 a cloud game, 2 a cloud phone. */
    public int getServiceType() {
        return mBuilder.serviceType;
    }

    public String getAk() {
        return mBuilder.ak;
    }

    public String getSk() {
        return mBuilder.sk;
    }

    public String getToken() {
        return mBuilder.token;
    }

    public String getUserId() {
        return mBuilder.userId;
    }

    public String getAccountId() {
        return mBuilder.accountId;
    }

    public String getGameId() {
        return mBuilder.gameId;
    }

    public String getCustomGameId() {
        return mBuilder.customGameId;
    }

    public String getConfigurationCode() {
        return mBuilder.configurationCode;
    }

    public String getPodId() {
        return mBuilder.podId;
    }

    public String getProductId() {
        return mBuilder.productId;
    }

    public String getPhoneAppId() {
        return mBuilder.phoneAppId;
    }

    public String getRoundId() {
        return mBuilder.roundId;
    }

    public String getReservedId() {
        return mBuilder.reservedId;
    }

    public String getUserTag() {
        return mBuilder.userTag;
    }

    public int getQueuePriority() {
        return mBuilder.queuePriority;
    }

    /** Queue for a pod when none is free. */
    public boolean isAddQueue() {
        return mBuilder.addQueue;
    }

    /** The view the stream is shown in. */
    public ViewGroup requireContainer() {
        // Returns the field as it is, with no check, so the result is null when container(...) was
        // never called.
        return mBuilder.container;
    }

    /** Size asked of the pod's screen; -1 takes the container's size. */
    public int getRemoteWindowWidth() {
        // Both width and height default to -1 in the builder.
        return mBuilder.remoteWindowWidth;
    }

    public int getRemoteWindowHeight() {
        return mBuilder.remoteWindowHeight;
    }

    /** Stream profile (clarity) id; -1 leaves it to the server. */
    public int getVideoStreamProfile() {
        // Defaults to -1 when videoStreamProfile(...) was never called.
        return mBuilder.videoStreamProfile;
    }

    public Rotation getRotation() {
        return mBuilder.rotation;
    }

    /**
     * Render mode, rotation mode and view type all default to 0.
     */
    public int getVideoRenderMode() {
        return mBuilder.videoRenderMode;
    }

    public int getVideoRotationMode() {
        return mBuilder.videoRotationMode;
    }

    public int getRenderViewType() {
        return mBuilder.renderViewType;
    }

    /**
     * Defaults to StreamType.BOTH; subscribeStream defaults to true.
     */
    public StreamType getStreamType() {
        return mBuilder.streamType;
    }

    public boolean isSubscribeStream() {
        return mBuilder.subscribeStream;
    }

    /**
     * Returns the builder's map itself, not a copy; it is null unless set and is kept out of the
     * JSON.
     */
    public Map<String, VeDisplay> getDisplays() {
        return mBuilder.displays;
    }

    public Map<String, String> getExtraMap() {
        return mBuilder.extraMap;
    }

    /**
     * Null unless set; it is the same LocationInfo type that LocationService.setRemoteLocationMock
     * takes.
     */
    public LocationService.LocationInfo getRemoteLocationMock() {
        return mBuilder.remoteLocationMock;
    }

    /**
     * The local keyboard and keyBoardEnable both default to true.
     */
    public boolean isEnableLocalKeyboard() {
        return mBuilder.enableLocalKeyboard;
    }

    public boolean isKeyBoardEnable() {
        return mBuilder.keyBoardEnable;
    }

    /** Seconds after which an idle pod is recycled; 0 leaves it to the server. */
    public int getAutoRecycleTime() {
        // Defaults to 0 in the builder.
        return mBuilder.autoRecycleTime;
    }

    /** Seconds of idleness before the pod warns; below -1 it is not sent. */
    public int getIdleReminderDuration() {
        // Defaults to -2 in the builder, which is below -1.
        return mBuilder.idleReminderDuration;
    }

    /**
     * All five sensor switches and the location service default to false, while the vibrator
     * defaults to true.
     */
    public boolean isEnableAccelSensor() {
        return mBuilder.enableAccelSensor;
    }

    public boolean isEnableGravitySensor() {
        return mBuilder.enableGravitySensor;
    }

    public boolean isEnableGyroscopeSensor() {
        return mBuilder.enableGyroscopeSensor;
    }

    public boolean isEnableMagneticSensor() {
        return mBuilder.enableMagneticSensor;
    }

    public boolean isEnableOrientationSensor() {
        return mBuilder.enableOrientationSensor;
    }

    public boolean isEnableLocationService() {
        return mBuilder.enableLocationService;
    }

    public String getLocationStrategy() {
        return mBuilder.locationStrategy;
    }

    public boolean isEnableVibrator() {
        return mBuilder.enableVibrator;
    }

    /**
     * waitTime, sessionMode, roomType, maxPcu and queuePriority default to 0; reset and addQueue
     * default to false.
     */
    public int getWaitTime() {
        return mBuilder.waitTime;
    }

    public boolean isReset() {
        return mBuilder.reset;
    }

    public int getSessionMode() {
        return mBuilder.sessionMode;
    }

    public int getRoomType() {
        return mBuilder.roomType;
    }

    public int getMaxPcu() {
        return mBuilder.maxPcu;
    }

    /**
     * Defaults to Role.PLAYER.
     */
    public Role getRoleType() {
        return mBuilder.roleType;
    }

    /**
     * Null unless set; the list is returned as stored.
     */
    public List<String> getUserProfilePath() {
        return mBuilder.userProfilePath;
    }

    public IStreamListener getStreamListener() {
        return mBuilder.streamListener;
    }

    /** A pod already started: play joins it without a start request. */
    public PodInfo getPodInfo() {
        return mBuilder.podInfo;
    }

    /** Debug switches (never null). */
    public JSONObject getDebugConfig() {
        // When nothing was set, each call returns a new empty JSONObject, so entries put into that
        // result are not kept. A set object is returned itself, and edits to it persist.
        return mBuilder.debugConfig == null ? new JSONObject() : mBuilder.debugConfig;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Builder {
        /**
         * Defaults to 1, which isGame() treats as a game; getServiceType returns it unchanged.
         */
        private int serviceType = 1;
        private String ak;
        /**
         * Secrets are ignored for JSON but are still kept here and returned by getSk and getToken.
         */
        @JsonIgnore
        private String sk;
        @JsonIgnore
        private String token;
        private String userId;
        private String accountId;
        private String gameId;
        private String customGameId;
        private String configurationCode;
        private String podId;
        private String productId;
        private String phoneAppId;
        private String roundId;
        private String reservedId;
        private String userTag;
        private int queuePriority = 0;
        private boolean addQueue = false;
        /**
         * Views, displays and listeners hold live objects rather than settings, so they are
         * ignored for JSON too.
         */
        @JsonIgnore
        private ViewGroup container;
        private int remoteWindowWidth = -1;
        private int remoteWindowHeight = -1;
        private int videoStreamProfile = -1;
        private Rotation rotation;
        private int videoRenderMode = 0;
        private int videoRotationMode = 0;
        private int renderViewType = 0;
        private StreamType streamType = StreamType.BOTH;
        private boolean subscribeStream = true;
        @JsonIgnore
        private Map<String, VeDisplay> displays;
        private Map<String, String> extraMap;
        private LocationService.LocationInfo remoteLocationMock;
        private boolean enableLocalKeyboard = true;
        private boolean keyBoardEnable = true;
        private int autoRecycleTime = 0;
        /**
         * Starts at -2, below -1, until idleReminderDuration(...) changes it.
         */
        private int idleReminderDuration = -2;
        private boolean enableAccelSensor = false;
        private boolean enableGravitySensor = false;
        private boolean enableGyroscopeSensor = false;
        private boolean enableMagneticSensor = false;
        private boolean enableOrientationSensor = false;
        private boolean enableLocationService = false;
        private String locationStrategy = "";
        private boolean enableVibrator = true;
        private int waitTime = 0;
        private boolean reset = false;
        private int sessionMode = 0;
        private int roomType = 0;
        private int maxPcu = 0;
        private Role roleType = Role.PLAYER;
        private List<String> userProfilePath;
        @JsonIgnore
        private IStreamListener streamListener;
        @JsonIgnore
        private PodInfo podInfo;
        @JsonIgnore
        private JSONObject debugConfig;

        /**
         * Every setter stores its argument as given, with no checks, and returns this builder for
         * chaining; a later call overwrites an earlier one.
         */
        public Builder serviceType(int serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder ak(String ak) {
            this.ak = ak;
            return this;
        }

        public Builder sk(String sk) {
            this.sk = sk;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder gameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder podId(String podId) {
            this.podId = podId;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder roundId(String roundId) {
            this.roundId = roundId;
            return this;
        }

        public Builder addQueue(boolean addQueue) {
            this.addQueue = addQueue;
            return this;
        }

        public Builder container(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder videoStreamProfile(int videoStreamProfile) {
            this.videoStreamProfile = videoStreamProfile;
            return this;
        }

        public Builder enableLocalKeyboard(boolean enableLocalKeyboard) {
            this.enableLocalKeyboard = enableLocalKeyboard;
            return this;
        }

        public Builder autoRecycleTime(int autoRecycleTime) {
            this.autoRecycleTime = autoRecycleTime;
            return this;
        }

        /**
         * There is no range check: any int is accepted, and passing -2 restores the default.
         */
        public Builder idleReminderDuration(int idleReminderDuration) {
            this.idleReminderDuration = idleReminderDuration;
            return this;
        }

        public Builder streamListener(IStreamListener streamListener) {
            this.streamListener = streamListener;
            return this;
        }

        /**
         * Passing null brings back the fresh empty object that getDebugConfig returns when nothing
         * is set.
         */
        public Builder debugConfig(JSONObject debugConfig) {
            this.debugConfig = debugConfig;
            return this;
        }

        /**
         * Wraps this builder without copying it, so two configs built from one builder share every
         * field except their own screen parameter.
         */
        public CloudConfig build() {
            return new CloudConfig(this);
        }
    }
}
