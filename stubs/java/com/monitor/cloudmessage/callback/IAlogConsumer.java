// Stand-in of the cloud-command SDK's alog consumer: gives the log files of a time range.
package com.monitor.cloudmessage.callback;

import java.util.List;

import org.json.JSONObject;

public interface IAlogConsumer extends IConsumerResultCallback {
    List<String> handleAlogData(long startTime, long endTime, JSONObject params);
}
