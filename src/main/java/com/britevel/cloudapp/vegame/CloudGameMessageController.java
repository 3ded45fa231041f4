/*
 * Connects the engine's message channel to CloudGameCallback for one session. CloudGameClient
 * registers it as a core manager listener. In onInitialed it installs a message receiver, but only
 * when the engine status is 2. That receiver sends the stored msgJson whenever the remote end
 * comes online, and forwards incoming text payloads that contain "cmd" to onMessage. sendMsg
 * writes straight to the channel whenever it is called.
 */
package com.britevel.cloudapp.vegame;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;

public class CloudGameMessageController implements ICloudCoreManagerStatusListener {
    private static final String TAG = "game_cloud";
    private VeGameEngine veGameEngine;
    private Activity activity;
    private String msgJson;
    private CloudGameCallback cloudCallback;

    public CloudGameMessageController(VeGameEngine veGameEngine, Activity activity, String msgJson, CloudGameCallback cloudCallback) {
        this.veGameEngine = veGameEngine;
        this.activity = activity;
        this.msgJson = msgJson;
        this.cloudCallback = cloudCallback;
    }

    @Override
    public void onInitialed() {
        // Any other status leaves the channel without this receiver, so incoming messages never
        // reach the callback and the opening msgJson is never sent.
        if (veGameEngine.getStatus() == 2) {
            // CloudCore初始化完成
            this.veGameEngine.getMessageChannel().setMessageListener(new IMessageChannel.IMessageReceiver() {
                // Binary messages are ignored.
                @Override
                public void onReceiveBinaryMessage(IMessageChannel.IChannelBinaryMessage message) {

                }

                @Override
                public void onReceiveMessage(IMessageChannel.IChannelMessage message) {
                    // 接收客户端发来的透传消息
                    String payload = message.getPayload();
                    Log.d(TAG, "MCC onReceiveMessage:" + payload);
                    // Null or empty payloads, and payloads without "cmd" anywhere in them, are
                    // only logged; the check is a plain substring test rather than a parse.
                    if (!TextUtils.isEmpty(payload) ) {
                        if (payload.contains("cmd") && cloudCallback != null){
                            cloudCallback.onMessage(payload);
                        }
                    }
                }

                @Override
                public void onSentResult(boolean success, String text) {
                    Log.d(TAG, "MCC onSentResult " + success + "," + text);
                }

                @Override
                public void ready() {
                    Log.d(TAG, "MCC ready ");
                }

                @Override
                public void onError(int code, String error) {
                    Log.d(TAG, "MCC onError " + code + "," + error);
                }

                @Override
                public void onRemoteOnline(String s) {
                    Log.d(TAG, "MCC onRemoteOnline " + s);
                    //发一条通道打开消息
                    Log.d(TAG, "MCC sendMessage " + msgJson);
                    // Runs on every onRemoteOnline call, so the opening message goes out again
                    // each time the remote end comes back online.
                    veGameEngine.getMessageChannel().sendMessage(msgJson, true);
                }

                @Override
                public void onRemoteOffline(String s) {
                    Log.d(TAG, "MCC onRemoteOffline " + s);

                }
            });
        }
    }

    /**
     * Checks neither the status nor whether a receiver was installed; the message goes to whatever
     * channel the engine returns at the time of the call.
     */
    public void sendMsg(String msgJson) {
        this.veGameEngine.getMessageChannel().sendMessage(msgJson, true);

    }

    @Override
    public void onPrepared() {

    }
}
