package com.volcengine.cloudphone.apiservice;

/**
 * The pod's general data messages (handled from the pod's messages).
 */
public interface ICommonDataChannel {
}
