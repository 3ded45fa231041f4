/*
 * Sends launch and close requests for a named app package on a given pod over the data channel,
 * and reports each sent request to monitoring. Both methods return -1 without sending when there
 * is no channel, no pod id or an empty package, and return 0 otherwise.
 */
package com.volcengine.cloudcore.service.pod;

import android.text.TextUtils;

import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.common.SDKContext;

import java.util.Collections;

/**
 * 提供3方app提供管理能力
 */
public class PodAppService extends AbsService {

  /**
   * 启动3方app
   */
  public int launchApp(String podId, String pkg) {
    DataChannel dataChannel = getDataChannel();
    // An empty podId still passes because only null is rejected, while pkg must be non-empty.
    if (dataChannel == null || podId == null || TextUtils.isEmpty(pkg)) {
      return -1;
    }
    // The last argument selects the action: 1 here launches the app and 0 in closeApp closes it.
    dataChannel.sendMsgBusinessAppManager(podId, pkg, 1);
    SDKContext.getMonitorService().reportCategory("event_launchApp",
        Collections.singletonMap("packageName", pkg));
    return 0;
  }

  /**
   * 关闭3方app
   */
  public int closeApp(String podId, String pkg) {
    DataChannel dataChannel = getDataChannel();

    if (dataChannel == null || podId == null || TextUtils.isEmpty(pkg)) {
      return -1;
    }
    dataChannel.sendMsgBusinessAppManager(podId, pkg, 0);
    // The report is made only after the request has been handed to the channel, so rejected calls
    // leave no monitoring event.
    SDKContext.getMonitorService().reportCategory("event_closeApp",
        Collections.singletonMap("packageName", pkg));
    return 0;
  }


}
