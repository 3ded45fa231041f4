// Stand-in for the ALog file logger's configuration (com.ss.android.agilelogger, not served here).
package com.ss.android.agilelogger;

import android.content.Context;

import java.io.File;

public class ALogConfig {
    final File dir;
    final long maxDirSize;
    final boolean offloadMainThreadWrite;

    private ALogConfig(Builder builder) {
        dir = new File(builder.context.getFilesDir(), "alog");
        maxDirSize = builder.maxDirSize;
        offloadMainThreadWrite = builder.offloadMainThreadWrite;
    }

    public static class Builder {
        private final Context context;
        private long maxDirSize = 20L * 1024 * 1024;
        private boolean offloadMainThreadWrite;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxDirSize(int bytes) {
            this.maxDirSize = bytes;
            return this;
        }

        public Builder setOffloadMainThreadWrite(boolean offload) {
            this.offloadMainThreadWrite = offload;
            return this;
        }

        public ALogConfig build() {
            return new ALogConfig(this);
        }
    }
}
