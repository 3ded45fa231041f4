// Stand-in of the APM SDK's trace report mode.
package com.bytedance.apm.trace.api;

public enum TracingMode {
    BATCH
}
