/*
 * Filters key codes and sends key events to a cloud device over the data channel. The stream-id
 * variants pass the code through checkKeyCode first, which for cloud-phone sessions applies a
 * whitelist or blocklist loaded lazily from the config service's key_code_config on first use,
 * unless the debug option key_code_bypass was set at init. The variants without a stream id send
 * without filtering. A call without an action sends a DOWN then an UP, and only UP events are
 * reported to the monitor service. release clears the lists so the config is read again on the
 * next check.
 */
package com.volcengine.cloudcore.service.view;

import android.view.KeyEvent;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.MonitorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyEventServiceImpl extends AbsService {
    private static final String TAG = "KeyEventService";

    /**
     * Used when the configured whitelist is absent, empty, or fails on its first entry.
     */
    public static final List<Integer> DEFAULT_KEY_CODE_WHITELIST = Arrays.asList(KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_APP_SWITCH);

    /**
     * Both lists stay null until the first check; once loaded both are non-null, which is what
     * stops the config from being read again.
     */
    private List<Integer> mKeyCodeWhiteList;
    private List<Integer> mKeyCodeBlockList;
    /**
     * True only when the config mode is exactly "blocklist"; any other or missing mode means
     * whitelist filtering.
     */
    private boolean isKeyCodeBlockListMode;

    /**
     * Read once in init; when true, checkKeyCode lets every key through.
     */
    private boolean mBypassKeyCode;

    @Override
    public void init(CloudContext cloudContext) {
        super.init(cloudContext);
        mBypassKeyCode =
                cloudContext.getCloudConfig().getDebugConfig().optBoolean("key_code_bypass", false);
    }

    @Override
    public void release() {
        super.release();
        mBypassKeyCode = false;
        mKeyCodeWhiteList = null;
        mKeyCodeBlockList = null;
        isKeyCodeBlockListMode = false;
    }

    private boolean shouldBlockKeyCode(int keyCode) {
        // Loads when either list is null; after this block both are non-null, so the config is
        // read at most once between init and release.
        if (mKeyCodeWhiteList == null || mKeyCodeBlockList == null) {
            JSONObject json = SDKContext.getConfigService().getConfigJson("key_code_config");
            JSONArray whiteListJSON = json.optJSONArray("whitelist");
            JSONArray blockListJSON = json.optJSONArray("blocklist");
            String filterType = json.optString("mode");

            if (whiteListJSON != null) {
                mKeyCodeWhiteList = new ArrayList<>();
                // A non-integer entry stops parsing and keeps the entries read so far, e.g. [3,
                // "x", 4] yields [3].
                try {
                    for (int i = 0; i < whiteListJSON.length(); i++) {
                        mKeyCodeWhiteList.add(whiteListJSON.getInt(i));
                    }
                } catch (JSONException ignored) {
                }
            }
            if (blockListJSON != null) {
                mKeyCodeBlockList = new ArrayList<>();
                try {
                    for (int i = 0; i < blockListJSON.length(); i++) {
                        mKeyCodeBlockList.add(blockListJSON.getInt(i));
                    }
                } catch (JSONException ignored) {
                }
            }
            isKeyCodeBlockListMode = "blocklist".equals(filterType);

            // An empty whitelist would block every key, so it falls back to the default; an empty
            // blocklist is kept and blocks nothing.
            if (mKeyCodeWhiteList == null || mKeyCodeWhiteList.isEmpty()) {
                mKeyCodeWhiteList = DEFAULT_KEY_CODE_WHITELIST;
            }
            if (mKeyCodeBlockList == null) {
                mKeyCodeBlockList = Collections.emptyList();
            }
        }

        // Blocklist mode blocks only the listed codes; whitelist mode blocks every code not
        // listed, so with the default whitelist a volume key is blocked.
        boolean ret = isKeyCodeBlockListMode ? mKeyCodeBlockList.contains(keyCode) :
                !mKeyCodeWhiteList.contains(keyCode);
        AcLog.v(TAG, "shouldBlockKeyCode: blockList: " + isKeyCodeBlockListMode + ", ret: " + ret);
        return ret;
    }

    /**
     * @param keyCode KEYCODE_*
     *                用户触控设备的屏幕（虚拟键）或按键（物理键），向对应的云机发送事件，事件将被会送到云机中，对应云机可能的响应操作如下：
     *                0xBB(KEYCODE_APP_SWITCH): 近期任务
     *                0x03(KEYCODE_HOME): 返回到初始屏幕
     *                0x04(KEYCODE_BACK): 返回
     *                0x52(KEYCODE_MENU): 更多
     */
    public int sendKeyEvent(int keyCode) {
        // Uses the current pod uid and does not call checkKeyCode.
        return sendKeyEvent(getPodUid(), keyCode);
    }

    public int sendKeyEvent(int action, int keyCode) {
        return sendKeyEvent(getPodUid(), action, keyCode);
    }

    public int sendKeyEventByStreamId(String streamId, int keyCode) {
        // Returns -1 both when the stream id has no pod uid and when the key is blocked; otherwise
        // returns the result of the UP send.
        final String uid = findPodUid(streamId);
        if (uid == null) return -1;
        final int ret = checkKeyCode(keyCode);
        return ret != 0 ? ret : sendKeyEvent(uid, keyCode);
    }

    public int sendKeyEventByStreamId(String streamId, int action, int keyCode) {
        final String uid = findPodUid(streamId);
        if (uid == null) return -1;
        final int ret = checkKeyCode(keyCode);
        return ret != 0 ? ret : sendKeyEvent(uid, action, keyCode);
    }

    public int sendKeyEvent(String uid, int keyCode) {
        // The DOWN result is discarded; the returned value comes from the UP call alone.
        sendKeyEvent(uid, KeyEvent.ACTION_DOWN, keyCode);
        return sendKeyEvent(uid, KeyEvent.ACTION_UP, keyCode);
    }

    /**
     * 用户触控设备的屏幕（虚拟键）或按键（物理键），向对应的云机发送事件，事件将被会送到云机中，对应云机可能的响应操作如下：
     * KEYCODE_APP_SWITCH: 近期任务
     * KEYCODE_HOME: 返回到初始屏幕
     * KEYCODE_BACK: 返回
     * KEYCODE_MENU: 更多
     *
     * @return 0 成功，其他值失败
     */
    public int sendKeyEvent(String uid, int action, int keyCode) {
        // Stays -1 when there is no data channel, and then nothing is sent or reported.
        int ret = -1;
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            // Only UP is reported, so a DOWN/UP pair counts once; the report is skipped when
            // checkReportStateInTime returns true for this event name.
            if (action == KeyEvent.ACTION_UP) {
                MonitorService monitorService = SDKContext.getMonitorService();
                if (!monitorService.checkReportStateInTime("event_sendKey", 1)) {
                    monitorService.reportCategory("event_sendKey",
                            Collections.singletonMap("key_type", keyCode));
                }
            }
            dataChannel.sendMsgInputKeyARM(uid, action, keyCode);
            ret = 0;
        }
        AcLog.v(TAG, "sendKeyEvent: uid = " + uid + ", action = " + action + ", keyCode = " + keyCode +
                ", ret = " + ret);
        return ret;
    }

    public int checkKeyCode(int keyCode) {
        // Filtering applies only to cloud-phone sessions; other sessions and bypass mode return 0
        // without loading the config.
        if (isCloudPhone() && !mBypassKeyCode && shouldBlockKeyCode(keyCode)) {
            AcLog.w(TAG, "checkKeyCode: block keyCode=" + keyCode);
            return -1;
        }
        return 0;
    }
}
