package com.monitor.cloudmessage.callback;

import com.monitor.cloudmessage.entity.CloudMessage;

/**
 * CommandCenter观察者
 */

public interface ICommandReceiveObserver {
    /**
     * 消息来了，通知观察者
     *
     * @param cloudMessage
     */
    void notifyCommandReceived(CloudMessage cloudMessage);
}
