/*
 * Declares one method that takes a cloud message and returns a boolean.
 */
package com.monitor.cloudmessage.obversable;

import com.monitor.cloudmessage.entity.CloudMessage;

public interface CloudMessageObservable {
  boolean dispatchCloudMessage(CloudMessage cloudMessage);
}
