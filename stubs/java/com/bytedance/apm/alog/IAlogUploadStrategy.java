// Stand-in of the APM SDK's alog upload strategy: picks the files of a time range.
package com.bytedance.apm.alog;

import android.content.Context;

import java.util.List;

public interface IAlogUploadStrategy {
    List<String> getUploadAlogFiles(Context context, String alogDir, long startTime, long endTime);
}
