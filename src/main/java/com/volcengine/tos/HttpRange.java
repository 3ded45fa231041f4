/*
 * Holds a byte range and renders it as an HTTP Range header value, where a negative bound leaves
 * that end open.
 */
package com.volcengine.tos;

class HttpRange {
    private long start;
    private long end;

    long getStart() {
        return start;
    }

    HttpRange setStart(long start) {
        this.start = start;
        return this;
    }

    long getEnd() {
        return end;
    }

    public HttpRange setEnd(long end) {
        this.end = end;
        return this;
    }

    @Override
    public String toString() {
        if ((start < 0) && (end < 0)) {
            return "bytes=0-";
        }

        // An inverted range with both bounds positive falls back to the whole object: start 10,
        // end 5 gives "bytes=0-".
        if (start > 0 && end > 0 && start > end) {
            return "bytes=0-";
        }

        // A negative start yields the suffix form: start -1, end 500 gives "bytes=-500".
        if (start < 0) {
            return "bytes=-" + end;
        }

        if (end < 0) {
            return "bytes=" + start + "-";
        }

        return "bytes=" + start + "-" + end;
    }
}
