// Stand-in of the APM SDK's trace factory: traces keep their spans and tags; ended ones are kept as reported.
package com.bytedance.apm.trace.api.wrapper;

import com.bytedance.apm.trace.api.ITracingSpan;
import com.bytedance.apm.trace.api.TracingMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TracingWrapperFactory {
    private static final List<Trace> REPORTED = new CopyOnWriteArrayList<>();

    private TracingWrapperFactory() {
    }

    public static ITracingWrapper create(String name, TracingMode mode, TracingWrapperMode wrapperMode, boolean report) {
        return new Trace(name, report);
    }

    /** Traces that ended and were to be reported. */
    public static List<Trace> reported() {
        return REPORTED;
    }

    public static final class Span implements ITracingSpan {
        public final String name;
        public long startMs = -1, endMs = -1;

        Span(String name) {
            this.name = name;
        }

        @Override
        public void startSpan() {
            startMs = System.currentTimeMillis();
        }

        @Override
        public void endSpan() {
            endMs = System.currentTimeMillis();
        }
    }

    public static final class Trace implements ITracingWrapper {
        public final String name;
        public final Map<String, Span> spans = new ConcurrentHashMap<>();
        public final Map<String, String> tags = new ConcurrentHashMap<>();
        public volatile boolean started, ended, canceled;
        private final boolean report;

        Trace(String name, boolean report) {
            this.name = name;
            this.report = report;
        }

        @Override
        public void start() {
            started = true;
        }

        @Override
        public ITracingSpan startSpan(String name) {
            Span span = new Span(name);
            spans.put(name, span);
            return span;
        }

        @Override
        public void endSpan(String name) {
            Span span = spans.get(name);
            if (span != null) span.endSpan();
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public void addTracingTag(String key, String value) {
            tags.put(key, value);
        }

        @Override
        public void end() {
            if (canceled || ended) return;
            ended = true;
            if (report) REPORTED.add(this);
        }

        @Override
        public void createAndEndWindowSpan(String name, long startMs, long endMs) {
            Span span = new Span(name);
            span.startMs = startMs;
            span.endMs = endMs;
            spans.put(name, span);
        }
    }
}
