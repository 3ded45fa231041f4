// Stand-in of the APM SDK's trace span.
package com.bytedance.apm.trace.api;

public interface ITracingSpan {
    void startSpan();

    void endSpan();
}
