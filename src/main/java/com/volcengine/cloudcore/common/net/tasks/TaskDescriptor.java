package com.volcengine.cloudcore.common.net.tasks;

import java.util.List;
import java.util.Map;

/**
 * What one HTTP call sends: method, hosts in the order to try, path segments, query, headers, cookies and body.
 */
public interface TaskDescriptor {
    /**
     * Each call is a separate request description, and hosts() order is the try order.
     */
    String method();

    List<String> hosts();

    List<String> pathSegments();

    Map<String, String> queryParameters();

    Map<String, String> headers();

    Map<String, String> cookies();

    String body();
}
