// Stand-in of the APM SDK's trace wrapper mode.
package com.bytedance.apm.trace.api.wrapper;

public enum TracingWrapperMode {
    SERIAL_WRAPPER_MODE
}
