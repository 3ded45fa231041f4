// Stand-in of the APM SDK's per-report parameters.
package com.bytedance.apm.core;

import java.util.Map;

public interface IDynamicParams {
    Map<String, String> getCommonParams();

    long getUid();

    String getSessionId();
}
