// Stand-in of the cloud-command SDK's consumer contract: the result of the last command handled.
package com.monitor.cloudmessage.callback;

import com.monitor.cloudmessage.entity.ConsumerResult;

public interface IConsumerResultCallback {
    ConsumerResult getConsumerResult();
}
