// Stand-in of the ALog SDK's settings: the log folder and its size cap.
package com.ss.android.agilelogger;

import android.content.Context;

import java.io.File;

public final class ALogConfig {
    final File dir;
    final long maxDirSize;

    private ALogConfig(Builder b) {
        dir = b.dir;
        maxDirSize = b.maxDirSize;
    }

    public static final class Builder {
        private final File dir;
        private long maxDirSize = 20L * 1024 * 1024;

        public Builder(Context context) {
            dir = new File(context.getFilesDir(), "alog");
        }

        public Builder setMaxDirSize(int bytes) {
            maxDirSize = bytes;
            return this;
        }

        /**
         * Ignored here; the SDK offloads main-thread writes with it.
         */
        public Builder setOffloadMainThreadWrite(boolean offload) {
            return this;
        }

        public ALogConfig build() {
            return new ALogConfig(this);
        }
    }
}
