package com.monitor.cloudmessage.callback;

import com.bytedance.services.apm.api.IMonitorLogQueryCallback;

import org.json.JSONObject;

/**
 * Unlike the other consumers, this does not extend IConsumerResultCallback. Completion is reported
 * through notifyLogDataConsumed instead.
 */
public interface IMonitorLogConsumer{
    /**
     * 获取指定类型的monitor日志
     *
     * @param startTime
     * @param endTime
     * @param type
     */
    void handleLogData(long startTime, long endTime, String type, IMonitorLogQueryCallback logQueryCallback);

    /**
     * 解析monitor类型字段
     *
     * @param object
     * @return 返回需要解析的monitor类型
     */
    String[] parseLogType(JSONObject object);

    /**
     * 通知log数据消费完成
     *
     * @param message
     * @param result
     */
    void notifyLogDataConsumed(String message, String result);
}
