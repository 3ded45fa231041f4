// Stand-in of the APM SDK's alog upload callback.
package com.bytedance.apm.alog;

public interface IALogActiveUploadCallback {
    void onCallback(boolean success, String message);
}
