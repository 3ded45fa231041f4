/*
 * Extends the Alog consumer with a source of fallback Alog log lines.
 */
package com.monitor.cloudmessage.callback;

import java.util.List;

public interface IAdvanceAlogConsumer extends IAlogConsumer {

    //获取兜底的Alog日志
    List<String> getBackupAlogData();
}
