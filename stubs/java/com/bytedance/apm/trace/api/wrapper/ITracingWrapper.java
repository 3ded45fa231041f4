// Stand-in of the APM SDK's trace: named spans and tags, ended (reported) or cancelled.
package com.bytedance.apm.trace.api.wrapper;

import com.bytedance.apm.trace.api.ITracingSpan;

public interface ITracingWrapper {
    void start();

    ITracingSpan startSpan(String name);

    void endSpan(String name);

    void cancel();

    void addTracingTag(String key, String value);

    void end();

    void createAndEndWindowSpan(String name, long startMs, long endMs);
}
