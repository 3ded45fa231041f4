// Stand-in of the APM SDK's launch analysis settings.
package com.bytedance.apm.launch;

public final class LaunchAnalysisContext {
    private static final LaunchAnalysisContext INSTANCE = new LaunchAnalysisContext();
    private final Config config = new Config();

    public static LaunchAnalysisContext getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        private volatile boolean needCollectTimingTrace = true;

        public boolean isNeedCollectTimingTrace() {
            return needCollectTimingTrace;
        }
    }
}
