/*
 * Immutable settings an engine is created from, filled in through the nested Builder and read
 * through getters. Builder setters only store values and return the builder. build copies them
 * into a new CoreConfig, so builder changes made afterwards do not affect configs already built.
 * No value is validated, so any field may be null.
 */
package com.volcengine.cloudcore.engine;

import android.content.Context;

import com.volcengine.cloudcore.engine.bytertcengine.RtcInitInfo;
import com.volcengine.cloudcore.engine.coreengine.EngineProvider;
import com.volcengine.cloudcore.engine.llamaengine.LlamaInitInfo;

/**
 * What an engine is created from. The engine type follows the init info that was given: LM init
 * info makes an LM engine, otherwise the RTC engine is used.
 */
public class CoreConfig {
    private final Context mContext;
    private final RtcInitInfo mRtcInitInfo;
    private final LlamaInitInfo mLlamaInitInfo;
    private final String mLocalUserId;
    private final String mDeviceId;
    private final EngineProvider mEngineProvider;

    private CoreConfig(Builder builder) {
        mContext = builder.context;
        mRtcInitInfo = builder.rtcInitInfo;
        mLlamaInitInfo = builder.llamaInitInfo;
        mLocalUserId = builder.localUserId;
        mDeviceId = builder.deviceId;
        mEngineProvider = builder.engineProvider;
    }

    public Context getContext() {
        return mContext;
    }

    public RtcInitInfo getRtcInitInfo() {
        return mRtcInitInfo;
    }

    public LlamaInitInfo getLlamaInitInfo() {
        return mLlamaInitInfo;
    }

    public EngineProvider getEngineProvider() {
        return mEngineProvider;
    }

    /**
     * Chooses by presence alone: with both init infos set the result is LLAMA, and the RTC info
     * plays no part in the type.
     */
    public EngineType getEngineType() {
        return mLlamaInitInfo != null ? EngineType.LLAMA : EngineType.BYTE_RTC;
    }

    @Override
    public String toString() {
        // The context and the engine provider are left out of the text; the ids and both init
        // infos are included even when null.
        return "CoreConfig{engineType=" + getEngineType() +
                ", localUserId='" + mLocalUserId + '\'' +
                ", deviceId='" + mDeviceId + '\'' +
                ", rtcInitInfo=" + mRtcInitInfo +
                ", llamaInitInfo=" + mLlamaInitInfo +
                '}';
    }

    /**
     * Can be reused: each build call snapshots the current values, and calling a setter again
     * overwrites the earlier value.
     */
    public static class Builder {
        private Context context;
        private RtcInitInfo rtcInitInfo;
        private LlamaInitInfo llamaInitInfo;
        private String localUserId;
        private String deviceId;
        private EngineProvider engineProvider;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder byteRtcEngine(RtcInitInfo rtcInitInfo) {
            this.rtcInitInfo = rtcInitInfo;
            return this;
        }

        /**
         * Any non-null value here makes getEngineType return LLAMA, whatever byteRtcEngine was
         * given.
         */
        public Builder llamaRtcEngine(LlamaInitInfo llamaInitInfo) {
            this.llamaInitInfo = llamaInitInfo;
            return this;
        }

        public Builder localUserId(String localUserId) {
            this.localUserId = localUserId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Optional source of an engine prepared ahead of time; stored as given and may stay null.
         */
        public Builder engineProvider(EngineProvider engineProvider) {
            this.engineProvider = engineProvider;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
