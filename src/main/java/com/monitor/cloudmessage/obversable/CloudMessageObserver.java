/*
 * Declares one method that receives a cloud message and returns a boolean.
 */
package com.monitor.cloudmessage.obversable;

import com.monitor.cloudmessage.entity.CloudMessage;

public interface CloudMessageObserver {
  boolean obverseCloudMessage(CloudMessage cloudMessage);
}
