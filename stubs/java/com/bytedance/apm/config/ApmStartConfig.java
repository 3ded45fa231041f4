// Stand-in of the APM SDK's start settings (app id, device, version, channel, cloud-message widget, dynamic params).
package com.bytedance.apm.config;

import com.bytedance.apm.core.IDynamicParams;
import com.monitor.cloudmessage.CloudMessageWidget;

public final class ApmStartConfig {
    private final int aid;
    private final String deviceId, appVersion, channel;
    private final IDynamicParams dynamicParams;

    private ApmStartConfig(Builder b) {
        aid = b.aid;
        deviceId = b.deviceId;
        appVersion = b.appVersion;
        channel = b.channel;
        dynamicParams = b.dynamicParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getAid() { return aid; }
    public String getDeviceId() { return deviceId; }
    public String getAppVersion() { return appVersion; }
    public String getChannel() { return channel; }
    public IDynamicParams getDynamicParams() { return dynamicParams; }

    public static final class Builder {
        int aid;
        String deviceId, appVersion, channel;
        IDynamicParams dynamicParams;

        public Builder aid(int aid) { this.aid = aid; return this; }
        public Builder deviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public Builder appVersion(String appVersion) { this.appVersion = appVersion; return this; }
        public Builder channel(String channel) { this.channel = channel; return this; }
        public Builder widget(CloudMessageWidget widget) { return this; }
        public Builder dynamicParams(IDynamicParams params) { this.dynamicParams = params; return this; }

        public ApmStartConfig build() {
            return new ApmStartConfig(this);
        }
    }
}
