/*
 * Runs a per-peer message channel on top of a DataChannel. Each public send wraps a text or byte
 * payload in a ChannelMessage or ChannelBinaryMessage with a fresh UUID mid and the current time,
 * then passes it through sendUserMessage, which checks version, size and the target peer's status
 * before handing it to the DataChannel. Incoming packets arrive either as JSON strings through
 * handleReceivedMessage or as protocol messages subscribed in init. Both are turned into a
 * MessagePacket and dispatched by type in handleMessageInfo, which sends acks, delivers payloads
 * to the receiver and updates peer status. A main-looper Handler runs per-message ack timeouts
 * keyed by mid and a repeating heartbeat sweep that marks silent peers offline and reports
 * statistics. Peer state lives in maps keyed by the remote user id, and init creates the Handler
 * and ack cache that release later drops.
 */
package com.volcengine.cloudcore.service.msgchannel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudcore.service.filechannel.IFileMessageChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.IJsonConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the user message channel and the file-message sender, and acts as the Handler callback
 * for its own timers.
 */
public class ChannelMessageChannelImpl extends AbsService
        implements IMessageChannel, Handler.Callback, IFileMessageChannel {
    private final String TAG = "ChannelMessageChannelImpl";
    /**
     * Only ONLINE is ever stored in mChannelStatusMap, because going offline removes the key.
     * OFFLINE serves as the default for an absent key and as the "state" value in status packets.
     */
    private final int CHANNEL_STATUS_ONLINE = 1;
    private final int CHANNEL_STATUS_OFFLINE = 2;
    /**
     * These are the Handler "what" codes. An ack-timeout message carries its mid in obj, while the
     * heartbeat sweep carries nothing.
     */
    private final int HANDLER_WAIT_FOR_ACK_MSG = 0;
    private final int HANDLER_HEARTBEAT_TIMER = 1;

    /**
     * Holds messages awaiting an ack, keyed by mid. An entry is added before an ack-requested send
     * and removed only when an ack arrives or on release.
     */
    private Map<String, VeMetaMessage> mMessages;
    private Handler mHandler;
    /**
     * Sets the ack wait in milliseconds (30,000) for the send overloads that take a boolean
     * instead of a timeout.
     */
    private final long MESSAGE_ACK_WAIT_TIME = 30 * 1000L;
    /**
     * Sets the sweep period in milliseconds. A peer goes offline once its missed-sweep counter
     * exceeds HEARTBEAT_COUNT_THRESHOLD.
     */
    private final int HEARTBEAT_TIMEOUT = 2 * 1000;
    private final int HEARTBEAT_COUNT_THRESHOLD = 3;
    /**
     * Is learned once from the first received packet with a non-empty version. It gates binary
     * sends and heartbeat handling.
     */
    private int mClientVersion = MessagePacket.CLIENT_VERSION_NOT_INITIALIZED;

    private IMessageChannel.IMessageReceiver mMessageReceiver;

    // 缓存为状态的Key-talk_id
    private final Map<String, Integer> mChannelStatusMap = new ConcurrentHashMap<>();
    /**
     * Counts sweeps since each peer's last heartbeat, reset to 0 on every heartbeat. Only peers
     * that have sent at least one heartbeat have a key, so peers that never send one are never
     * timed out.
     */
    private final Map<String, Integer> mChannelHeartbeatCountMap = new ConcurrentHashMap<>();
    /**
     * Keeps per-peer counters of ack-requested sends and received acks, serialized and reported on
     * every heartbeat sweep.
     */
    private final Map<String, ChannelStatistics> mChannelStatistics = new ConcurrentHashMap<>();
    /**
     * Starts as a random id so that the first sniffer carrying an id triggers ready(). Later
     * sniffers with the same id do not trigger it again.
     */
    private String mLastSnifferId = UUID.randomUUID().toString();

    /**
     * Returns null only when the service is not initialized or the payload is null or empty.
     * Otherwise the message is returned even if sendUserMessage later rejects it, and such
     * failures reach the caller through onError. The ack wait is 30 s, and the peer is chosen
     * implicitly.
     */
    @Override
    public IMessageChannel.IChannelMessage sendMessage(String payload, boolean ackReceived) {
        if (!hasInited() || payload == null || payload.isEmpty()) return null;

        String userId = getCloudConfig().getUserId();
        // A null destination makes sendUserMessage pick the single known peer.
        IChannelMessage cm = ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, null, payload);

        // Copies mid and time from the returned ChannelMessage so that onSentResult reports the
        // same mid the caller holds.
        final VeMessage m = new VeMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, ackReceived);

        return cm;
    }

    @Override
    public IMessageChannel.IChannelMessage sendMessage(String payload, boolean ackReceived, String destUserId) {
        if (!hasInited() || payload == null || payload.isEmpty()) return null;

        String userId = getCloudConfig().getUserId();
        IChannelMessage cm = ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, destUserId, payload);

        final VeMessage m = new VeMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, ackReceived, MESSAGE_ACK_WAIT_TIME, destUserId);

        return cm;
    }

    @Override
    public IMessageChannel.IChannelMessage sendMessage(String payload, long timeMs) {
        if (!hasInited() || payload == null || payload.isEmpty()) return null;
        // Rejects a zero or negative timeout with an error callback instead of scheduling a timer
        // that would fire at once.
        if (timeMs <= 0) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.second, "error");
            return null;
        }

        String userId = getCloudConfig().getUserId();
        IChannelMessage cm = ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, null, payload);

        final VeMessage m = new VeMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, true, timeMs);

        return cm;
    }

    @Override
    public IMessageChannel.IChannelMessage sendMessage(String payload, long timeMs, String destUserId) {
        if (!hasInited() || payload == null || payload.isEmpty()) return null;
        if (timeMs <= 0) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.second, "error");
            return null;
        }

        String userId = getCloudConfig().getUserId();
        IChannelMessage cm = ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, destUserId, payload);

        final VeMessage m = new VeMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, true, timeMs, destUserId);

        return cm;
    }

    @Override
    public IChannelBinaryMessage sendBinaryMessage(byte[] payload, long timeMs) {
        if (!hasInited() || payload == null || payload.length == 0) return null;
        if (timeMs <= 0) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.second, "error");
            return null;
        }

        String userId = getCloudConfig().getUserId();
        ChannelBinaryMessage cm = ChannelBinaryMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, null, payload);

        // Puts the raw bytes in the "text" field of the binary wrapper.
        final VeBinaryMessage m = new VeBinaryMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();
        sendUserMessage(m, true, timeMs);

        return cm;
    }

    @Override
    public IChannelBinaryMessage sendBinaryMessage(byte[] payload, long timeMs, String destUserId) {

        if (!hasInited() || payload == null || payload.length == 0) return null;
        if (timeMs <= 0) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_TIMEOUT_ILLEGAL.second, "error");
            return null;
        }

        String userId = getCloudConfig().getUserId();
        ChannelBinaryMessage cm = ChannelBinaryMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, destUserId, payload);

        final VeBinaryMessage m = new VeBinaryMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();
        sendUserMessage(m, true, timeMs, destUserId);

        return cm;
    }

    @Override
    public IChannelBinaryMessage sendBinaryMessage(byte[] payload, boolean ackReceived) {
        if (!hasInited() || payload == null || payload.length == 0) return null;

        String userId = getCloudConfig().getUserId();
        ChannelBinaryMessage cm = ChannelBinaryMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, null, payload);

        final VeBinaryMessage m = new VeBinaryMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, ackReceived);

        return cm;
    }

    @Override
    public IChannelBinaryMessage sendBinaryMessage(byte[] payload, boolean ackReceived, String destUserId) {
        if (!hasInited() || payload == null || payload.length == 0) return null;

        String userId = getCloudConfig().getUserId();
        ChannelBinaryMessage cm = ChannelBinaryMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), userId, destUserId, payload);

        final VeBinaryMessage m = new VeBinaryMessage();
        m.text = cm.getPayload();
        m.mid = cm.getMid();
        m.time = cm.getTimeMillis();

        sendUserMessage(m, ackReceived, MESSAGE_ACK_WAIT_TIME, destUserId);

        return cm;
    }

    /**
     * Uses the default ack wait and no explicit destination.
     */
    private void sendUserMessage(VeMetaMessage message, boolean ackReceived) {
        sendUserMessage(message, ackReceived, MESSAGE_ACK_WAIT_TIME, null);
    }

    /**
     * Sends with a caller-given timeout and no explicit destination.
     */
    private void sendUserMessage(VeMetaMessage message, boolean ackReceived, long sendTimeout) {
        sendUserMessage(message, ackReceived, sendTimeout, null);
    }

    /**
     * Runs the checks in order: binary version, payload size, monitoring report, destination
     * resolution, online status and DataChannel presence. Only then does it register the ack timer
     * and send. Each failed check returns after one error callback, except a null DataChannel,
     * which returns silently.
     */
    private void sendUserMessage(VeMetaMessage message, boolean ackReceived, long sendTimeout, String destUserId) {
        if (!checkBinaryMessageSupport(message)) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_VERSION_NOT_SUPPORT.first, ErrorCode.ERROR_MESSAGE_VERSION_NOT_SUPPORT.second, "warning");
            return;
        }
        // 单条消息体上限为60KB
        if (message instanceof VeMessage && ((VeMessage) message).text.getBytes().length > 1024 * 60) {
            // This error is reached when the encoded text exceeds 61,440 bytes. getBytes() uses
            // the platform default charset, UTF-8 on Android, so 20,481 three-byte characters
            // (61,443 bytes) are rejected, while 20,480 (61,440 bytes) pass.
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_OVER_SIZED.first, ErrorCode.ERROR_MESSAGE_OVER_SIZED.second, "warning");
            return;
        }
        // Measures binary payloads by raw byte length against the same 61,440-byte limit.
        if (message instanceof VeBinaryMessage && ((VeBinaryMessage) message).text.length > 1024 * 60) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_OVER_SIZED.first, ErrorCode.ERROR_MESSAGE_OVER_SIZED.second, "warning");
            return;
        }

        String label = "event_sendTextMessage";
        if (!(message instanceof VeMessage) && message instanceof VeBinaryMessage) {
            label = "event_sendBinaryMessage";
        }
        // The send attempt is reported before routing checks, so sends that fail later are still
        // counted.
        SDKContext.getMonitorService().reportCategory(label, MapUtil.createMap(Pair.create("needAck", ackReceived), Pair.create("mid", message.mid), Pair.create("timeout", sendTimeout)));

        int channelStatus;
        // 如果为空，默认channelId为remoteId
        if (TextUtils.isEmpty(destUserId)) {
            // Without a destination there must be exactly one entry, that is, one online peer.
            // With zero or several peers the target is ambiguous and the send fails.
            if (mChannelStatusMap.size() != 1) {
                onSentMessageFailed(ErrorCode.ERROR_MESSAGE_CHANNEL_UID_ILLEGAL.first, ErrorCode.ERROR_MESSAGE_CHANNEL_UID_ILLEGAL.second, "error");
                return;
            }
            // Uses that single entry to supply both the target id and its status.
            Map.Entry<String, Integer> onlyEntry = mChannelStatusMap.entrySet().iterator().next();
            channelStatus = onlyEntry.getValue();
            destUserId = onlyEntry.getKey();
        } else {
            // Fails any named peer that has no entry, meaning it is not online.
            if (mChannelStatusMap.size() == 0 || !mChannelStatusMap.containsKey(destUserId)) {
                onSentMessageFailed(ErrorCode.ERROR_MESSAGE_NOT_CONNECTED.first, ErrorCode.ERROR_MESSAGE_NOT_CONNECTED.second, "error");
                return;
            }
            channelStatus = mChannelStatusMap.get(destUserId);
        }

        // 检查channel在线状态
        if (channelStatus != CHANNEL_STATUS_ONLINE) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_NOT_CONNECTED.first, ErrorCode.ERROR_MESSAGE_NOT_CONNECTED.second, "error");
            return;
        }
        // A missing DataChannel ends the send with no error callback and no ack timer.
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return;

        // Stays 0 if the message is neither subclass, though the send branches below then do
        // nothing.
        int sendType = 0;
        // From here on, userId holds the destination peer, not the local user.
        String userId = destUserId;
        if (message instanceof VeMessage) {
            sendType = ackReceived ? MessagePacket.TYPE_MSG : MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK;
        } else if (message instanceof VeBinaryMessage) {
            sendType = ackReceived ? MessagePacket.TYPE_MSG_BINARY_MSG : MessagePacket.TYPE_MSG_BINARY_MSG_DO_NOT_NEED_ACK;
        }
        // The message is cached and its timer posted before the send, so an ack that comes back
        // promptly already finds the entry and the pending timer to cancel.
        if (ackReceived) {
            // 缓存这条要发送的消息
            Message msg = Message.obtain();
            msg.what = HANDLER_WAIT_FOR_ACK_MSG;
            msg.obj = message.mid;
            mMessages.put(message.mid, message);
            // If no ack cancels this message within sendTimeout, handleMessage reports
            // onSentResult(false, mid).
            mHandler.sendMessageDelayed(msg, sendTimeout);
            // Only ack-requested sends count toward SendTotal, attributed to the destination peer.
            ChannelStatistics channelStatistics = mChannelStatistics.get(userId);
            if (channelStatistics == null) channelStatistics = new ChannelStatistics(0, 0);
            channelStatistics.SendTotal += 1;
            mChannelStatistics.put(userId, channelStatistics);
        }
        // Text and binary go out through separate DataChannel calls. The empty string is the
        // ack-id field, unused for data packets.
        if (message instanceof VeMessage) {
            dataChannel.sendMsgBusinessMsgChannel(userId, sendType, "", (VeMessage) message);
        } else if (message instanceof VeBinaryMessage) {
            dataChannel.sendMsgBusinessMsgChannelBinary(userId, sendType, "", (VeBinaryMessage) message);
        }
    }

    /**
     * Acknowledges a received binary message by putting its mid in the ack-id field with no
     * payload.
     */
    private void sendUserBinaryMessageAck(String mid, String destUserId) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return;

        dataChannel.sendMsgBusinessMsgChannelBinary(destUserId, MessagePacket.TYPE_MSG_BINARY_MSG_ACK, mid, null);
    }

    /**
     * Is the single error path for send validation and parse failures. It notifies the receiver,
     * if set, and reports the error to monitoring at the given level.
     */
    private void onSentMessageFailed(int errCode, String errMsg, String level) {
        if (mMessageReceiver != null) {
            mMessageReceiver.onError(errCode, errMsg);
        }
        SDKContext.getMonitorService().reportError("event_onError", errCode, errMsg, 0, "", level);
    }

    /**
     * Replies to a peer's sniffer with an empty sniffer packet. That packet carries no message, so
     * the peer's handler will not see a new sniffer id from it.
     */
    private void sendSniffer(String userId) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) return;

        dataChannel.sendMsgBusinessMsgChannel(userId, MessagePacket.TYPE_MSG_SNIFFER, "", null);
    }

    /**
     * Acknowledges a text message by echoing its mid as the ack id to the sender.
     */
    private void sendUserMessageAck(String ack, String destUserId) {
        AcLog.d(TAG, "sendUserMessageAck " + " mid " + ack + "destUserId" + destUserId);
        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return;
        }

        dataChannel.sendMsgBusinessMsgChannel(destUserId, MessagePacket.TYPE_ACK, ack, null);
    }

    /**
     * Acknowledges a channel status packet by echoing its mid to the sender.
     */
    private void sendChannelStatusMessageAck(String ack, String destUserId) {
        AcLog.d(TAG, "sendUserMessageAck" + " mid " + " " + ack);
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return;
        }

        dataChannel.sendMsgBusinessMsgChannel(destUserId, MessagePacket.TYPE_MSG_CHANNEL_STATUS_ACK, ack, null);
    }

    /**
     * Acknowledges a heartbeat to destUserId. talkId appears only in the log line.
     */
    private void sendHeartbeatAck(String talkId, String ack, String destUserId) {
        AcLog.d(TAG, "sendUserMessageAck" + " userId " + talkId + " mid " + ack);
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return;
        }

        dataChannel.sendMsgBusinessMsgChannel(destUserId, MessagePacket.TYPE_MSG_CHANNEL_HEARTBEAT_ACK, ack, null);
    }

    /**
     * Is the JSON entry point: it parses the string into a MessagePacket and runs the same
     * dispatcher as the subscribed protocol messages.
     */
    public void handleReceivedMessage(String msg) {
        AcLog.d(TAG, "+++handleReceivedMessage data " + msg);
        handleMessageInfo(convertMsgInfo(msg));
    }

    /**
     * Dispatches one packet by type. Acks are sent before the payload is delivered, and status
     * transitions are compared against the status read once at entry.
     */
    private void handleMessageInfo(MessagePacket<? extends VeMetaMessage> messageInfo) {
        AcLog.d(TAG, "+++handleReceivedMessage convertMsgInfo " + messageInfo);

        // Takes the version only while it is still uninitialized, so later packets cannot change
        // it. A non-numeric version string makes Integer.parseInt throw NumberFormatException out
        // of this method.
        if(mClientVersion == MessagePacket.CLIENT_VERSION_NOT_INITIALIZED && messageInfo != null && !TextUtils.isEmpty(messageInfo.getVersion())){
            mClientVersion = Integer.parseInt(messageInfo.getVersion());
        }

        String talkId;
        // A null packet comes from a converter that is missing or failing, and it is reported as a
        // parse error.
        if (messageInfo == null) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_MSG.first, ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_MSG.second, "error");
        } else {
            // The sender's user id keys every map here, and all replies go back to it.
            talkId = messageInfo.user_id;
            // An absent key counts as offline.
            int currChannelStatus = CHANNEL_STATUS_OFFLINE;
            if (mChannelStatusMap.get(talkId) != null) {
                currChannelStatus = mChannelStatusMap.get(talkId);
            }
            // An ack-requested text message is acked to the sender before it is handed to the
            // receiver.
            if (messageInfo.getType() == MessagePacket.TYPE_MSG) {
                VeMessage m = (VeMessage) messageInfo.getMessage();
                // 发送ack
                sendUserMessageAck(m.mid, talkId);
                if (mMessageReceiver != null) {
                    IChannelMessage channelMessage  = ChannelMessage.create(m.mid, m.time, messageInfo.user_id, messageInfo.dest_user_id, m.text);
                    mMessageReceiver.onReceiveMessage(channelMessage);
                }
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK) {
                VeMessage m = (VeMessage) messageInfo.getMessage();
                if (mMessageReceiver != null) {
                    IChannelMessage channelMessage  = ChannelMessage.create(m.mid, m.time, messageInfo.user_id, messageInfo.dest_user_id, m.text);
                    mMessageReceiver.onReceiveMessage(channelMessage);
                }
            } else if (messageInfo.getType() == MessagePacket.TYPE_ACK) {
                // RecvAck is counted for every incoming ack, including duplicates and acks for
                // mids no longer cached.
                ChannelStatistics channelStatistics = mChannelStatistics.get(talkId);
                if (channelStatistics == null) channelStatistics = new ChannelStatistics(0, 0);
                channelStatistics.RecvAck += 1;
                mChannelStatistics.put(talkId, channelStatistics);
                //  收到消息ack，取消超时机制
                VeMessage m = (VeMessage) mMessages.remove(messageInfo.getAck_id());
                AcLog.d(TAG, "+++ackid:" + messageInfo.getAck_id());
                // When the mid was cached and its timer is still pending, the timer is cancelled
                // and success is reported. When the timer already fired, failure was already
                // reported, so nothing more is sent. A mid not in the cache, such as a second ack
                // for the same mid, still reports success.
                if (m != null) {
                    // This matching works because msg.obj holds the same String instance as m.mid,
                    // and Handler matches message objects by reference.
                    if (mHandler.hasMessages(HANDLER_WAIT_FOR_ACK_MSG, m.mid)) {
                        mHandler.removeMessages(HANDLER_WAIT_FOR_ACK_MSG, m.mid);
                        if (mMessageReceiver != null) {
                            mMessageReceiver.onSentResult(true, messageInfo.getAck_id());
                        }
                    }
                } else {
                    if (mMessageReceiver != null) {
                        mMessageReceiver.onSentResult(true, messageInfo.getAck_id());
                    }
                }

            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_SNIFFER) {  // 嗅探包处理
                // A sniffer is always echoed back. A non-null message carries an id, and ready()
                // fires only when that id differs from the last one seen.
                sendSniffer(talkId);
                final VeMessage snifferMsg = (VeMessage) messageInfo.getMessage();
                if (snifferMsg != null) {
                    AcLog.d(TAG, "sniffer id: " + snifferMsg.text + " ,mLastSnifferId: " + mLastSnifferId);
                    if (!TextUtils.equals(mLastSnifferId, snifferMsg.text)) {
                        mLastSnifferId = snifferMsg.text;
                        if (mMessageReceiver != null) {
                            mMessageReceiver.ready();
                        }
                    }
                }
                // Any sniffer also marks the sender online, firing a callback only on a
                // transition.
                onRemoteOnline(talkId, currChannelStatus);
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_CHANNEL_STATUS) {  // 接收online/offline状态包处理
                // The status packet is acked before its JSON is parsed, so malformed text is still
                // acknowledged.
                final VeMessage m = (VeMessage) messageInfo.getMessage();
                sendChannelStatusMessageAck(m.mid, talkId);
                final JSONObject jsonObjectText;
                try {
                    jsonObjectText = new JSONObject(m.text);
                    // A "state" of 2 (OFFLINE) or 1 (ONLINE) changes status. Any other value is
                    // only logged, and a missing key or bad JSON throws JSONException, which is
                    // logged and leaves status unchanged.
                    if (jsonObjectText.getInt("state") == CHANNEL_STATUS_OFFLINE) {  // offline
                        onRemoteOffline(talkId, currChannelStatus);
                    } else if (jsonObjectText.getInt("state") == CHANNEL_STATUS_ONLINE) {  // online
                        onRemoteOnline(talkId, currChannelStatus);
                    } else {
                        AcLog.e(TAG, "unkown veMessage: " + m);
                    }
                } catch (JSONException e) {
                    AcLog.e(TAG, e.getMessage());
                }
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_CHANNEL_HEARTBEAT) {  // 心跳包
                // Heartbeats are ignored entirely, including their ack, while mClientVersion is
                // below CLIENT_VERSION_HEARTBEAT.
                if(this.mClientVersion < MessagePacket.CLIENT_VERSION_HEARTBEAT){
                    return;
                }
                final VeMessage m = (VeMessage) messageInfo.getMessage();
                // A heartbeat is acked, marks the sender online, resets its missed-sweep counter
                // and starts the sweep timer if it is idle.
                sendHeartbeatAck(getCloudConfig().getUserId(), m.mid, talkId);
                onRemoteOnline(talkId, currChannelStatus);
                onRecvHeartbeat(talkId);
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_BINARY_MSG) {
                // An ack-requested binary message is acked through the binary ack packet before
                // delivery.
                final VeBinaryMessage m = (VeBinaryMessage) messageInfo.getMessage();
                // 发送ack
                sendUserBinaryMessageAck(m.mid, talkId);
                if (mMessageReceiver != null) {
                    ChannelBinaryMessage cm = ChannelBinaryMessage.create(m.mid, m.time, messageInfo.user_id, messageInfo.dest_user_id, m.text);
                    mMessageReceiver.onReceiveBinaryMessage(cm);
                }
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_BINARY_MSG_DO_NOT_NEED_ACK) {
                // A no-ack binary message is only delivered.
                final VeBinaryMessage m = (VeBinaryMessage) messageInfo.getMessage();
                if (mMessageReceiver != null) {
                    ChannelBinaryMessage cm = ChannelBinaryMessage.create(m.mid, m.time, messageInfo.user_id, messageInfo.dest_user_id, m.text);
                    mMessageReceiver.onReceiveBinaryMessage(cm);
                }
            } else if (messageInfo.getType() == MessagePacket.TYPE_MSG_BINARY_MSG_ACK) {
                // Binary acks follow the same counting, cancellation and success rules as text
                // acks.
                ChannelStatistics channelStatistics = mChannelStatistics.get(talkId);
                if (channelStatistics == null) channelStatistics = new ChannelStatistics(0, 0);
                channelStatistics.RecvAck += 1;
                mChannelStatistics.put(talkId, channelStatistics);
                //  收到消息ack，取消超时机制
                VeBinaryMessage m = (VeBinaryMessage) mMessages.remove(messageInfo.getAck_id());
                AcLog.d(TAG, "+++ackid binary:" + messageInfo.getAck_id());
                if (m != null) {
                    if (mHandler.hasMessages(HANDLER_WAIT_FOR_ACK_MSG, m.mid)) {
                        mHandler.removeMessages(HANDLER_WAIT_FOR_ACK_MSG, m.mid);
                        if (mMessageReceiver != null) {
                            mMessageReceiver.onSentResult(true, messageInfo.getAck_id());
                        }
                    }
                } else {
                    if (mMessageReceiver != null) {
                        mMessageReceiver.onSentResult(true, messageInfo.getAck_id());
                    }
                }
            }
        }
    }

    /**
     * Fires the callback and monitoring report only on a transition from not-online, so repeated
     * sniffers, heartbeats or status packets are idempotent.
     */
    private void onRemoteOnline(String talkId, int currChannelStatus) {
        AcLog.d(TAG, "onRemoteOnline： " + talkId + "， currChannelStatus： " + currChannelStatus);
        if (currChannelStatus != CHANNEL_STATUS_ONLINE) {
            mChannelStatusMap.put(talkId, CHANNEL_STATUS_ONLINE);
            if (mMessageReceiver != null) {
                mMessageReceiver.onRemoteOnline(talkId);
            }
            SDKContext.getMonitorService().reportCommon("event_onRemoteOnline",
                    Collections.singletonMap("channel_uid", talkId),
                    Collections.emptyMap(),
                    Collections.singletonMap("event_time", SDKContext.getMonitorService().getPlayElapsedTime()));
        }
    }

    /**
     * Starts the sweep only if none is pending, because each sweep reposts itself. Resetting the
     * counter to 0 gives the peer a full threshold of sweeps before it is timed out.
     */
    private void onRecvHeartbeat(String talkId) {
        if (!mHandler.hasMessages(HANDLER_HEARTBEAT_TIMER)) {
            mHandler.sendEmptyMessageDelayed(HANDLER_HEARTBEAT_TIMER, HEARTBEAT_TIMEOUT);
        }
        mChannelHeartbeatCountMap.put(talkId, 0);
    }

    /**
     * Removes the key instead of storing OFFLINE, which keeps mChannelStatusMap limited to online
     * peers. That is why the implicit-destination send can count entries. The heartbeat counter is
     * kept.
     */
    private void onRemoteOffline(String talkId, int currChannelStatus) {
        AcLog.d(TAG, "onRemoteOffline： " + talkId + "， currChannelStatus： " + currChannelStatus);
        if (currChannelStatus != CHANNEL_STATUS_OFFLINE) {
            mChannelStatusMap.remove(talkId);
            if (mMessageReceiver != null) {
                mMessageReceiver.onRemoteOffline(talkId);
            }
            SDKContext.getMonitorService().reportCommon("event_onRemoteOffline",
                    Collections.singletonMap("channel_uid", talkId),
                    Collections.emptyMap(),
                    Collections.singletonMap("event_time", SystemClock.currentThreadTimeMillis() - SDKContext.getMonitorService().getPlayTime()));
        }
    }

    /**
     * Parses in two passes. The first reads the raw packet to learn its type. Text-bearing types
     * are then reparsed as MessagePacket<VeMessage> so the message field is typed, and a sniffer
     * is reparsed only when it has a message. Acks keep the first-pass result. A reparse failure
     * is reported and the first-pass packet is returned.
     */
    private MessagePacket<VeMessage> convertMsgInfo(String json) {
        IJsonConverter jsonConverter = SDKContext.getJsonConverter();
        MessagePacket<VeMessage>
                messageInfo = jsonConverter != null ? jsonConverter.fromJson(json, MessagePacket.class) : null;
        if (messageInfo == null) return null;

        try {
            if (messageInfo.getType() == MessagePacket.TYPE_MSG || messageInfo.getType() == MessagePacket.TYPE_MSG_DO_NOT_NEED_ACK ||
                    messageInfo.getType() == MessagePacket.TYPE_MSG_CHANNEL_STATUS || messageInfo.getType() == MessagePacket.TYPE_MSG_CHANNEL_HEARTBEAT ||
                    (messageInfo.getType() == MessagePacket.TYPE_MSG_SNIFFER && messageInfo.getMessage() != null)) {
                // Describes the generic type MessagePacket<VeMessage> at runtime so the converter
                // can bind the message field. The owner type is null because MessagePacket is
                // top-level.
                messageInfo = (MessagePacket<VeMessage>) jsonConverter.fromJson(json, new ParameterizedType() {
                    @Override
                    public Type[] getActualTypeArguments() {
                        return new Type[]{VeMessage.class};
                    }

                    @Override
                    public Type getRawType() {
                        return MessagePacket.class;
                    }

                    @Override
                    public Type getOwnerType() {
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            onSentMessageFailed(ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_MSG.first, ErrorCode.ERROR_MESSAGE_FAILED_TO_PARSE_MSG.second, "error");
            AcLog.e(TAG, e.getMessage());
        }
        return messageInfo;
    }

    /**
     * Passing null clears the receiver. Since the status map holds only ONLINE entries, every
     * known peer is replayed to a new receiver.
     */
    @Override
    public void setMessageListener(IMessageChannel.IMessageReceiver l) {
        mMessageReceiver = l;
        // 方法调用晚于远端channel上线回调，这里补发远端在线回调
        if (mMessageReceiver != null) {
            for (String key : mChannelStatusMap.keySet()) {
                if (mChannelStatusMap.get(key) == CHANNEL_STATUS_ONLINE) {
                    mMessageReceiver.onRemoteOnline(key);
                }
            }
        }
    }

    @Override
    public void init(CloudContext cloudContext) {
        super.init(cloudContext);

        mHandler = new Handler(Looper.getMainLooper(), this);
        mMessages = new ConcurrentHashMap<>();
        // 监听protobuf
        final DataChannel dataChannel = getDataChannel();
        // Copies payload and header fields of a text protocol message into a MessagePacket. The
        // lambda's uid argument is unused, and the sender is taken from the message's own user id.
        dataChannel.subscribe(DCCons.ID_MsgBusinessMsgChannel,
                (CgProtocolMsgBusiness.BusinessMsgChannel msgChannel, String uid) -> {
                    MessagePacket messagePacket = new MessagePacket();

                    VeMessage message = new VeMessage();
                    message.text = msgChannel.getPayload().getText();
                    message.mid = msgChannel.getPayload().getMid();
                    message.time = msgChannel.getPayload().getTimeMs();
                    messagePacket.setMessage(message);
                    messagePacket.setType(msgChannel.getType());
                    messagePacket.setUser_id(msgChannel.getUserId());
                    messagePacket.setAck_id(msgChannel.getAckId());
                    messagePacket.setVersion(msgChannel.getVersion());
                    messagePacket.setDest_user_id(msgChannel.getDestUserId());

                    handleMessageInfo(messagePacket);
                });
        // Same as the text subscription, but the payload bytes are copied out of the protobuf
        // ByteString into an array.
        dataChannel.subscribe(DCCons.ID_MsgBusinessBinaryMsgChannel,
                (CgProtocolMsgBusiness.BusinessMsgChannelBinary msgChannel, String uid) -> {
                    MessagePacket messagePacket = new MessagePacket();

                    VeBinaryMessage message = new VeBinaryMessage();
                    message.text = msgChannel.getPayload().getData().toByteArray();
                    message.mid = msgChannel.getPayload().getMid();
                    message.time = msgChannel.getPayload().getTimeMs();
                    messagePacket.setMessage(message);
                    messagePacket.setType(msgChannel.getType());
                    messagePacket.setUser_id(msgChannel.getUserId());
                    messagePacket.setAck_id(msgChannel.getAckId());
                    messagePacket.setVersion(msgChannel.getVersion());
                    messagePacket.setDest_user_id(msgChannel.getDestUserId());

                    handleMessageInfo(messagePacket);
                });
    }

    @Override
    public void release() {
        super.release();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mMessageReceiver = null;

        if (mMessages != null) {
            mMessages.clear();
            mMessages = null;
        }

        mChannelStatusMap.clear();
        mChannelHeartbeatCountMap.clear();
        mChannelStatistics.clear();
        mClientVersion = MessagePacket.CLIENT_VERSION_NOT_INITIALIZED;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The cache entry is left in place. A late ack then removes it, finds no pending timer
            // and reports nothing more.
            case HANDLER_WAIT_FOR_ACK_MSG:
                String mid = (String) msg.obj;
                if (mMessageReceiver != null) {
                    try {
                        AcLog.d(TAG, "+++mid:" + mid);
                        mMessageReceiver.onSentResult(false, mid);
                    } catch (NullPointerException e) {
                        AcLog.e(TAG, e.getMessage());
                    }
                }
                return true;
            case HANDLER_HEARTBEAT_TIMER:
                // Removes any queued sweep before reposting so that exactly one stays pending.
                mHandler.removeMessages(HANDLER_HEARTBEAT_TIMER);
                // Only peers currently in the status map are examined, and of those only ones with
                // a heartbeat counter are advanced.
                Iterator<String> iterator = mChannelStatusMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int currChannelStatus = mChannelStatusMap.get(key);
                    if (mChannelHeartbeatCountMap.containsKey(key)) {
                        int count = mChannelHeartbeatCountMap.get(key);
                        count += 1;
                        // Worked case: a heartbeat sets the counter to 0, and the next sweeps make
                        // it 1, 2, 3, 4. On the fourth sweep 4 > 3 takes the peer offline, roughly
                        // 6 to 8 seconds after its last heartbeat depending on sweep phase.
                        if (count > HEARTBEAT_COUNT_THRESHOLD) {
                            if (currChannelStatus == CHANNEL_STATUS_ONLINE) {
                                onRemoteOffline(key, currChannelStatus);
                            }
                        }
                        // The incremented count is stored even after the peer goes offline. A
                        // later heartbeat resets it to 0.
                        mChannelHeartbeatCountMap.put(key, count);
                    }
                }
                // The whole statistics map is serialized and reported on every 2 s sweep.
                String json = SDKContext.getJsonConverter().toJson(mChannelStatistics);
                AcLog.v(TAG, "mChannelStatistics: " + json);
                SDKContext.getMonitorService().reportCommon("event_messageChannelStatistics", Collections.singletonMap("channel_statistics", json), Collections.emptyMap(),
                        Collections.singletonMap("event_time", SDKContext.getMonitorService().getPlayElapsedTime()));
                // Reposts the sweep, which keeps it running until release.
                mHandler.sendEmptyMessageDelayed(HANDLER_HEARTBEAT_TIMER, HEARTBEAT_TIMEOUT);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public String sendFileTransMessage(String jsonArg) {
        final DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return "0";
        }
        dataChannel.sendFileChannelMessage(jsonArg);
        return "0";
    }

    /**
     * Text messages always pass. A binary message passes only once the version learned in
     * handleMessageInfo is at least CLIENT_VERSION_BINARY_MSG.
     */
    private boolean checkBinaryMessageSupport(VeMetaMessage message){
        if(message instanceof VeBinaryMessage){
            if(mClientVersion >= MessagePacket.CLIENT_VERSION_BINARY_MSG){
                return true;
            }
            return false;
        }
        return true;
    }

    // 缓存每个Channel的发送成功与回应
    public class ChannelStatistics {
        /**
         * Example: three ack-requested sends to a peer and two acks from it give SendTotal 3 and
         * RecvAck 2. A duplicate ack would also raise RecvAck.
         */
        private long SendTotal;
        private long RecvAck;

        /**
         * Both counters start at 0 when a peer is first seen.
         */
        public ChannelStatistics(long sendTotal, long recvAck) {
            SendTotal = sendTotal;
            RecvAck = recvAck;
        }

        @Override
        public String toString() {
            return getJsonConverter().toJson(this);
        }
    }
}
