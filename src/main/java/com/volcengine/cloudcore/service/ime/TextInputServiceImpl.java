/*
 * Bridges text entry between a local Android input view and a remote pod, in both directions. Pod
 * commands arrive either as protobuf messages on the DataChannel subscriptions set up in init or
 * as JSON through handleTextInputEvent, and both paths reach the same start, show, destroy and
 * enable handlers. Those handlers drive the per-uid local view and notify the SDK user's
 * RemoteInputCallBack. Local edits, editor actions and keyboard hides come back through the
 * listener installed in attachInputView and are sent to the pod over the DataChannel. The pod's
 * last reported text and selection are kept so that unchanged state is not sent back, and flags
 * for the local keyboard, the remote keyboard, interception and pod-triggered hiding decide which
 * path runs.
 */
package com.volcengine.cloudcore.service.ime;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import cg.protocol.CgProtocolMsgBusiness;
import cg.protocol.CgProtocolMsgIme;
import cg.protocol.CgProtocolMsgIo;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.databus.event.FirstRemoteVideoFrameRenderEvent;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.common.utils.ViewUtils;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.view.KeyEventServiceImpl;
import com.volcengine.cloudphone.apiservice.LocalInputManager;
import com.volcengine.cloudphone.apiservice.PCIMEService;
import com.volcengine.common.SDKContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextInputServiceImpl extends AbsService implements
        LocalInputManager, PCIMEService {
    private static final String TAG = "LocalInputManager";

    private static final int CODE_SUCCESS = 0;

    /**
     * Callback of the SDK user; every notification checks it for null, so events that arrive
     * before setRemoteInputCallBack only affect the local view and the flags.
     */
    private RemoteInputCallBack mRemoteInputCallback;

    /**
     * Input views keyed by the hash code of the pod uid, at most one per uid; the public
     * LocalInputManager methods look up the view of getPodUid().
     */
    private final SparseArray<TextInputProxy> mTextInputViews = new SparseArray<>(4);

    /**
     * Snapshot from the pod's last SHOW command; sendImeData compares outgoing text and selection
     * against it to skip sending state the pod already has.
     */
    private String mServerCurrentText;
    private int mServerSelectionStart;
    private int mServerSelectionEnd;

    private KeyEventServiceImpl mKeyEventService;

    //是否允许使用本地键盘
    private boolean mEnableLocalKeyboard = false;
    //是否屏蔽拉起/收起
    private boolean mIsIntercept = false;
    //是否允许使用远端键盘
    private boolean mEnableRemoteKeyboard = true;
    //输入法隐藏是否由远端触发
    private boolean mHideByPod = false;
    //是否开启远端输入
    private boolean mEnableRemoteTextInput;

    /**
     * Type values of IMEControl messages; the JSON path reuses 0 to 2 as commands, but there 3
     * means orientation and 40 means allow.
     */
    private static final int START = 0;
    private static final int SHOW = 1;
    private static final int DESTROY = 2;
    private static final int ALLOW = 3;

    /**
     * Action codes sent with keyboard type commands and matched again when the pod's answer
     * arrives as JSON command 54.
     */
    private static final int KEYBOARD_TYPE_ACTION_SET = 1;
    private static final int KEYBOARD_TYPE_ACTION_GET = 2;

    public static final int KEYBOARD_PROTOCOL_VER = 3;

    /**
     * Receives the pod's IME show/hide state messages; while it is null those messages are
     * dropped.
     */
    private PCIMEService.IMEPodControlListener mIMEPodControlListener;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        // Both keyboard flags are read from the config on every init, while release puts them back
        // to their field defaults.
        mEnableRemoteKeyboard = context.getCloudConfig().isKeyBoardEnable();
        mEnableLocalKeyboard = context.getCloudConfig().isEnableLocalKeyboard();

        mKeyEventService = getService(KeyEventServiceImpl.class);

        // Once the first remote video frame of a uid has been rendered, the keyboard protocol
        // version is sent to that uid.
        requireSubscriber().subscribe("firstRemoteVideoRenderFrame", (FirstRemoteVideoFrameRenderEvent event) -> {
            sendIMEVersion(event.uid);

        });

        DataChannel dataChannel = getDataChannel();
        dataChannel.subscribe(DCCons.ID_MsgIMEControl, (CgProtocolMsgIme.IMEControl imeControl, String userId) -> {
            // Types other than the four constants are ignored.
            int type = imeControl.getTypeValue();
            switch (type) {
                case START:
                    onStart(userId, imeControl.getInputType().getValue(), imeControl.getImeOptions().getValue(), imeControl.getHintText(),
                            imeControl.getCurrentText(), imeControl.getActionLabel(), imeControl.getActionId().getValue());
                    break;
                case SHOW:
                    onShow(userId, imeControl.getCurrentText(), imeControl.getSelectionStart().getValue(), imeControl.getSelectionEnd().getValue());
                    break;
                case DESTROY:
                    onDestroy(userId);
                    break;
                case ALLOW:
                    onEnableKeyBoardResult(userId, imeControl.getIsAllow().getValue());
                    break;
            }
        });
        dataChannel.subscribe(DCCons.ID_MsgBusinessOrientation, (CgProtocolMsgBusiness.BusinessOrientationPod msg, String userId) -> {
            onRotation(userId, msg.getTempt());
        });
        // A state of true carries the text to show; false only asks to hide.
        dataChannel.subscribe(DCCons.ID_MsgBusinessImeState, (CgProtocolMsgIo.OutputImeState msg, String userId) -> {
            if (null == mIMEPodControlListener) {
                return;
            }
            if (msg.getState()) {
                mIMEPodControlListener.onCommandShow(msg.getStr());
            } else {
                mIMEPodControlListener.onCommandHide();
            }
        });
    }

    @Override
    public void release() {
        super.release();
        mRemoteInputCallback = null;
        mTextInputViews.clear();
        // With an empty server text the skip test in sendImeData cannot match, so the first send
        // after re-init always goes out.
        mServerCurrentText = null;
        mServerSelectionStart = 0;
        mServerSelectionEnd = 0;

        //是否允许使用本地键盘
        mEnableLocalKeyboard = false;
        //是否屏蔽拉起/收起
        mIsIntercept = false;
        //是否允许使用远端键盘
        mEnableRemoteKeyboard = true;
        //输入法隐藏是否由远端触发
        mHideByPod = false;
        //是否开启远端输入
        mEnableRemoteTextInput = false;
        mIMEPodControlListener = null;
    }

    public void attachInputView(String uid, ViewGroup parent, boolean useNativeIME) {
        AcLog.d(TAG, "attachInputView: uid=" + uid + ", parent=" + parent.hashCode() + ", localKeyboard=" + useNativeIME +
                ", remoteKeyboard=" + mEnableRemoteKeyboard);
        // A second attach for a uid that already has a view returns here, even if the parent
        // differs.
        TextInputProxy inputView = getTextInputView(uid);
        if (inputView != null) {
            return;
        }
        inputView = new EditTextInputView(getContext(), parent, uid);
        addTextInputView(uid, inputView);
        // Routes events from the local view to the pod: text and editor actions go over the
        // DataChannel, and raw keys go through the key event service.
        inputView.setInputListener(new TextInputProxy.InputListener() {
            @Override
            public void onTextChanged(String uid, String text) {

                boolean ret = false;

                // Sends only when the pod has no text or a different text; sendImeData then
                // applies its own skip test. For example, pod text "ab" and local text "ab" sends
                // nothing here.
                if (TextUtils.isEmpty(mServerCurrentText) || !TextUtils.equals(mServerCurrentText, text)) {
                    int len = text == null ? 0 : text.length();
                    // The cursor is placed at the end with actionId 0 and no key, so "hi" is sent
                    // with selection 2,2 and key fields -1.
                    ret = sendImeData(uid, text, 0, len, len, -1, -1);
                }
                AcLog.v(TAG, "onTextChanged: uid=" + uid + ", text=" + text + ", ret=" + ret);
            }

            @Override
            public void send(String uid, String text, int actionId) {
                int len = text == null ? 0 : text.length();
                boolean ret = sendImeData(uid, text, actionId, len, len, -1, -1);
                AcLog.v(TAG, "send: uid=" + uid + ", text=" + text + ", actionId=" + actionId + ", ret=" + ret);
            }

            @Override
            public void send(String uid, String text, int selectionStart, int selectionEnd, int keyCode, int keyAction) {
                // With actionId -1, the skip test in sendImeData, which needs actionId 0, never
                // matches, so this is sent whenever a DataChannel exists.
                boolean ret = sendImeData(uid, text, -1, selectionStart, selectionEnd, keyCode, keyAction);
                AcLog.v(TAG, "send: uid=" + uid + ", text=" + text + ", selStart=" + selectionStart +
                        ", selEnd=" + selectionEnd + ", keyCode=" + keyCode + ", keyAction=" + keyAction + ", ret=" + ret);
            }

            @Override
            public void onSelectionChanged(String uid, int selectionStart, int selectionEnd) {
                AcLog.v(TAG, "onSelectionChanged: uid=" + uid + ", selStart=" + selectionStart + ", selEnd=" + selectionEnd);
            }

            @Override
            public void sendKeyEvent(String uid, int action, int keycode) {
                int ret = mKeyEventService.sendKeyEvent(uid, action, keycode);
                AcLog.v(TAG, "sendKeyEvent: uid=" + uid + ", action=" + action + ", keycode=" + keycode + ", ret=" + ret);
            }

            @Override
            public void sendEditorAction(String uid, int actionId, KeyEvent event) {
                AcLog.v(TAG, "sendEditorAction: uid=" + uid + ", actionId=" + actionId + ", keyEvent=" + event);
                // With a KeyEvent, one message is sent using the event's own action; without one,
                // a down/up pair is sent.
                if (event != null) {
                    TextInputServiceImpl.this.sendEditorAction(uid, event.getAction(), actionId);
                } else {
                    TextInputServiceImpl.this.sendEditorAction(uid, actionId);
                }
            }

            @Override
            public void onKeyboardStateChanged(String uid, boolean visible) {
                // Only hides are forwarded; see sendKeyboardHideState for how pod-triggered hides
                // are filtered.
                sendKeyboardHideState(uid, visible);
            }
        });
    }

    public void detachInputView(String uid, ViewGroup parent) {
        TextInputProxy inputView = getTextInputView(uid);
        // The view is removed and forgotten only when it currently sits in the given parent;
        // otherwise the entry stays registered.
        if (inputView != null && inputView.getView().getParent() == parent) {
            parent.removeView(inputView.getView());
            removeTextInputView(uid);
        }
    }

    public boolean hitsTextInputView(String uid, MotionEvent event) {
        TextInputProxy inputView = getTextInputView(uid);
        // The event's X/Y are tested against the view as given, so they must be in the same
        // coordinates that ViewUtils.isInViewPort expects.
        return inputView != null && ViewUtils.isInViewPort(inputView.getView(), event.getX(), event.getY());
    }

    public void handleTextInputEvent(String uid, JSONObject message) {
        try {
            int cmd = message.getInt("command");
            switch (cmd) {
                case SHOW: {
                    // Missing selection values default to the end of the text, so "hello" without
                    // selection gives 5,5.
                    String currentText = message.optString("currentText", "");
                    int len = currentText.length();
                    onShow(uid, currentText,
                            message.optInt("selectionStart", len),
                            message.optInt("selectionEnd", len));
                    break;
                }
                case START: {
                    // Input type, options and hint come from "data", while the current text,
                    // action label and action id are read from the top level; a missing "data"
                    // throws and the command is dropped.
                    JSONObject data = message.getJSONObject("data");
                    onStart(
                            uid,
                            data.optInt("inputType"),
                            data.optInt("imeOptions"),
                            data.optString("hintText"),
                            message.optString("currentText"),
                            message.optString("actionLabel"),
                            message.optInt("actionId"));
                    break;
                }
                case DESTROY: {
                    onDestroy(uid);
                    break;
                }
                case 3: {// Orientation
                    onRotation(uid, message.optBoolean("tempt", false));
                    break;
                }
                case 40: { // ALLOW
                    onEnableKeyBoardResult(uid, message.getJSONObject("data").optBoolean("enable", false));
                    // falls through
                }

                case 43: { // 开启/禁止远端输入命令响应
                    onTextInputControl(uid, message.getJSONObject("data").optBoolean("enable", false));
                    break;
                }

                case 54: { // 获取/设置键盘回调
                    JSONObject data = message.getJSONObject("data");
                    // A missing action defaults to -1, which matches no case in onKeyboardTypeCmd,
                    // while a missing "code" throws JSONException.
                    int action = data.optInt("action", -1);
                    String callUserId = data.optString("callUserId");
                    int type = data.optInt("type", 0);
                    int code = data.getInt("code");
                    onKeyboardTypeCmd(uid, action, callUserId, type, code);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (JSONException e) {
            // A parse error only logs; handlers that already ran for this command keep their
            // effect.
            AcLog.e(TAG, e.toString());
        }
    }


    private void onKeyboardTypeCmd(String uid, int action, String podUid, int type, int code) {
        // Read once into a local variable so that every branch uses the same callback.
        RemoteInputCallBack callback = mRemoteInputCallback;
        switch (action) {
            case KEYBOARD_TYPE_ACTION_SET: {
                // The local keyboard is enabled only when the switch succeeded to type 1: code 0
                // with type 0 gives false, and any nonzero code gives false. The flag is updated
                // even without a callback.
                mEnableLocalKeyboard = code == CODE_SUCCESS && type == 1;
                if (callback != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("callUserId", podUid);
                    map.put("type", type);
                    map.put("code", code);
                    SDKContext.getMonitorService().reportCategory("event_onKeyboardTypeChanged", map);

                    if (code == CODE_SUCCESS) {
                        callback.onKeyboardTypeChanged(code, type, "success");

                    } else {
                        // On failure the user sees the fixed native-IME-disabled warning code and
                        // message, not the pod's code.
                        Pair<Integer, String> errInfo = ErrorCode.WARNING_NATIVE_IME_DISABLED;
                        callback.onKeyboardTypeChanged(errInfo.first, type, errInfo.second);
                    }
                }
                break;
            }
            case KEYBOARD_TYPE_ACTION_GET: {
                if (callback != null) {
                    SDKContext.getMonitorService().reportCategory("event_onGetKeyboardTypeResult", Collections.singletonMap("type", Integer.valueOf(type)));
                    callback.onGetKeyboardTypeResult(type);
                }
                break;
            }
        }
    }

// ----------------------------- Private: Common Util --------------------------------------

    private TextInputProxy getTextInputView(String uid) {
        // A null uid yields no view, while add and remove require a non-null uid.
        return uid == null ?
                null : mTextInputViews.get(uid.hashCode());
    }

    private void removeTextInputView(String uid) {
        mTextInputViews.remove(uid.hashCode());
    }

    private void addTextInputView(String uid, TextInputProxy inputView) {

        mTextInputViews.put(uid.hashCode(), inputView);
    }


// --------------------- Private: For Multi Types of Input Related Message handlers  --------------------

    private void onRotation(String uid, boolean tempt) {
        DataChannel dataChannel = getDataChannel();
        TextInputProxy inputView = getTextInputView(uid);
        // Replies only when the local keyboard is in use, the pod marks the rotation as temporary,
        // and a view exists for the uid.
        if (dataChannel == null || !mEnableLocalKeyboard || !tempt || inputView == null) {
            return;
        }
        dataChannel.sendMsgBusinessOrientation(uid, 0);
    }

    /**
     * 服务端侧软键盘开始。
     */
    private void onStart(String uid,
                         int inputType,
                         int imeOptions,
                         String hintText,
                         String currentText,
                         String actionLabel,
                         int actionId) {
        TextInputProxy inputView = getTextInputView(uid);
        // The local view is prepared only when the local keyboard is enabled and auto show/hide is
        // not intercepted; the SDK callback is told in every case.
        if (inputView != null && mEnableLocalKeyboard && !mIsIntercept) {
            inputView.prepare(inputType, imeOptions, hintText, currentText, actionLabel, actionId);
        }
        //提供给SDK使用者
        if (mRemoteInputCallback != null) {
            mRemoteInputCallback.onPrepare(hintText, inputType);
            mRemoteInputCallback.onTextChange(currentText);
        }
    }

    private void onShow(String uid, String currentText, int selectionStart, int selectionEnd) {
        // The snapshot is stored before the view check, so the skip test in sendImeData works even
        // when no local view is shown.
        mServerCurrentText = currentText;
        mServerSelectionStart = selectionStart;
        mServerSelectionEnd = selectionEnd;

        TextInputProxy inputView = getTextInputView(uid);
        if (inputView != null && mEnableLocalKeyboard && !mIsIntercept) {
            inputView.show(mServerCurrentText, mServerSelectionStart, mServerSelectionEnd);
        }

        //提供给SDK使用者
        if (mRemoteInputCallback != null) {
            mRemoteInputCallback.onCommandShow();
        }
    }

    private void onDestroy(String uid) {
        TextInputProxy inputView = getTextInputView(uid);

        if (inputView != null) {
            boolean isShow = inputView.isKeyboardVisible();
            // Set whenever a view exists, so that the hide the view reports next is treated as
            // coming from the pod and not sent back.
            mHideByPod = true;
            // An intercepted or already hidden keyboard is left alone.
            if (!mIsIntercept && isShow) {
                inputView.hide();
            }
        }
        //提供给SDK使用者
        if (mRemoteInputCallback != null) {
            mRemoteInputCallback.onCommandHide();
        }
    }

    private void onEnableKeyBoardResult(String uid, boolean enableRemote) {
        AcLog.d(TAG, "onEnableKeyBoardResult: uid=" + uid + ", enable=" + enableRemote);
        // Stored for getKeyboardEnable; the report and the callback happen only when a callback is
        // set.
        this.mEnableRemoteKeyboard = enableRemote;
        if (mRemoteInputCallback != null) {
            SDKContext.getMonitorService().reportCategory("event_onKeyboardResult", Collections.singletonMap("enable", Boolean.valueOf(enableRemote)));
            mRemoteInputCallback.onRemoteKeyBoardEnabled(enableRemote);
        }
    }

    private void onTextInputControl(String uid, boolean enable) {
        AcLog.d(TAG, "onTextInputControl: uid=" + uid + ", enable=" + enable);
        // This flag gates sendInputText, which returns -2 while it is false.
        mEnableRemoteTextInput = enable;
        if (mRemoteInputCallback != null) {
            SDKContext.getMonitorService().reportCategory("event_onTextInputControl", Collections.singletonMap("enable", Boolean.valueOf(enable)));
            mRemoteInputCallback.onTextInputEnableStateChanged(enable);
        }
    }

//--------------------- Private: For Multi Types of Input Related Message Send APIs  --------------------

    /**
     * 发送键盘文本改变事件到服务端侧。
     *
     * @return true 表示已发送
     */
    private boolean sendImeData(String uid, String newText, int actionId, int selectionStart, int selectionEnd,
                                int keyCode, int keyAction) {

        // Stays true unless the send is skipped or there is no DataChannel.
        boolean ret = true;
        //The circumstance when we do not need to send this message to AC: if the new text equals to
        //current text of server, and the position of selection and cup stay tha same to server.
        if (!TextUtils.isEmpty(mServerCurrentText)
                && TextUtils.equals(newText, mServerCurrentText)
                && mServerSelectionStart == selectionStart
                && mServerSelectionEnd == selectionEnd
                && actionId == 0) {
            // For example, pod text "abc" with selection 3,3, and newText "abc" at 3,3 with
            // actionId 0 returns false and sends nothing.
            ret = false;
        } else {
            DataChannel dataChannel = getDataChannel();

            if (dataChannel != null) {
                dataChannel.sendImeData(uid,
                        selectionStart,
                        selectionEnd,
                        keyAction,//Note: -1 means not used
                        keyCode,
                        actionId,//Note: -1 means not used
                        newText);
            } else {
                ret = false;
            }
            // The user hears about the text only after it was actually handed to the DataChannel.
            if (ret && mRemoteInputCallback != null) {
                mRemoteInputCallback.onTextChange(newText);
            }
        }
        return ret;
    }

    private void sendKeyboardHideState(String uid, boolean shown) {
        // Shows are ignored; a hide that follows onDestroy clears the flag once instead of telling
        // the pod, so the pod's own hide is not echoed.
        if (!shown) {
            if (mHideByPod) {
                mHideByPod = false;
            } else {
                DataChannel dataChannel = getDataChannel();
                if (dataChannel != null) {
                    dataChannel.sendImeKeyBoardStateMessageHide(uid);
                }
            }
        }

    }

    private void sendEditorAction(String uid, int action) {
        // An editor action with no KeyEvent is sent as a down (0) followed by an up (1).
        sendEditorAction(uid, 0, action); // down
        sendEditorAction(uid, 1, action); // up
    }

    private void sendEditorAction(String uid, int actionType, int actionId) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendMsgInputKeyARM(uid, actionType, actionId);
            AcLog.d(TAG, "sendEditorAction " + actionType + ", " + actionId);
        } else {
            AcLog.w(TAG, "sendEditorAction: DataChannel is Null");
        }
    }

    /**
     * 发送键盘协议版本到服务端侧。
     */
    private void sendIMEVersion(String uid) {
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendImeVersion(uid);
        }
    }

    //---------------------  LocalInputManager  -------------------------------------------------------------

    @Override
    public void setRemoteInputCallBack(RemoteInputCallBack callback) {
        mRemoteInputCallback = callback;
    }

    @Override
    public void coverCurrentEditTextMessage(String text) {
        // Without a view for the current pod uid nothing happens, and nothing is sent either.
        TextInputProxy inputView = getTextInputView(getPodUid());
        if (inputView == null) {
            return;
        }
        // The local view is updated first, then the same text goes to the pod.
        inputView.setText(text);
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendEditTextInput(getPodUid(), text);
        } else {
            AcLog.w(TAG, "coverCurrentEditTextMessage： DataChannel is Null");
        }
    }

    @Override
    public void enableShowCurrentInputText(boolean enable) {
        TextInputProxy inputView = getTextInputView(getPodUid());
        if (inputView == null) {
            return;
        }
        inputView.setInputViewVisibility(enable);
        SDKContext.getMonitorService().reportCategory("event_enableShowCurrentInputText", Collections.singletonMap("enable", Boolean.valueOf(enable)));


    }

    @Override
    public void closeAutoKeyBoard(boolean enable) {
        mIsIntercept = enable;

        SDKContext.getMonitorService().reportCategory("event_closeAutoKeyBoard", Collections.singletonMap("intercept", Boolean.valueOf(enable)));
    }

    /**
     * Enables or disables the remote keyboard; the local input view is hidden when disabling.
     *
     * @param enable 'true' enable the remote keyboard, 'false' disable it.
     * @return -1 if there is no input view, otherwise 0
     */
    @Override
    public int setKeyBoardEnable(boolean enable) {
        AcLog.d(TAG, "setKeyBoardEnable: enable=" + enable);
        TextInputProxy inputView = getTextInputView(getPodUid());
        if (inputView == null) {
            return -1;
        }

        SDKContext.getMonitorService().reportCategory("event_keyboardEnable", Collections.singletonMap("enable", Boolean.valueOf(enable)));
        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            dataChannel.sendImeEnable(getPodUid(), enable);
        }
        // Disabling hides the local view even when there is no DataChannel to carry the command.
        if (!enable) {
            inputView.hide();
        }
        return 0;
    }

    /**
     * 获取远端键盘状态
     *
     * @return 键盘当前状态  true：允许使用键盘   false: 禁用键盘
     */
    @Override
    public boolean getKeyboardEnable() {
        // Reports false before init, whatever the flag holds.
        return hasInited() && mEnableRemoteKeyboard;
    }

    @Override
    public EditText getEditText() {
        TextInputProxy inputView = getTextInputView(getPodUid());
        // The cast needs the registered view to be an EditText.
        return inputView == null ? null : (EditText) inputView.getView();
    }

    /**
     * 发送文本输入
     *
     * @param text 需要发送到云侧的文本
     */
    @Override
    public int sendInputText(String text) {
        DataChannel dataChannel = getDataChannel();
        String podUid = getPodUid();

        // -1 means there is no channel or pod, -2 means remote text input is off, and 0 means the
        // text was handed to the DataChannel.
        if (dataChannel == null || podUid == null) {
            return -1;
        }
        // The flag is set by the pod's enable responses handled in handleTextInputEvent.
        if (!mEnableRemoteTextInput) {
            Pair<Integer, String> err = ErrorCode.WARN_SEND_INPUT_TEXT_NOT_ALLOWED;
            notifyOnWarning(err.first, err.second, -1, "");
            return -2;
        }
        dataChannel.sendInputText(podUid, text, null);

        SDKContext.getMonitorService().reportCategory("event_sendInputText", Collections.singletonMap("text", text));

        return 0;
    }

    /**
     * 检查远端是否开启键盘文本输入
     *
     * @return true 表示远端文本输入开启
     */
    @Override
    public boolean isTextInputEnable() {
        return hasInited() && mEnableRemoteTextInput;
    }

    /**
     * 设置键盘类型
     *
     * @param type 0表示远端键盘，1表示系统键盘
     */
    @Override
    public int setKeyboardType(int type) {
        DataChannel dataChannel = getDataChannel();
        String podUid = getPodUid();

        if (dataChannel == null || podUid == null) {
            return -1;
        }

        SDKContext.getMonitorService().reportCategory("event_setKeyboardType", Collections.singletonMap("type", Integer.valueOf(type)));
        // Returns the result of sending the command; the pod's answer comes later through command
        // 54 and onKeyboardTypeCmd.
        return dataChannel.sendKeyboardTypeCmd(podUid, KEYBOARD_TYPE_ACTION_SET, type);
    }

    /**
     * 获取键盘类型
     *
     * @return 0表示远端键盘，1表示系统键盘
     */
    @Override
    public int getKeyboardType() {
        DataChannel dataChannel = getDataChannel();
        String podUid = getPodUid();

        if (dataChannel == null || podUid == null) {
            return -1;
        }
        SDKContext.getMonitorService().reportOnlyEvent("event_getKeyboardType");
        // GET sends -1 as the type; the type in use arrives later through onGetKeyboardTypeResult.
        return dataChannel.sendKeyboardTypeCmd(podUid, KEYBOARD_TYPE_ACTION_GET, -1);
    }

    /**
     * {@link PCIMEService}
     */
    @Override
    public int replaceIMEContent(String content) {
        DataChannel dataChannel = getDataChannel();

        if (dataChannel == null) {
            return -1;
        }
        // Returns 0 even when no input view exists, because coverCurrentEditTextMessage then
        // returns without doing anything.
        coverCurrentEditTextMessage(content);
        return 0;
    }

    @Override
    public void setIMEPodControlListener(IMEPodControlListener listener) {
        mIMEPodControlListener = listener;
    }

}
