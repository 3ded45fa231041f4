// Stand-in of the APM SDK's init settings (trace buffer and slow-method thresholds).
package com.bytedance.apm.config;

public final class ApmInitConfig {
    private final Builder builder;

    private ApmInitConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        int cacheBufferCount;
        int traceExtraFlag;
        int traceExtraCollectTimeMs;
        boolean reportEvilMethodSwitch;
        int evilMethodThresholdMs;

        public Builder cacheBufferCount(int count) { cacheBufferCount = count; return this; }
        public Builder traceExtraFlag(int flag) { traceExtraFlag = flag; return this; }
        public Builder traceExtraCollectTimeMs(int ms) { traceExtraCollectTimeMs = ms; return this; }
        public Builder reportEvilMethodSwitch(boolean on) { reportEvilMethodSwitch = on; return this; }
        public Builder evilMethodThresholdMs(int ms) { evilMethodThresholdMs = ms; return this; }

        public ApmInitConfig build() {
            return new ApmInitConfig(this);
        }
    }
}
