/*
 * Holds the access key, secret key, token and CloudConfig that net tasks read. It is filled
 * through its Builder. The built object keeps a reference to the Builder and reads its fields on
 * each getter call. As a result, setter calls made on the Builder after build() still change what
 * an already built config returns.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudphone.base.CloudConfig;

public class NetTaskConfig {
    private final Builder mBuilder;

    NetTaskConfig(Builder builder) {
        mBuilder = builder;
    }

    public static class Builder {
        private String mAk = "";
        private String mSk = "";
        private String mToken = "";
        /**
         * Defaults to null. NetTask's constructor dereferences cloudConfig(), so this must be set
         * before any task is created from the config.
         */
        private CloudConfig mConfig = null;

        public NetTaskConfig.Builder ak(String ak) {
            this.mAk = ak;
            return this;
        }

        public NetTaskConfig.Builder sk(String sk) {
            this.mSk = sk;
            return this;
        }

        public NetTaskConfig.Builder token(String token) {
            this.mToken = token;
            return this;
        }

        public NetTaskConfig.Builder cloudConfig(CloudConfig cloudConfig) {
            this.mConfig = cloudConfig;
            return this;
        }

        public NetTaskConfig build() {
            return new NetTaskConfig(this);
        }
    }

    public String ak() {
        return mBuilder.mAk;
    }

    public String sk() {
        return mBuilder.mSk;
    }

    public String token() {
        return mBuilder.mToken;
    }

    public CloudConfig cloudConfig() {
        return mBuilder.mConfig;
    }
}
