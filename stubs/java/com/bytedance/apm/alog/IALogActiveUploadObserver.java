// Stand-in of the APM SDK's alog upload observer: flushes buffered log lines before the upload.
package com.bytedance.apm.alog;

public interface IALogActiveUploadObserver {
    void flushAlogDataToFile();
}
