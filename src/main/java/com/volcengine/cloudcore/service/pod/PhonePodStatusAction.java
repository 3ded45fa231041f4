/*
 * Queries the cloud-phone pod's status from the API and turns the answer into a pod-exit
 * notification on the service. When built with a RemoteLeaveEvent, it picks the error code from
 * the reported exit code, or from the leave reason when the status cannot be read. When built
 * without an event, it only sends the query and ignores the answer. Each notification passes the
 * event's reason, a message naming the user who left, and the warning level.
 */
package com.volcengine.cloudcore.service.pod;

import com.volcengine.androidcloud.common.pod.PodInfo;
import com.volcengine.cloudcore.common.bean.PhonePodStatus;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.event.RemoteLeaveEvent;
import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

public class PhonePodStatusAction implements Runnable {

    private final PodControlServiceImpl mService;
    private final RemoteLeaveEvent mEvent;
    private final boolean mTriggerByTest;

    public PhonePodStatusAction(PodControlServiceImpl service) {
        this(service, null);
    }

    public PhonePodStatusAction(PodControlServiceImpl service, RemoteLeaveEvent event) {
        mService = service;
        mEvent = event;
        // A missing event marks a test run. Every use of mEvent below sits behind a check of this
        // flag, so the null event is never read.
        mTriggerByTest = event == null;
    }

    @Override
    public void run() {
        CloudContext context = mService.getCloudContext();
        CloudConfig config = context.getCloudConfig();
        NetService apiService = context.getApiService();
        PodInfo podInfo = context.getPodInfo();
        apiService.getPhonePodStatus(config,
                podInfo.getReservedId(), podInfo.getSkey(),
                new NetService.NetCallBack() {
                    @Override
                    public void onSuccess(String data, String responseBody) {
                        // Test runs ignore the answer and send no notification.
                        if (mTriggerByTest) {
                            return;
                        }
                        PhonePodStatus response = SDKContext.getJsonConverter()
                                .fromJson(data, PhonePodStatus.class);
                        // A body that cannot be parsed falls back to the leave reason, the same as
                        // a failed request.
                        if (response == null) {
                            onUnknownStatus();
                        } else {
                            // A mapped exit code gives its own error, e.g. 786 gives
                            // ERROR_STREAM_STOPPED_AUTO_RECYCLE; any unmapped code, e.g. 0, gives
                            // ERROR_REMOTE_ABNORMAL_EXIT.
                            Pair<Integer, String> errorCodePair = PodUtil.convertWarnExitCodeForPhone(
                                    response.ExitCode);
                            if (errorCodePair != null) {
                                mService.notifyPodExit(errorCodePair, mEvent.reason,
                                        mEvent.uid + " leave room",
                                        "warning");
                            } else {
                                mService.notifyPodExit(ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT,
                                        mEvent.reason,
                                        mEvent.uid + " leave room",
                                        "warning");
                            }
                        }

                    }

                    @Override
                    public void onFail(Pair<Integer, String> status, Pair<Integer, String> originError) {
                        if (mTriggerByTest) {
                            return;
                        }
                        onUnknownStatus();
                    }

                    private void onUnknownStatus() {
                        // Reason 0 is reported as ERROR_REMOTE_EXIT and any other reason as
                        // ERROR_REMOTE_ABNORMAL_EXIT.
                        if (mEvent.reason == 0) {
                            mService.notifyPodExit(ErrorCode.ERROR_REMOTE_EXIT, mEvent.reason,
                                    mEvent.uid + " leave room",
                                    "warning");
                        } else {
                            mService.notifyPodExit(ErrorCode.ERROR_REMOTE_ABNORMAL_EXIT,
                                    mEvent.reason,
                                    mEvent.uid + " leave room",
                                    "warning");
                        }
                    }
                });
        if (!mTriggerByTest) {
            // The service's pending-exit task field is cleared right after the request is issued,
            // not in the callback; test runs leave it untouched.
            mService.mDelayedPodExitTask = null;
        }
    }
}
