/*
 * Connects the client with a cloud pod over one message channel, in one of two wire formats chosen
 * once at construction. Protobuf packets are used when the service type is 1 and the debug config
 * does not turn "use_pb" off; JSON envelopes are used otherwise. Outgoing calls build a message
 * and end either in sendPbMessage, which frames the bytes and hands them to the core engine, or in
 * a JSON helper, which wraps the data in a numbered DataPacket. Incoming JSON is routed by its
 * "command" number to services in the ServiceContainer. Incoming binary packets have their header
 * checked and their payload passed to PbHelper, whose registered parsers and subscribers turn it
 * into events. Shared state is the interception flag with its exemption set, the per-sensor caches
 * used to drop repeated samples, and the per-gamepad button masks; clear() releases the helper,
 * the DataBus subscription and the masks.
 */
package com.volcengine.cloudcore.engine.coreengine;

import static cg.protocol.CgProtocolMsg.MsgType.MsgAVOutput;
import static cg.protocol.CgProtocolMsg.MsgType.MsgBusiness;
import static cg.protocol.CgProtocolMsg.MsgType.MsgDevice;
import static cg.protocol.CgProtocolMsg.MsgType.MsgIME;
import static cg.protocol.CgProtocolMsg.MsgType.MsgInput;
import static cg.protocol.CgProtocolMsg.MsgType.MsgRaw;
import static cg.protocol.CgProtocolMsg.MsgType.MsgSensors;
import static com.volcengine.cloudcore.common.pb.Protocol.CG_HEADER_PROTOCOL_LEN;
import static com.volcengine.cloudcore.common.pb.Protocol.generatePacket;

import android.content.ClipData;
import android.content.Context;
import android.hardware.Sensor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevel;
import cg.protocol.CgProtocolMsgAv.AVVideoFormatLevelResp;
import cg.protocol.CgProtocolMsgAv.MsgAVOutputType;
import cg.protocol.CgProtocolMsgBusiness.Action;
import cg.protocol.CgProtocolMsgBusiness.BackgroundAppAction;
import cg.protocol.CgProtocolMsgBusiness.BusinessAppCrossDisplays;
import cg.protocol.CgProtocolMsgBusiness.BusinessAppFrameworkPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessAppManager;
import cg.protocol.CgProtocolMsgBusiness.BusinessAudioZone;
import cg.protocol.CgProtocolMsgBusiness.BusinessAutoRecycleTimeClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessAutoRecycleTimePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessBackgroundAppClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessBackgroundAppPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessClipboard;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlChange;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlChangeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlNotify;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlPlayerUpdate;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlRoleType;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlStart;
import cg.protocol.CgProtocolMsgBusiness.BusinessDelayTestClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessDisplayPolicyClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessDisplayPolicyPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessForwardState;
import cg.protocol.CgProtocolMsgBusiness.BusinessFileChannelClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessFileChannelPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessFocusWindowClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessFocusWindowPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessKeepAliveTimeClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessLocationClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessLocationPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannelBinary;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgCountDown;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgResetCountDownClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessMsgResetCountDownPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessOrientationClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessOrientationPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStatus;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStreamChange;
import cg.protocol.CgProtocolMsgBusiness.BusinessPodStreamChangeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenRecordClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenRecordPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenshotClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessScreenshotPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionCloseClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionClosePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionMode;
import cg.protocol.CgProtocolMsgBusiness.BusinessSessionModeResp;
import cg.protocol.CgProtocolMsgBusiness.BusinessShield;
import cg.protocol.CgProtocolMsgBusiness.BusinessStartUpClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessStreamControlClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserProfileClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserProfilePod;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserStatusClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessUserStatusPod;
import cg.protocol.CgProtocolMsgBusiness.BusinessVibrator;
import cg.protocol.CgProtocolMsgBusiness.DisplayContent;
import cg.protocol.CgProtocolMsgBusiness.MsgBusinessType;
import cg.protocol.CgProtocolMsgBusiness.Status;
import cg.protocol.CgProtocolMsgCommon;
import cg.protocol.CgProtocolMsgCommon.Device;
import cg.protocol.CgProtocolMsgCommon.DeviceControl;
import cg.protocol.CgProtocolMsgCommon.DeviceState;
import cg.protocol.CgProtocolMsgCommon.DeviceType;
import cg.protocol.CgProtocolMsgCommon.MsgDeviceType;
import cg.protocol.CgProtocolMsgCommon.MsgRawType;
import cg.protocol.CgProtocolMsgCommon.RawBinary;
import cg.protocol.CgProtocolMsgCommon.RawString;
import cg.protocol.CgProtocolMsgIme.IMEControl;
import cg.protocol.CgProtocolMsgIme.IMEData;
import cg.protocol.CgProtocolMsgIme.MsgIMEType;
import cg.protocol.CgProtocolMsgIo.GCKeyType;
import cg.protocol.CgProtocolMsgIo.InputCursorPos;
import cg.protocol.CgProtocolMsgIo.InputGCGamepad;
import cg.protocol.CgProtocolMsgIo.InputKeyARM;
import cg.protocol.CgProtocolMsgIo.InputKeyboard;
import cg.protocol.CgProtocolMsgIo.InputMouseKey;
import cg.protocol.CgProtocolMsgIo.InputMouseMoveV2;
import cg.protocol.CgProtocolMsgIo.InputMouseWheel;
import cg.protocol.CgProtocolMsgIo.InputTouch;
import cg.protocol.CgProtocolMsgIo.InputTouchARM;
import cg.protocol.CgProtocolMsgIo.InputTouchARMArray;
import cg.protocol.CgProtocolMsgIo.InputTouchArray;
import cg.protocol.CgProtocolMsgIo.MsgInputType;
import cg.protocol.CgProtocolMsgIo.OutputCursorImage;
import cg.protocol.CgProtocolMsgIo.OutputCursorVisibility;
import cg.protocol.CgProtocolMsgIo.OutputGCVibration;
import cg.protocol.CgProtocolMsgIo.OutputImeState;
import cg.protocol.CgProtocolMsgIo.TouchType;
import cg.protocol.CgProtocolMsgSensor.MsgSensorType;
import cg.protocol.CgProtocolMsgSensor.SensorData;
import cg.protocol.CgProtocolMsgSensor.SensorDataAcceleration;
import cg.protocol.CgProtocolMsgSensor.SensorDataAttitude;
import cg.protocol.CgProtocolMsgSensor.SensorDataGravity;
import cg.protocol.CgProtocolMsgSensor.SensorDataGyro;
import cg.protocol.CgProtocolMsgSensor.SensorDataLight;
import cg.protocol.CgProtocolMsgSensor.SensorDataLocation;
import cg.protocol.CgProtocolMsgSensor.SensorDataMagnetic;
import cg.protocol.CgProtocolMsgSensor.SensorDataProximity;
import cg.protocol.CgProtocolMsgSensor.SensorType;

import com.google.protobuf.BoolValue;
import com.google.protobuf.ByteString;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.MessageLite;
import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.bean.EditTextCoverMessage;
import com.volcengine.cloudcore.common.bean.event.BriefSimulationEvent;
import com.volcengine.cloudcore.common.bean.message.DataPacket;
import com.volcengine.cloudcore.common.bean.message.DataPacketWithExtra;
import com.volcengine.cloudcore.common.bean.message.model.event.AppStatusEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.AutoRecycleTimeEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefKeyEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefMotionEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.BriefSensorEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.DelayDetectEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.GetUserProfilePathEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.KeepAliveTimeEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.KeyBoardEnableEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.PodControlEvent;
import com.volcengine.cloudcore.common.bean.message.model.event.UserProfilePtahEvent;
import com.volcengine.cloudcore.common.bean.model.model.ModelPool;
import com.volcengine.cloudcore.common.databus.DataBus;
import com.volcengine.cloudcore.common.pb.NumberBytes;
import com.volcengine.cloudcore.common.pb.Protocol;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.engine.coreengine.datachannel.PbHelper;
import com.volcengine.cloudcore.service.ServiceContainer;
import com.volcengine.cloudcore.service.clarity.ClarityServiceImpl;
import com.volcengine.cloudcore.service.clipBoard.ClipBoardServiceImpl;
import com.volcengine.cloudcore.service.datachannel.CommonDataChannelImpl;
import com.volcengine.cloudcore.service.filechannel.libfilechannelv2.FileChannelExtImpl;
import com.volcengine.cloudcore.service.filechannel.libfilechannelv2.TaskChannel;
import com.volcengine.cloudcore.service.ground.AppSwitchServiceImpl;
import com.volcengine.cloudcore.service.ground.GameSwitchServiceImpl;
import com.volcengine.cloudcore.service.ime.TextInputServiceImpl;
import com.volcengine.cloudcore.service.location.LocationBean;
import com.volcengine.cloudcore.service.location.LocationServiceImpl;
import com.volcengine.cloudcore.service.location.SatelliteBean;
import com.volcengine.cloudcore.service.media.AudioServiceImpl;
import com.volcengine.cloudcore.service.media.CameraServiceImpl;
import com.volcengine.cloudcore.service.msgchannel.ChannelMessage;
import com.volcengine.cloudcore.service.msgchannel.ChannelMessageChannelImpl;
import com.volcengine.cloudcore.service.msgchannel.MessagePacket;
import com.volcengine.cloudcore.service.msgchannel.VeBinaryMessage;
import com.volcengine.cloudcore.service.msgchannel.VeMessage;
import com.volcengine.cloudcore.service.multiuser.UserServiceImpl;
import com.volcengine.cloudcore.service.os.VibrateServiceImpl;
import com.volcengine.cloudcore.service.pod.PodControlServiceImpl;
import com.volcengine.cloudcore.service.sensor.SensorDataHandler;
import com.volcengine.cloudcore.service.sensor.SensorServiceImpl;
import com.volcengine.cloudcore.service.view.KeyEventServiceImpl;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.IJsonConverter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataChannel {

    public static final String TAG = "DataChannel";
    /**
     * Every send goes through this engine. sendPbMessage asks isPrepared() before sending binary.
     * The JSON helpers call sendMessage without that check.
     */
    private final ICoreEngine mCoreEngine;
    private final ServiceContainer mServiceContainer;
    /**
     * True only when the pod type string equals "pc". This picks the touch encoding, the first
     * argument of generatePacket and the branch of sendFileChannelMessage.
     */
    private final boolean mIsPc;
    /**
     * Source of the service type and the debug config read in the constructor, and of the user id
     * stamped on message-channel packets. Command 29 also reads the service type to choose between
     * the game and app switch services.
     */
    private final CloudConfig mConfig;
    /**
     * Used only by the JSON branch of sendGamePad, which echoes the key to it before sending the
     * event.
     */
    private final KeyEventServiceImpl mKeyEventService;
    /**
     * Built once in the constructor with every inbound parser registered. handlePBEvent feeds it
     * payloads, and subscribe() attaches listeners to it.
     */
    private final PbHelper mPbHelper;
    /**
     * Obtained from the DataBus with this instance as the subscriber. It is released in clear().
     */
    private final DataBus.SubscriberHelper mSubscriberHelper;
    /**
     * Fixed for the lifetime of the instance. Nearly every public send method branches on it.
     * Methods with no JSON branch send nothing when it is false, and a few methods send protobuf
     * whatever its value.
     */
    private final boolean mUsePb;
    /**
     * The pod id given to the constructor. Methods without a pod id parameter, and the
     * message-channel senders, address this id.
     */
    private final String defaultPodUserId;

    /**
     * Parses the text as a JSON object and dispatches on its integer "command" to one or more
     * services. Commands with no case are dropped without a log. A malformed string, a missing
     * "command" or a missing "data" for command 21 raises JSONException, which is only logged as a
     * warning.
     */
    public void handleJsonEvent(String podId, String json) {
        AcLog.v(TAG, "receivedEvent " + podId + ", " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            int command = jsonObject.getInt("command");
            // Cases are not in numeric order. Several commands share a handler; for example, 0, 1,
            // 2, 40, 43 and 54 all reach the text input service, and 9, 10 and 28 all reach the
            // location event handler.
            switch (command) {
                case 0:
                case 1:
                case 2:
                    mServiceContainer.requireService(TextInputServiceImpl.class).handleTextInputEvent(podId, jsonObject);
                    break;
                // Command 3 is seen by both the text input service and the rotation handler, in
                // that order. The same JSON object is passed to both.
                case 3: {
                    mServiceContainer.requireService(TextInputServiceImpl.class).handleTextInputEvent(podId, jsonObject);
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleRotationEvent(podId, jsonObject);
                    break;
                }
                case 6:
                case 7:
                    mServiceContainer.requireService(VibrateServiceImpl.class).handleVibrateEvent(jsonObject);
                    break;
                case 8:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handlePodExit(jsonObject);
                    break;
                case 9:
                case 10:
                    mServiceContainer.requireService(LocationServiceImpl.class).handleLocationEvent(jsonObject);
                    break;
                case 12:
                    mServiceContainer.requireService(AudioServiceImpl.class).handleSwitchMic(jsonObject);
                    break;
                case 16:
                    mServiceContainer.requireService(ClipBoardServiceImpl.class).handleMessage(jsonObject);
                    break;
                case 20:
                    mServiceContainer.requireService(ClarityServiceImpl.class).handleClarity(podId, jsonObject);
                    break;
                case 39:
                    mServiceContainer.requireService(FileChannelExtImpl.class).handleEvent(podId, jsonObject);
                    break;
                case 40:
                case 43: {
                    mServiceContainer.requireService(TextInputServiceImpl.class).handleTextInputEvent(podId, jsonObject);
                    break;
                }
                case 53:
                    mServiceContainer.requireService(UserServiceImpl.class).handleUserControl(podId, jsonObject);
                    break;
                case 55:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleSyncPodRoomState(podId, jsonObject);
                    break;
                // One sync message carries state for both sensors and the location service, so
                // both services read it.
                case 56: {
                    mServiceContainer.requireService(SensorServiceImpl.class).handleSensorEnableState(podId, jsonObject);
                    mServiceContainer.requireService(LocationServiceImpl.class).handleLocationServiceEnableState(podId, jsonObject);
                    break;
                }
                // Audio and camera injection state arrive in the same command, so the same object
                // goes to both services.
                case 57: {
                    mServiceContainer.requireService(AudioServiceImpl.class).handleAudioInjection(podId, jsonObject);
                    mServiceContainer.requireService(CameraServiceImpl.class).handleCameraInjection(podId, jsonObject);
                    break;
                }
                case 512:
                    mServiceContainer.requireService(CommonDataChannelImpl.class).handleMessage(jsonObject);
                    break;
                // Unlike the other cases, only the "data" string is passed on, not the whole
                // object. Command 21 is also the event number that sendMsgBusinessMsgChannel uses
                // for outgoing JSON.
                case 21:
                    mServiceContainer.requireService(ChannelMessageChannelImpl.class).handleReceivedMessage(jsonObject.getString("data"));
                    break;
                case 22:
                    mServiceContainer.requireService(CameraServiceImpl.class).handMessage(jsonObject);
                    break;
                case 24:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleAutoRecycleTime(jsonObject);
                    break;
                case 23:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleUserStatusEvent(jsonObject);
                    break;
                case 25:
                case 26:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleUserProfileEvent(jsonObject);
                    break;
                case 28:
                    mServiceContainer.requireService(LocationServiceImpl.class).handleLocationEvent(jsonObject);
                    break;
                // With service type 1 the game switch service takes the message; in every other
                // case, and when mConfig is null, the app switch service takes it with the pod id.
                case 29:
                    if (mConfig != null && mConfig.getServiceType() == 1) {
                        mServiceContainer.requireService(GameSwitchServiceImpl.class).handMessage(jsonObject);
                    } else {
                        mServiceContainer.requireService(AppSwitchServiceImpl.class).handMessage(podId, jsonObject);
                    }
                    break;
                case 30:
                    mServiceContainer.requireService(AppSwitchServiceImpl.class).handMessage(podId, jsonObject);
                    break;
                case 31:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleScreenShot(podId, jsonObject);
                    break;
                case 32:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleAccompanyingProgramWarnCode(jsonObject);
                    break;
                // Screen state, the audio focus app and the audio zone are read from the same
                // message, in this order.
                case 33: {
                    mServiceContainer.requireService(ViewServiceImpl.class).handleScreenState(podId, jsonObject);
                    mServiceContainer.requireService(AudioServiceImpl.class).handleAudioFocusApp(podId, jsonObject);
                    mServiceContainer.requireService(AudioServiceImpl.class).handleAudioZone(podId, jsonObject);
                    break;
                }
                case 34:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleFocusedWindow(podId, jsonObject);
                    break;
                case 35:
                    mServiceContainer.requireService(ViewServiceImpl.class).handleAppDisplayId(jsonObject);
                    break;
                case 36:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleFocusedWindowApp(podId, jsonObject);
                    break;
                case 37:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleShakeResponse(podId, jsonObject);
                    break;
                case 38:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleScreenRecordStatus(podId, jsonObject);
                    break;
                case 41:
                    mServiceContainer.requireService(AudioServiceImpl.class).handleStreamAudioZoneRelationship(podId, jsonObject);
                    break;
                case 42:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleDisplayPolicy(podId, jsonObject);
                    break;
                case 44:
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleFullScreenState(podId, jsonObject);
                    break;
                case 45:
                    mServiceContainer.requireService(ViewServiceImpl.class).handleScreenAttrs(podId, jsonObject);
                    break;
                case 54:
                    //键盘事件
                    mServiceContainer.requireService(TextInputServiceImpl.class).handleTextInputEvent(podId, jsonObject);
                    break;
                case 58:
                    //闲置相关
                    mServiceContainer.requireService(PodControlServiceImpl.class).handleIdleTime(jsonObject);
                    break;
            }
        } catch (JSONException e) {
            AcLog.w(TAG, "handleJsonEvent: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the fixed header from the packet, using CG_HEADER_PROTOCOL_LEN as cumulative end
     * offsets. Each field ends where the next begins: magic, protocol version, timestamp, main
     * type, sub type, payload length. All fields are big-endian. Only the magic gates processing.
     * Version, timestamp and length are only logged.
     */
    public void handlePBEvent(String podId, byte[] packet) {
        // Arrays.copyOfRange pads with zeros when the packet is shorter than the requested range.
        // A very short packet therefore yields a padded value that fails the comparison below
        // instead of throwing.
        long magic = NumberBytes.bytes2LongBigEndian(Arrays.copyOfRange(packet, 0, CG_HEADER_PROTOCOL_LEN[0]));
        AcLog.d(TAG, String.format("parsePacket magic  %x", magic));
        // Packets whose leading field does not match this constant are dropped with a debug log,
        // and nothing reaches PbHelper.
        if (magic != 1839723772624569607L) {
            AcLog.d(TAG, String.format("parsePacket fail magic  %x", magic));
            return;
        }
        // Each field is copied out as its own slice and decoded separately. Changing the header
        // layout means changing the offsets table, not these calls.
        short protocolVer = NumberBytes.bytes2ShortBigEndian(
                Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[0], CG_HEADER_PROTOCOL_LEN[1]));
        long ts = NumberBytes.bytes2LongBigEndian(
                Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[1], CG_HEADER_PROTOCOL_LEN[2]));
        short mainType = NumberBytes.bytes2ShortBigEndian(
                Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[2], CG_HEADER_PROTOCOL_LEN[3]));

        short subType = NumberBytes.bytes2ShortBigEndian(
                Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[3], CG_HEADER_PROTOCOL_LEN[4]));

        // The declared length is logged but not used to bound the payload.
        int payloadLen = NumberBytes.bytes2IntBigEndian(
                Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[4], CG_HEADER_PROTOCOL_LEN[5]));
        // The payload is everything after the header up to the end of the array. Trailing bytes
        // beyond the declared length are kept.
        byte[] payload = Arrays.copyOfRange(packet, CG_HEADER_PROTOCOL_LEN[5], packet.length);
        AcLog.d(TAG, "parsePacket ver" + protocolVer + ",ts" + ts + ",type" + mainType + ",subtype" + subType + "len" + payloadLen);
        // Main and sub type together select the parser registered in createPbHelper and the
        // listeners added through subscribe().
        mPbHelper.convert(podId, mainType, subType, payload);
    }


    /**
     * Fixes the wire format, the platform flag and the default pod id before building the PbHelper
     * and taking a DataBus subscriber. Both come last, so everything they might read is already
     * assigned.
     */
    public DataChannel(ICoreEngine coreEngine, String podId, String podType, CloudConfig cloudConfig, ServiceContainer serviceContainer, DataBus dataBus) {
        AcLog.d(TAG, "init PodType " + podType);
        mCoreEngine = coreEngine;
        mKeyEventService = serviceContainer.requireService(KeyEventServiceImpl.class);
        mServiceContainer = serviceContainer;
        // For example, service type 1 with no "use_pb" key gives protobuf, because optBoolean
        // defaults to true. Service type 1 with "use_pb": false, or any other service type, gives
        // JSON.
        mUsePb = cloudConfig.getServiceType() == 1 && cloudConfig.getDebugConfig().optBoolean("use_pb", true);
        defaultPodUserId = podId;
        mConfig = cloudConfig;
        // TextUtils.equals handles null, so a null pod type gives false.
        mIsPc = TextUtils.equals(podType, "pc");
        // Control change and control notify are added to the exemption set only in protobuf mode.
        // These are the only messages that still pass sendPbMessage while interception is on,
        // which lets role handover proceed during interception.
        if (mUsePb) {
            mSpecialEventSet.add(Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessControlChange.getNumber()));
            mSpecialEventSet.add(Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessControlNotify.getNumber()));
        }
        // Called from the constructor, so the parser table exists before any packet can be handed
        // to handlePBEvent.
        mPbHelper = createPbHelper();
        mSubscriberHelper = dataBus.getSubscriberHelper(this);
    }

    /**
     * Declared after the constructor, but Java runs field initializers before the constructor
     * body. The set is therefore non-null when the constructor adds to it.
     */
    private final Set<Pair<Integer, Integer>> mSpecialEventSet = new HashSet<>();
    /**
     * Read by sendPbMessage on every protobuf send. While true, every protobuf message outside
     * mSpecialEventSet returns -2 unsent. JSON sends ignore it.
     */
    @SuppressWarnings("CanBeFinal")
    private boolean isIntercept;

    /**
     * Toggles interception for later protobuf sends. It has no effect on messages already handed
     * to the engine.
     */
    public synchronized void setInterceptMessage(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    /**
     * Protobuf on a PC pod sends the events as an InputTouch array on a 2000 by 2000 grid. On
     * other pods it sends raw ARM touches carrying the check id. JSON sends event 0 with the check
     * id in extra_data instead of inside the event list.
     */
    public void sendTouch(String podId, List<BriefMotionEvent> eventList, int id) {
        AcLog.d(TAG, "eventList" + eventList + mUsePb);
        if (mUsePb) {
            if (mIsPc) {
                sendPbMessage(podId, MsgInput.getNumber(), MsgInputType.MsgInputTouch.getNumber(), convertTouchEventPcPb(eventList));
            } else {
                sendPbMessage(podId, MsgInput.getNumber(), MsgInputType.MsgInputTouchARM.getNumber(), convertTouchEventARMPb(eventList, id));
            }
        } else {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("check_id", id);
            sendJsonMessageWithExtra(podId, 0, eventList, extraData, 0);
        }
    }

    /**
     * The protobuf message carries only the clarity level, so action is not sent. JSON event 20
     * always carries action and adds clarity only when action is 0.
     */
    public void sendClarity(String podId, int clarity, int action) {
        if (mUsePb) {
            sendPbMessage(podId, MsgAVOutput.getNumber(), MsgAVOutputType.MsgAVOutputVideoFormatLevel.getNumber(), generateClarity(clarity));
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("action", action);
                if (action == 0) {
                    data.put("clarity", clarity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 20, data.toString());
        }
    }

    /**
     * Protobuf marks the text as direct input through a BoolValue flag. JSON sends event 33 with
     * the text wrapped in an EditTextCoverMessage.
     */
    public void sendEditTextInput(String podId, String str) {
        if (mUsePb) {
            IMEData.Builder builder = IMEData.newBuilder();
            builder.setDirectInput(BoolValue.newBuilder().setValue(true).build()).setCharSequence(str);
            sendPbMessage(podId, MsgIME.getNumber(), MsgIMEType.MsgIMEData.getNumber(), builder.build());
        } else {
            sendJsonMessage(podId, 33, new EditTextCoverMessage(str));
        }

    }



    /**
     * Protobuf only; in JSON mode nothing is sent. The state flag is both stored in the Device
     * message and used to pick the sub type: true gives plugin, false gives unplug.
     */
    public void sendDevicePlug(DeviceType deviceType, String podId, String name, int pid, int index, boolean state) {
        if (mUsePb) {
            Device.Builder builder = Device.newBuilder()
                    .setIndex(index)
                    .setName(name)
                    .setType(deviceType).setPid(pid).setState(state);
            MsgDeviceType msgDeviceType = state ? MsgDeviceType.MsgDevicePlugin : MsgDeviceType.MsgDeviceUnplug;
            sendPbMessage(podId, MsgDevice.getNumber(), msgDeviceType.getNumber(), builder.build());
        }

    }


    /**
     * Protobuf folds the key into the pad's running button mask through convertGamePadEventPb.
     * JSON sends event 10 with the raw event. A key other than -1 is first passed to the key event
     * service.
     */
    public void sendGamePad(String podId, int id, BriefSimulationEvent event) {
        if (mUsePb) {
            sendPbMessage(podId, MsgInput.getNumber(), MsgInputType.MsgInputGCGamePad.getNumber(),
                    convertGamePadEventPb(id, event.key, event.action, event.left_x, event.left_y, event.right_x, event.right_y, event.left_t, event.right_t));
        } else {
            if (event.key != -1) {
                mKeyEventService.sendKeyEvent(event.key);
            }
            sendJsonMessage(podId, 10, event);
        }
    }

    /**
     * Protobuf only. The sub type is in mSpecialEventSet, so this send still goes out while
     * interception is on. role must be a defined BusinessControlRoleType number, because forNumber
     * gives null for others.
     */
    public void sendChangeRoleEvent(String podId, String uid, int role) {
        AcLog.d(TAG, "sendChangeRoleEvent ：podUid " + podId + ",changeUid ：" + uid + ", role :" + role);
        if (mUsePb) {
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessControlChange.getNumber(),
                    generateChangeRole(uid, role));
        }
    }

    /**
     * Protobuf copies md5 and name always, and expires and folder only when non-empty. The whole
     * message goes under the file channel sub type. JSON serializes the event object as event 39.
     */
    public void sendFileChannelEvent(String podId, TaskChannel.DataEvent event) {
        AcLog.d(TAG, "sendFileChannelEvent" + event);
        if (mUsePb) {
            BusinessFileChannelClient.Carries.Builder result = BusinessFileChannelClient.Carries.newBuilder()
                    .setMd5(event.getCarries().getMd5())
                    .setName(event.getCarries().getName());
            // expires arrives as a string and is parsed to a long. A value such as "abc" is logged
            // and left out, and the message is still sent without it.
            if (!TextUtils.isEmpty(event.getCarries().getExpires())) {
                try {
                    result.setExpires(Int64Value.newBuilder().setValue(Long.parseLong(event.getCarries().getExpires())).build());

                } catch (NumberFormatException e) {
                    AcLog.e(TAG, "sendFileChannelEvent" + e);
                }
            }
            if (!TextUtils.isEmpty(event.getCarries().getFolder())) {
                result.setFolder(event.getCarries().getFolder());

            }
            BusinessFileChannelClient builder = BusinessFileChannelClient.newBuilder()
                    .setAction(event.getAction())
                    .setCarries(result.build()
                    ).build();
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessFileChannel.getNumber()
                    , builder);
        } else {
            sendJsonMessage(podId, 39, event);
        }
    }

    /**
     * Builds a channel message with a random UUID as mid, the current time in milliseconds and the
     * configured user id, then sends it to defaultPodUserId as type 7. It calls the engine
     * directly, so the interception check and the isPrepared check in sendPbMessage do not apply.
     * It returns early only when the engine is null.
     */
    public void sendFileChannelMessage(String text) {
        if (null == mCoreEngine) return;
        mConfig.getPodId();
        String user_id = mConfig.getUserId();
        ChannelMessage mChannelMessage = ChannelMessage.create(UUID.randomUUID().toString(), System.currentTimeMillis(), user_id, null, text);
        VeMessage message = new VeMessage();
        message.text = mChannelMessage.getPayload();
        message.mid = mChannelMessage.getMid();
        message.time = mChannelMessage.getTimeMillis();
        // The branch is chosen by the pod type, not by mUsePb. A PC pod always gets a protobuf
        // BusinessMsgChannel here.
        if (mIsPc) {
            BusinessMsgChannel.Builder builder = BusinessMsgChannel.newBuilder()
                    .setType(7)
                    .setUserId(user_id)
                    .setVersion(String.valueOf(20231024))
                    .setDestUserId(defaultPodUserId);
            builder.setPayload(BusinessMsgChannel.MsgChannelMsg.newBuilder()
                    .setMid(message.mid)
                    .setText(message.text)
                    .setTimeMs(message.time)
                    .build());
            // The packet is framed with version 1 and false as the first argument, whereas
            // sendPbMessage passes mIsPc there.
            byte[] packet = Protocol.generatePacket(false, (short) 1,
                    (short) MsgBusiness.getNumber(),
                    (short) MsgBusinessType.MsgBusinessMsgChannel.getNumber(),
                    builder.build().toByteArray());
            mCoreEngine.sendBinaryMessage(defaultPodUserId, packet, 0);
        } else {
            // Non-PC pods get the message JSON-encoded inside a MessagePacket, nested as the
            // string data of a DataPacket with event 21. The DataPacket goes back to the ModelPool
            // after sending.
            MessagePacket<VeMessage> messagePacket = new MessagePacket<>(7);
            messagePacket.setUser_id(user_id);
            messagePacket.setMessage(message);
            messagePacket.setVersion(String.valueOf(20231024));
            DataPacket dataPacket = DataPacket.obtain(21, SDKContext.getJsonConverter().toJson(messagePacket));
            String dataPacketJson = SDKContext.getJsonConverter().toJson(dataPacket);
            mCoreEngine.sendMessage(defaultPodUserId, dataPacketJson, 0);
            AcLog.d(TAG, "---sendFileMessage: " + dataPacketJson);
            ModelPool.recycleModel(dataPacket);
        }
    }

    /**
     * Protobuf only. Like the role change, the control notify sub type is exempt from
     * interception.
     */
    public void sendPlayerAckEvent(String podId, int role) {
        if (mUsePb) {
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessControlNotify.getNumber(), BusinessControlNotify.newBuilder()
                    .setRole(BusinessControlRoleType.forNumber(role)).build());
        }
    }

    /**
     * Protobuf sends the check id and frame count. The main type is the literal 66 rather than a
     * MsgType constant. JSON sends event 255 with only the check id, and frames are dropped.
     */
    public void sendDetectDelayEvent(String podId, String check_id, int frames) {
        AcLog.f(TAG, "sendDetectDelayEvent , uid: " + podId + " checkId" + check_id);
        if (mUsePb) {
            BusinessDelayTestClient msg = BusinessDelayTestClient.newBuilder()
                    .setCheckId(check_id).setFrames(frames).build();
            sendPbMessage(podId, 66, MsgBusinessType.MsgBusinessDelayTest.getNumber(), msg);
        } else {
            sendJsonMessage(podId, 0xff, new DelayDetectEvent(check_id));
        }
    }

    /**
     * The alive flag reaches only the JSON form (event 23). Protobuf sends only the duration,
     * under main type 66.
     */
    public void sendKeepAliveTimeEvent(String podId, int alive, long time) {
        AcLog.d(TAG, "sendKeepAliveTimeEvent , isPc" + mUsePb + " ,uid" + podId + ", time" + time);
        if (mUsePb) {
            BusinessKeepAliveTimeClient msg = BusinessKeepAliveTimeClient.newBuilder()
                    .setDurationSeconds(time)
                    .build();
            sendPbMessage(podId, 66, MsgBusinessType.MsgBusinessKeepAliveTime.getNumber(), msg);
        } else {
            sendJsonMessage(podId, 23, new KeepAliveTimeEvent(alive, time));
        }
    }

    /**
     * Shares its protobuf message with sendCountDownTimeEvent. Type 1 with durationSeconds set
     * tells the two apart from type 2. JSON uses event 24.
     */
    public void sendAutoRecycleTimeEvent(String podId, int action, int durationSeconds) {
        AcLog.d(TAG, "sendAutoRecycleTimeEvent , isPc" + mUsePb + " ,uid" + podId + ",action" + action + ", time" + durationSeconds);
        if (mUsePb) {
            BusinessAutoRecycleTimeClient msg = BusinessAutoRecycleTimeClient.newBuilder()
                    .setAction(Action.forNumber(action))
                    .setDurationSeconds(durationSeconds).setType(1)
                    .build();
            sendPbMessage(podId, 66, MsgBusinessType.MsgBusinessAutoRecycleTime.getNumber(), msg);
        } else {
            sendJsonMessage(podId, 24, new AutoRecycleTimeEvent(action, durationSeconds));
        }
    }

    /**
     * Protobuf only. The same message as the auto-recycle time, but with type 2 and the countdown
     * field.
     */
    public void sendCountDownTimeEvent(String podUid, int action, int duationCountdown) {
        AcLog.d(TAG, "sendCountDownTimeEvent , isPc" + mUsePb + " ,uid" + podUid + ",action" + action + ",countdownTime" + duationCountdown);
        if (mUsePb) {
            BusinessAutoRecycleTimeClient msg = BusinessAutoRecycleTimeClient.newBuilder()
                    .setAction(Action.forNumber(action))
                    .setDurationCountdown(duationCountdown).setType(2)
                    .build();
            sendPbMessage(podUid, 66, MsgBusinessType.MsgBusinessAutoRecycleTime.getNumber(), msg);
        }
    }

    /**
     * Protobuf only. It always sends status 1 under the id pair from DCCons.
     */
    public void sendRestIdleReminderDurationEvent(String podUid) {
        if (mUsePb) {
            BusinessMsgResetCountDownClient msg = BusinessMsgResetCountDownClient.newBuilder()
                    .setStatus(1).build();
            sendPbMessage(podUid, DCCons.ID_MsgBusinessRestCountDown.first, DCCons.ID_MsgBusinessRestCountDown.second, msg, 0);
        }
    }

    /**
     * Protobuf sends action and key code as InputKeyARM. JSON sends event 1 with a BriefKeyEvent
     * obtained for the same pair.
     */
    public void sendMsgInputKeyARM(String podId, int action, int keyCode) {
        if (mUsePb) {
            InputKeyARM inputKeyARM = InputKeyARM.newBuilder()
                    .setAction(action)
                    .setKeyCode(keyCode)
                    .build();
            sendPbMessage(podId, MsgInput.getNumber(), MsgInputType.MsgInputKeyARM.getNumber(), inputKeyARM);
        } else {
            sendJsonMessage(podId, 1, BriefKeyEvent.obtain(action, keyCode));
        }
    }

    /**
     * Maps an Android sensor type to a handler holding three things. The first is a cached last
     * event used to drop repeats. The second is the name put into the JSON event. The third is a
     * factory that returns the protobuf SensorType number with the encoded payload. Types not
     * listed here have no handler.
     */
    private final SparseArray<SensorDataHandler> mSensorDataHandlers = new SparseArray<SensorDataHandler>() {{
        // The three-axis factories read values[0], values[1] and values[2], so they need at least
        // three values.
        put(Sensor.TYPE_ACCELEROMETER, new SensorDataHandler(new BriefSensorEvent(), "acceleration",
                values -> Pair.create(1, SensorDataAcceleration.newBuilder()
                        .setX(values[0]).setY(values[1]).setZ(values[2]).build().toByteString())));

        put(Sensor.TYPE_GRAVITY, new SensorDataHandler(new BriefSensorEvent(), "gravity",
                values -> Pair.create(2, SensorDataGravity.newBuilder()
                        .setX(values[0]).setY(values[1]).setZ(values[2]).build().toByteString())));

        put(Sensor.TYPE_GYROSCOPE, new SensorDataHandler(new BriefSensorEvent(), "gyroscope",
                values -> Pair.create(4, SensorDataGyro.newBuilder()
                        .setX(values[0]).setY(values[1]).setZ(values[2]).build().toByteString())));

        put(Sensor.TYPE_MAGNETIC_FIELD, new SensorDataHandler(new BriefSensorEvent(), "magnetic",
                values -> Pair.create(5, SensorDataMagnetic.newBuilder()
                        .setX(values[0]).setY(values[1]).setZ(values[2]).build().toByteString())));

        put(Sensor.TYPE_ORIENTATION, new SensorDataHandler(new BriefSensorEvent(), "orientation",
                values -> Pair.create(3, SensorDataAttitude.newBuilder()
                        .setX(values[0]).setY(values[1]).setZ(values[2]).build().toByteString())));

        // The proximity and light factories only log the incoming values. Their payloads are
        // fixed: state false and luminance 0.
        put(Sensor.TYPE_PROXIMITY, new SensorDataHandler(new BriefSensorEvent(), "proximity",
                values -> {
                    AcLog.d(TAG, "sendSensorData: proximity, values=" + Arrays.toString(values));
                    return Pair.create(6, SensorDataProximity.newBuilder()
                            .setState(false)
                            .build().toByteString());
                }));

        put(Sensor.TYPE_LIGHT, new SensorDataHandler(new BriefSensorEvent(), "light",
                values -> {
                    AcLog.d(TAG, "sendSensorData: light, values=" + Arrays.toString(values));
                    return Pair.create(10, SensorDataLight.newBuilder()
                            .setLuminance(0)
                            .build().toByteString());
                }));
    }};

    /**
     * Normalizes the values, drops repeats, then sends either a SensorData protobuf or JSON event
     * 2, both with a gap of 1. It returns -1 for a dropped repeat or an unusable factory result.
     * Otherwise it returns the send result.
     */
    public int sendSensorData(String podId, int type, float[] values, float scale) {

        // Extra components are cut off. A five-value array keeps only indices 0 to 2, which is
        // also what the factories read.
        if (values.length > 3) {
            values = Arrays.copyOfRange(values, 0, 3);
        }

        // SparseArray.get returns null for a sensor type with no entry in mSensorDataHandlers.
        SensorDataHandler handler = mSensorDataHandlers.get(type);

        BriefSensorEvent event = BriefSensorEvent.obtain(handler.mTypeName, values, scale);

        // skip a full sample identical to the last one sent
        if (values.length >= 3 && event.equals(handler.mCache)) {
            return -1;
        }
        // The cache is updated before the send, so a sample counts as sent even if the send then
        // fails. Samples with fewer than three values are never treated as repeats, but they still
        // overwrite the cache.
        handler.mCache.copy(event);
        int sensorTypePb = -1;
        ByteString byteString = null;
        if (mUsePb) {
            // The factory runs only in protobuf mode. In JSON mode the BriefSensorEvent itself is
            // serialized.
            Pair handlerResult = handler.mDataTypeFactory.create(values);
            sensorTypePb = (Integer) handlerResult.first;
            byteString = (ByteString) handlerResult.second;
        }
        if (mUsePb) {
            // Guards against a factory returning the -1 sentinel or no bytes. Nothing is sent in
            // that case.
            if (sensorTypePb == -1 || null == byteString) return -1;
            SensorData sensorData = SensorData.newBuilder()
                    .setType(SensorType.forNumber(sensorTypePb))
                    .setData(byteString).build();
            return sendPbMessage(podId, MsgSensors.getNumber(),
                    MsgSensorType.MsgSensorData.getNumber(), sensorData, 1);
        } else {
            return sendJsonMessage(podId, 2, event, 1);
        }
    }


    /**
     * JSON only, as event 55. In protobuf mode the call does nothing.
     */
    public void sendMsgBusinessSensorEnable(String podId, int action, int type, boolean enable) {
        if (!mUsePb) {
            JSONObject data = new JSONObject();
            try {
                data.put("action", action);
                data.put("type", type);
                data.put("enable", enable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 55, data.toString());
        }
    }

    /**
     * In both formats, -1 for keyCode, actionId or keyAction means "absent" and that field is left
     * out. selectionStart and selectionEnd are always sent.
     */
    public void sendImeData(String podId, int selectionStart, int selectionEnd, int keyAction, int keyCode, int actionId, String charSequence) {
        if (mUsePb) {
            IMEData.Builder builder = IMEData.newBuilder()
                    .setVersion(Int32Value.newBuilder().setValue(3).build())
                    .setSelectionStart(Int32Value.newBuilder().setValue(selectionStart).build())
                    .setSelectionEnd(Int32Value.newBuilder().setValue(selectionEnd).build())
                    .setActionId(Int32Value.newBuilder().setValue(actionId).build())
                    .setKeyCode(Int32Value.newBuilder().setValue(keyCode).build())
                    .setKeyAction(Int32Value.newBuilder().setValue(keyAction).build())
                    .setCharSequence(charSequence);
            // The Int32Value wrappers let the receiver tell a missing field from 0. Clearing a
            // field after setting it leaves it absent rather than holding -1.
            if (keyCode == -1) {
                builder.clearKeyCode();
            }
            if (actionId == -1) {
                builder.clearActionId();
            }
            if (keyAction == -1) {
                builder.clearKeyAction();
            }
            sendPbMessage(podId, MsgIME.getNumber(), MsgIMEType.MsgIMEData.getNumber(), builder.build());
        } else {
            // In both formats, the IME data events share event 3 with
            // sendImeKeyBoardStateMessageHide and sendImeVersion, and the receiver tells them
            // apart by which keys are present.
            JSONObject data = new JSONObject();
            try {
                data.put("charSequence", charSequence);
                data.put("version", 3);
                data.put("selectionStart", selectionStart);
                data.put("selectionEnd", selectionEnd);
                if (keyCode != -1) {
                    data.put("keyCode", keyCode);
                }
                if (actionId != -1) {
                    data.put("actionId", actionId);
                }
                if (keyAction != -1) {
                    data.put("keyAction", keyAction);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            sendJsonMessageString(podId, 3, data.toString());
        }
    }

    /**
     * Sends only visibility false. Protobuf wraps it in a BoolValue inside IMEData, and JSON puts
     * it under event 3.
     */
    public void sendImeKeyBoardStateMessageHide(String podId) {
        if (mUsePb) {
            IMEData.Builder builder = IMEData.newBuilder().setVisibility(BoolValue.newBuilder().setValue(false).build());
            sendPbMessage(podId, MsgIME.getNumber(), MsgIMEType.MsgIMEData.getNumber(), builder.build());
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("visibility", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 3, data.toString());
        }
    }

    /**
     * Announces only IME version 3, the same version sendImeData stamps on every message.
     */
    public void sendImeVersion(String podId) {
        if (mUsePb) {
            IMEData imeData = IMEData.newBuilder()
                    .setVersion(Int32Value.newBuilder().setValue(3).build()).build();
            sendPbMessage(podId, MsgIME.getNumber(), MsgIMEType.MsgIMEData.getNumber(), imeData);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("version", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 3, data.toString());
        }
    }

    /**
     * The encoder is included only when non-empty in both formats. JSON uses event 45, not the
     * event 3 used by the other IME messages.
     */
    public void sendInputText(String podUid, String text, String encoding) {
        if (mUsePb) {
            IMEData.Builder builder = IMEData.newBuilder();
            if (!TextUtils.isEmpty(encoding)) {
                builder.setEncoder(encoding);
            }
            builder.setCharSequence(text);
            sendPbMessage(podUid, MsgIME.getNumber(), MsgIMEType.MsgIMEData.getNumber(), builder.build());
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("charSequence", text);
                if (!TextUtils.isEmpty(encoding)) {
                    data.put("encoder", encoding);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podUid, 45, data.toString());
        }
    }

    /**
     * Protobuf copies provider and time, then each optional field that is non-null, then NMEA
     * lines and satellite lists. JSON wraps the event data in a LocationBean with op_type 12.
     */
    public void sendMsgBusinessLocation(String podUserId, LocationBean.EventDataBean eventData) {
        if (mUsePb) {
            BusinessLocationClient.Builder builder = BusinessLocationClient.newBuilder()
                    .setProvider(eventData.getProvider())
                    .setTime(eventData.getTime());
            // Each Double is narrowed to float, which keeps about seven significant digits. A
            // latitude of 39.9087221 arrives as roughly 39.90872.
            if (eventData.getElapsedRealtimeNanos() != null) {
                builder.setElapsedRealtimeNanos(eventData.getElapsedRealtimeNanos().floatValue());
            }
            if (eventData.getAltitude() != null) {
                builder.setAltitude(eventData.getAltitude().floatValue());
            }
            if (eventData.getLongitude() != null) {
                builder.setLongitude(eventData.getLongitude().floatValue());
            }
            if (eventData.getLatitude() != null) {
                builder.setLatitude(eventData.getLatitude().floatValue());
            }
            if (eventData.getSpeed() != null) {
                builder.setSpeed(eventData.getSpeed().floatValue());
            }
            if (eventData.getBearing() != null) {
                builder.setBearing(eventData.getBearing().floatValue());
            }
            if (eventData.getAccuracyMeters() != null) {
                builder.setAccuracyMeters(eventData.getAccuracyMeters().floatValue());
            }
            if (eventData.getVerticalAccuracyMeters() != null) {
                builder.setVerticalAccuracyMeters(eventData.getVerticalAccuracyMeters().floatValue());
            }
            if (eventData.getSpeedAccuracyMetersPerSecond() != null) {
                builder.setSpeedAccuracyMetersPerSecond(eventData.getSpeedAccuracyMetersPerSecond().floatValue());
            }
            if (eventData.getBearingAccuracyDegrees() != null) {
                builder.setBearingAccuracyDegrees(eventData.getBearingAccuracyDegrees().floatValue());
            }
            // NMEA lines and each satellite list are added only when present. Absent lists stay
            // empty rather than being set.
            if (eventData.getNmea() != null) {
                builder.addAllNmea(eventData.getNmea());
            }
            // The GnssSvInfo sub-message is built only when satellite info exists. Each of its
            // lists is added on its own non-null check.
            SatelliteBean svInfo = eventData.getGnssSvInfo();
            if (svInfo != null) {
                BusinessLocationClient.GnssSvInfo.Builder svInfoBuilder = BusinessLocationClient.GnssSvInfo.newBuilder();
                if (svInfo.getTypes() != null) {
                    svInfoBuilder.addAllTypes(svInfo.getTypes());
                }
                if (svInfo.getSvids() != null) {
                    svInfoBuilder.addAllSvids(svInfo.getSvids());
                }
                if (svInfo.getPrn() != null) {
                    svInfoBuilder.addAllPrn(svInfo.getPrn());
                }
                if (svInfo.getGnssflags() != null) {
                    svInfoBuilder.addAllGnssFlags(svInfo.getGnssflags());
                }
                if (svInfo.getAzimuths() != null) {
                    svInfoBuilder.addAllAzimuths(svInfo.getAzimuths());
                }
                if (svInfo.getCn0dbhz() != null) {
                    svInfoBuilder.addAllCn0Dbhz(svInfo.getCn0dbhz());
                }
                if (svInfo.getElevations() != null) {
                    svInfoBuilder.addAllElevations(svInfo.getElevations());
                }
                if (svInfo.getSnr() != null) {
                    svInfoBuilder.addAllSnr(svInfo.getSnr());
                }
                builder.setGnssSvInfo(svInfoBuilder.build());
            }
            BusinessLocationClient client = builder.build();
            AcLog.d(TAG, "send :" + client);

            // The protobuf branch addresses defaultPodUserId. Only the JSON branch uses podUserId.
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessLocation.getNumber(),
                    client);
        } else {
            // This JSON is not wrapped in a DataPacket. The LocationBean is serialized and sent as
            // the whole message.
            LocationBean locationBean = new LocationBean();
            locationBean.setOp_type(12);
            locationBean.setEvent_data(eventData);

            // The location is dropped with no log when the engine is missing or not prepared.
            if (mCoreEngine != null && mCoreEngine.isPrepared()) {
                String json = SDKContext.getJsonConverter().toJson(locationBean);
                mCoreEngine.sendMessage(podUserId, json, 0);
            }
        }
    }

    /***
     * 横竖屏
     */
    public void sendMsgBusinessOrientation(String podId, int orientation) {
        // Protobuf carries the orientation value in the reserved field. JSON sends event 4 with no
        // payload, which sendJsonMessage turns into an empty event_data string.
        if (mUsePb) {
            BusinessOrientationClient client = BusinessOrientationClient.newBuilder()
                    .setReserved(orientation)
                    .build();
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessOrientation.getNumber(), client);
        } else {
            sendJsonMessage(podId, 4, null);
        }
    }

    /***
     * app管理消息
     */
    public void sendMsgBusinessAppManager(String podId, String packageName, int action) {
        // action must be a defined AppManagerAction number for protobuf. JSON event 6 always
        // carries action and adds "game_pkg" only for a non-empty package name.
        if (mUsePb) {
            BusinessAppManager businessAppManager = BusinessAppManager.newBuilder()
                    .setAction(BusinessAppManager.AppManagerAction.forNumber(action))
                    .setPackageName(packageName)
                    .build();
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessAppManager.getNumber(), businessAppManager);
        } else {
            try {
                JSONObject data = new JSONObject();
                if (!TextUtils.isEmpty(packageName)) {
                    data.put("game_pkg", packageName);
                }
                data.put("action", action);
                sendJsonMessageString(podId, 6, data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 会话关闭
     */
    public void sendMsgBusinessSessionClose() {
        // Always sends reason 0 to the default pod, as the enum value for 0 in protobuf or as JSON
        // event 7.
        if (mUsePb) {
            BusinessSessionCloseClient businessSessionCloseClient = BusinessSessionCloseClient.newBuilder()
                    .setReason(BusinessSessionCloseClient.SessionCloseReasonClient.forNumber(0))
                    .build();
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessSessionClose.getNumber(), businessSessionCloseClient);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("reason", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(defaultPodUserId, 7, data.toString());
        }
    }

    /***
     * 启动消息
     */
    public void sendMsgBusinessStartUp(String podUid, long capabilities) {
        // Sends the client capability bits as a long, in both formats. JSON uses the key
        // "local_capabilities" under event 11.
        if (mUsePb) {
            BusinessStartUpClient businessSessionCloseClient = BusinessStartUpClient.newBuilder()
                    .setLocalCapabilities(capabilities)
                    .build();
            sendPbMessage(podUid, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessStartUp.getNumber(), businessSessionCloseClient);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("local_capabilities", capabilities);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podUid, 11, data.toString());
        }
    }

    /**
     * 流注入消息
     */
    public void sendMsgBusinessStreamInjection(String podUserId, int action, int type, boolean enable) {
        // JSON only, as event 56. In protobuf mode the call does nothing.
        if (!mUsePb) {
            JSONObject data = new JSONObject();
            try {
                data.put("action", action);
                data.put("type", type);
                data.put("enable", enable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podUserId, 56, data.toString());
        }
    }

    /**
     * Every clip item is coerced to text with the SDK context and URL-encoded. Only the first MIME
     * type of the description is sent. Both formats go to the default pod; JSON uses event 17.
     */
    public void sendMsgBusinessClipboard(ClipData clipData) {
        if (mUsePb) {
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                // The single-argument URLEncoder.encode uses the platform default charset, which
                // is UTF-8 on Android. For example, "a b&c" becomes "a+b%26c".
                strings.add(URLEncoder.encode(clipData.getItemAt(i).coerceToText(
                        SDKContext.getContext()).toString()));
            }
            BusinessClipboard businessClipboard = BusinessClipboard.newBuilder()
                    .addAllClipData(strings)
                    .setMimeType(clipData.getDescription().getMimeType(0)).build();
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessClipboard.getNumber(), businessClipboard);
        } else {
            String mimeType = clipData.getDescription().getMimeType(0);
            JSONArray jsonArray = new JSONArray();
            Context context = SDKContext.getContext();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                jsonArray.put(URLEncoder.encode(clipData.getItemAt(i).coerceToText(context).toString()));
            }
            JSONObject object = new JSONObject();
            try {
                object.put("mimeType", mimeType);
                object.put("clipData", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(defaultPodUserId, 17, object.toString());
        }
    }

    /**
     * Sends only the reason: a BusinessUserStatusClient in protobuf, or an AppStatusEvent as JSON
     * event 22.
     */
    public void sendMsgBusinessUserStatus(int reason) {
        if (mUsePb) {
            BusinessUserStatusClient msg = BusinessUserStatusClient.newBuilder()
                    .setReason(reason)
                    .build();
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessUserStatus.getNumber(),
                    msg);
        } else {
            sendJsonMessage(defaultPodUserId, 22, new AppStatusEvent(reason));
        }
    }

    /**
     * Protobuf sends action, path list and reason in one message. JSON splits on action instead.
     */
    public void sendMsgBusinessUserProfile(int action, List<String> path, int reason) {
        if (mUsePb) {
            BusinessUserProfileClient msg = BusinessUserProfileClient.newBuilder()
                    .setAction(Action.forNumber(action))
                    .addAllPath(path)
                    .setReason(reason)
                    .build();
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessUserProfile.getNumber(),
                    msg);

        } else if (action == 0) {
            // Action 0 sends the path list as event 25. Any other action sends event 26 with a
            // fixed 0, and path and reason are not used.
            sendJsonMessage(defaultPodUserId, 25, new UserProfilePtahEvent(path));
        } else {
            sendJsonMessage(defaultPodUserId, 26, new GetUserProfilePathEvent(0));
        }
    }

    /**
     * Static, so its value is shared by every DataChannel in the process. getAndDecrement yields
     * 0, -1, -2 and so on across calls.
     */
    private static final AtomicInteger sCounter = new AtomicInteger(0);

    /**
     * JSON event 31 sends the caller's sequence and the isSavedOnPod flag. The protobuf message
     * carries the shared counter's value as a string, and isSavedOnPod does not appear in it.
     */
    public void sendMsgBusinessScreenshot(int sequence, boolean isSavedOnPod) {
        if (mUsePb) {
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessScreenshot.getNumber(),
                    BusinessScreenshotClient.newBuilder().setSequence(String.valueOf(sCounter.getAndDecrement())).build());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sequence", sequence);
                jsonObject.put("isSavedOnPod", isSavedOnPod);
            } catch (JSONException e) {
                //ignore
            }
            sendJsonMessageString(defaultPodUserId, 31, jsonObject.toString());
        }
    }

    /**
     * JSON only, as event 36 to the default pod. A JSON error is logged and nothing is sent.
     */
    public void sendShakeEvent(int duration) {
        if (!mUsePb) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("duration", duration);
                sendJsonMessageString(defaultPodUserId, 36, jsonObject.toString());
            } catch (JSONException e) {
                AcLog.e(TAG, "sendShakeEvent: \n" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * type and status must be defined StreamControlType and StreamStatus numbers for protobuf.
     * JSON event 34 carries the same three values in a PodControlEvent.
     */
    public void sendMsgBusinessStreamControl(String podId, String uid, int type, int status) {
        if (mUsePb) {
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessStreamControl.getNumber(),
                    BusinessStreamControlClient.newBuilder()
                            .setType(BusinessStreamControlClient.StreamControlType.forNumber(type))
                            .setStatus(BusinessStreamControlClient.StreamStatus.forNumber(status))
                            .setUid(uid)
                            .build());
        } else {
            sendJsonMessage(podId, 34, new PodControlEvent(type, status, uid));
        }
    }

    /**
     * The JSON key for the sequence is "seq", under event 35.
     */
    public void sendMsgBusinessFocusWindow(String podId, String uid, long sequence) {
        if (mUsePb) {
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessFocusWindow.getNumber(),
                    BusinessFocusWindowClient.newBuilder()
                            .setUid(uid)
                            .setSequence(sequence)
                            .build());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
                jsonObject.put("seq", sequence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 35, jsonObject.toString());
        }
    }

    /**
     * Protobuf wraps the zone in Int32Value. JSON sends it as "audioZone" under event 37.
     */
    public void sendMsgBusinessAudioZone(int audioZone) {
        if (mUsePb) {
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessAudioZone.getNumber(),
                    BusinessAudioZone.newBuilder()
                            .setAudioZone(Int32Value.newBuilder().setValue(audioZone).build()).build());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("audioZone", audioZone);
            } catch (JSONException e) {
                //ignore
            }
            sendJsonMessageString(defaultPodUserId, 37, jsonObject.toString());
        }
    }

    /**
     * JSON turns action 0 into "start" and any other value into "stop", and adds duration and
     * "is_saved_on_pod" under event 38. Protobuf sends action and duration only.
     */
    public void sendMsgBusinessScreenRecord(int action, int duration, boolean isSavedOnPod) {
        if (mUsePb) {
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessScreenRecord.getNumber(),
                    BusinessScreenRecordClient.newBuilder()
                            .setAction(BusinessScreenRecordClient.Action.forNumber(action))
                            .setDuration(duration).build());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", action == 0 ? "start" : "stop");
                jsonObject.put("duration", duration);
                jsonObject.put("is_saved_on_pod", isSavedOnPod);
            } catch (JSONException e) {
                //ignore
            }
            sendJsonMessageString(defaultPodUserId, 38, jsonObject.toString());
        }
    }

    /**
     * Protobuf sends an IMEControl of type IMEAllow with the flag in a BoolValue. JSON uses event
     * 40 with a KeyBoardEnableEvent.
     */
    public void sendImeEnable(String podId, boolean isAllow) {
        if (mUsePb) {
            IMEControl imeControl = IMEControl.newBuilder()
                    .setType(IMEControl.IMEControlType.IMEAllow)
                    .setIsAllow(BoolValue.newBuilder().setValue(isAllow).build())
                    .build();
            sendPbMessage(podId, MsgIME.getNumber(), MsgIMEType.MsgIMEControl.getNumber(), imeControl);
        } else {
            sendJsonMessage(podId, 40, new KeyBoardEnableEvent(isAllow));
        }
    }

    /**
     * Protobuf sends under main type MsgSensors with the sensor-data sub type. Only latitude and
     * longitude are sent, as floats.
     */
    public void sendMockLocation(LocationService.LocationInfo location) {
        if (mUsePb) {
            sendPbMessage(defaultPodUserId, MsgSensors.getNumber(), MsgSensorType.MsgSensorData.getNumber(),
                    SensorData.newBuilder().setType(SensorType.SensorLocation)
                            .setData(SensorDataLocation.newBuilder()
                                    .setLatitude(location.latitude.floatValue())
                                    .setLongitude(location.longitude.floatValue())
                                    .build().toByteString()
                            ).build());

        } else {
            // JSON serializes the whole LocationInfo object as event 27, not just the two
            // coordinates.
            sendJsonMessage(defaultPodUserId, 27, location);
        }
    }

    /**
     * Protobuf sends action, package and reason together. action must be a defined
     * BackgroundAppAction number.
     */
    public void sendMsgBusinessBackgroundApp(String podId, int action, String target, int reason) {
        if (mUsePb) {
            sendPbMessage(podId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessBackgroundApp.getNumber(),
                    BusinessBackgroundAppClient.newBuilder()
                            .setAction(BackgroundAppAction.forNumber(action))
                            .setPackageName(target)
                            .setReason(reason).build());
        } else {
            // In JSON, action 0 sends the package as event 28. Action 1 sends event 29 with a
            // fixed reason 0 whatever reason was given. Any other action sends nothing.
            if (action == 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("packageName", target);
                } catch (JSONException e) {
                    //ignore
                }
                sendJsonMessageString(podId, 28, jsonObject.toString());
            } else if (action == 1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("reason", 0);
                } catch (JSONException e) {
                    //ignore
                }
                sendJsonMessageString(podId, 29, jsonObject.toString());
            }
        }
    }

    /**
     * Protobuf wraps the string in RawString. JSON sends event 512 with the string under
     * "payload", the same command number that handleJsonEvent routes to the common data channel.
     */
    public void sendMsgCommonDataRaw(String podId, String data) {
        if (mUsePb) {
            CgProtocolMsgCommon.RawString rawString = RawString.newBuilder().setStr(data).build();
            sendPbMessage(podId, MsgRaw.getNumber(), MsgRawType.MsgRawString.getNumber(), rawString);
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("payload", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendJsonMessageString(podId, 512, object.toString());
        }
    }

    /**
     * Always protobuf, whatever mUsePb is. It returns the sendPbMessage code: -2 if intercepted,
     * -1 if the engine is not prepared, otherwise the engine's result.
     */
    public int sendMsgPcMessageRawString(String podId, String str) {
        RawString str_pb = RawString.newBuilder().setStr(str).build();
        return sendPbMessage(podId, MsgRaw.getNumber(), MsgRawType.MsgRawString.getNumber(), str_pb);
    }

    /**
     * ByteString.copyFrom copies the array, so the caller may reuse it after the call. Like the
     * string variant, it always sends protobuf.
     */
    public int sendMsgPcMessageRawByte(String podId, byte[] bytes) {
        RawBinary raw_bin = RawBinary.newBuilder().setBin(ByteString.copyFrom(bytes)).build();
        return sendPbMessage(podId, MsgRaw.getNumber(), MsgRawType.MsgRawBinary.getNumber(), raw_bin);
    }

    /**
     * Validates arguments first. Action must be 0 or 1, and action 0 also needs status 0 or 1. For
     * example, (0, 2) returns -1 without sending, while (1, 5) is accepted and the status is left
     * out.
     */
    public int sendMsgBusinessNavBarStatus(int action, int status) {
        if (!(action == 0 || action == 1)) {
            return -1;
        }

        if (action == 0 && status != 0 && status != 1) {
            return -1;
        }

        try {
            if (mUsePb) {
                BusinessDisplayPolicyClient.Builder builder = BusinessDisplayPolicyClient.newBuilder();
                builder.setAction(Action.forNumber(action));
                builder.setContent(DisplayContent.NavigationBar);
                if (action == 0) {
                    builder.setStatus(Status.forNumber(status));
                }
                sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessDisplayPolicy.getNumber(), builder.build());
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", action);
                jsonObject.put("display_content", 1);
                if (action == 0) {
                    jsonObject.put("status", status);
                }
                sendJsonMessageString(defaultPodUserId, 42, jsonObject.toString());
            }
            // Returns 0 once a send was attempted. The result of the send itself is discarded.
            return 0;
        } catch (Throwable e) {
            android.util.Log.w(TAG, "failed to send message to pod...", e);
            return -1;
        }
    }

    /**
     * Always addressed to the default pod, with the real recipient carried inside as destUserId.
     * The message and the ack id are both optional. JSON uses event 21, the same number
     * handleJsonEvent passes to the message channel service.
     */
    public void sendMsgBusinessMsgChannel(String destUserId, int type, String ackId, VeMessage message) {
        if (mUsePb) {
            BusinessMsgChannel.Builder builder = BusinessMsgChannel.newBuilder()
                    .setType(type)
                    .setUserId(mConfig.getUserId())
                    .setVersion(String.valueOf(20231024))
                    .setDestUserId(destUserId);
            if (null != message)
                builder.setPayload(BusinessMsgChannel.MsgChannelMsg.newBuilder()
                        .setMid(message.mid)
                        .setText(message.text)
                        .setTimeMs(message.time)
                        .build());
            if (!TextUtils.isEmpty(ackId))
                builder.setAckId(ackId);
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessMsgChannel.getNumber(), builder.build());
        } else {
            MessagePacket<VeMessage> packet = new MessagePacket<>(type);
            packet.setDest_user_id(destUserId);
            packet.setUser_id(mConfig.getUserId());
            if (null != message)
                packet.setMessage(message);
            if (!TextUtils.isEmpty(ackId))
                packet.setAck_id(ackId);
            packet.setVersion(String.valueOf(20231024));
            sendJsonMessage(defaultPodUserId, 21, packet);
            AcLog.d(TAG, "sendMsgBusinessMsgChannel " + packet);
        }
    }

    /**
     * Protobuf only. In JSON mode nothing is sent. The log reads the payload even when none was
     * set, which yields empty fields.
     */
    public void sendMsgBusinessMsgChannelBinary(String destUserId, int type, String ackId, VeBinaryMessage message) {
        if (mUsePb) {
            BusinessMsgChannelBinary.Builder builder = BusinessMsgChannelBinary.newBuilder()
                    .setType(type)
                    .setUserId(mConfig.getUserId())
                    .setVersion(String.valueOf(20231024))
                    .setDestUserId(destUserId);
            if (null != message)
                builder.setPayload(BusinessMsgChannelBinary.MsgChannelMsg.newBuilder()
                        .setMid(message.mid)
                        .setData(ByteString.copyFrom(message.text))
                        .setTimeMs(message.time)
                        .build());
            if (!TextUtils.isEmpty(ackId))
                builder.setAckId(ackId);
            AcLog.d(TAG, "sendMsgBusinessMsgChannelBinary type: " + builder.getType()
                    + " from: " + builder.getUserId()
                    + " to: " + builder.getDestUserId()
                    + " mid: " + builder.getPayload().getMid()
                    + " version: " + builder.getVersion()
                    + " ackId: " + builder.getAckId()
                    + " payload: " + builder.getPayload().getData());
            sendPbMessage(defaultPodUserId, MsgBusiness.getNumber(), MsgBusinessType.MsgBusinessBinaryMsgChannel.getNumber(), builder.build());
        }
    }

    /**
     * The only sender that passes version 2 to generatePacket. Every other send uses version 1.
     * Always protobuf to the default pod.
     */
    public void sendInputMouseMove(int absX, int absy, int deltaX, int deltaY) {
        sendPbMessage(defaultPodUserId, MsgInput.getNumber(), MsgInputType.MsgInputMouseMove.getNumber(), (short) 2,
                InputMouseMoveV2.newBuilder().setAbsX(absX).setAbsY(absy).setDeltaX(deltaX).setDeltaY(deltaY).build(), 0);
    }

    /**
     * state 0 is sent as true and any other state as false. The keyboard key sender uses the same
     * mapping.
     */
    public void sendInputMouseKey(int keyValue, int state) {
        sendPbMessage(defaultPodUserId, MsgInput.getNumber(), MsgInputType.MsgInputMouseKey.getNumber(),
                InputMouseKey.newBuilder().setKeyValue(keyValue).setState(state == 0).build());
    }

    /**
     * Vertical and horizontal wheel amounts are passed through unchanged.
     */
    public void sendInputMouseWheel(int wheel, int hWheel) {
        sendPbMessage(defaultPodUserId, MsgInput.getNumber(), MsgInputType.MsgInputMouseWheel.getNumber(),
                InputMouseWheel.newBuilder().setWheel(wheel).setHwheel(hWheel).build());
    }

    /**
     * Sends the window size and a position relative to it, unchanged.
     */
    public void sendInputCursorPos(int windowWidth, int windowHeight, int relX, int relY) {
        sendPbMessage(defaultPodUserId, MsgInput.getNumber(), MsgInputType.MsgInputCursorPos.getNumber(),
                InputCursorPos.newBuilder().setW(windowWidth).setH(windowHeight).setX(relX).setY(relY).build());
    }

    /**
     * Always protobuf, whatever mUsePb is. The state maps as in sendInputMouseKey: 0 gives true.
     */
    public void sendKeyBoardKey(int keyValue, int state) {
        sendPbMessage(defaultPodUserId, MsgInput.getNumber(), MsgInputType.MsgInputKeyboardKey.getNumber(),
                InputKeyboard.newBuilder().setKeyValue(keyValue).setState(state == 0).build());
    }

    /**
     * Protobuf only, under the id pair from DCCons. The inbound reply is parsed as
     * BusinessSessionModeResp under the same pair.
     */
    public void sendBusinessSessionMode(int state) {
        sendPbMessage(defaultPodUserId, DCCons.ID_MsgBusinessSessionMode.first, DCCons.ID_MsgBusinessSessionMode.second,
                BusinessSessionMode.newBuilder().setSessionMode(Int32Value.newBuilder().setValue(state).build()).build());
    }


    /**
     * Protobuf only. Its reply is registered as BusinessPodStreamChangeResp under the same id
     * pair.
     */
    public void sendBusinessPodStreamChange(int streamMode) {
        sendPbMessage(defaultPodUserId, DCCons.ID_MsgBusinessPodStreamChange.first, DCCons.ID_MsgBusinessPodStreamChange.second,
                BusinessPodStreamChange.newBuilder().setStatus(Int32Value.newBuilder().setValue(streamMode).build()).build());

    }

    /**
     * JSON only, as event 53. "userId" is added only when non-empty and "enable" only when
     * non-null. In protobuf mode the call does nothing.
     */
    public void sendUserControlCmd(String podId, int action, String uid, Boolean enable) {
        if (!mUsePb) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", action);
                if (!TextUtils.isEmpty(uid)) {
                    jsonObject.put("userId", uid);
                }
                if (enable != null) {
                    jsonObject.put("enable", enable);
                }
                sendJsonMessageString(podId, 53, jsonObject.toString());
            } catch (JSONException e) {
                AcLog.e(TAG, "sendUserControlCmd: \n" + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * JSON only, as event 46. Width and height are added only when enabling. enable must not be
     * null: the condition unboxes it, and the resulting exception is not a JSONException.
     */
    public void sendFullScreenCmd(String podId, Boolean enable, int width, int height) {
        if (!mUsePb) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("enable", enable);
                if (enable) {
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                }
                sendJsonMessageString(podId, 46, jsonObject.toString());
            } catch (JSONException e) {
                AcLog.e(TAG, "sendFullScreenCmd: \n" + Log.getStackTraceString(e));
            }
        }
    }

    //发键盘相关的信息
    public int sendKeyboardTypeCmd(String podId, int action, int type) {
        // JSON only, as event 54, with "type" included only when it is zero or more. It returns
        // the engine result, or -2 in protobuf mode without sending.
        if (!mUsePb) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", action);
                if (type >= 0) {
                    jsonObject.put("type", type);
                }
            } catch (JSONException e) {
            }
            return sendJsonMessageString(podId, 54, jsonObject.toString());
        }
        return -2;
    }


    /**
     * role must be a defined BusinessControlRoleType number, because forNumber yields null for
     * others.
     */
    private MessageLite generateChangeRole(String user, int role) {
        return BusinessControlChange.newBuilder()
                .setRole(BusinessControlRoleType.forNumber(role))
                .setUserId(user)
                .build();
    }

    private MessageLite generateClarity(int value) {
        return AVVideoFormatLevel.newBuilder().setLevel(value).build();
    }


    /**
     * Holds the current button mask of each gamepad, keyed by pad id. A mask persists across
     * events until recycleGamePadStatus or clear removes it.
     */
    private Map<Integer, Integer> keyStatusMap = new HashMap<>();

    /**
     * Maps an Android key code to a gamepad key, updates that pad's stored mask, and returns an
     * InputGCGamepad with the mask, both sticks, both triggers and the pad index. Axis and trigger
     * values pass through unchanged.
     */
    private MessageLite convertGamePadEventPb(int id, int key, int action, int lx, int ly, int rx, int ry, int lt, int rt) {

        AcLog.f(TAG, "id " + id + ",key:" + key + ",action:" + action + ", leftX:" + lx + ",leftY:" + ly
                + ",rightX:" + rx + ",rightY:" + ry + ",leftT:" + lt + "rightT:" + rt);
        // A pad seen for the first time starts with mask 0, so its first event begins from no
        // buttons held.
        if (!keyStatusMap.containsKey(id)) {
            keyStatusMap.put(id, 0);
        }
        Integer keyStatus = keyStatusMap.get(id);
        if (keyStatus == null) {
            keyStatus = 0;
        }
        GCKeyType gckey;
        // A key code not listed here maps to GCKeyNone, which goes through the same set or clear
        // step below.
        switch (key) {
            // A
            case KeyEvent.KEYCODE_BUTTON_A:
                gckey = GCKeyType.GCKeyA;
                break;
            // B
            case KeyEvent.KEYCODE_BUTTON_B:
                gckey = GCKeyType.GCKeyB;
                break;
            // X
            case KeyEvent.KEYCODE_BUTTON_X:
                gckey = GCKeyType.GCKeyX;
                break;
            // Y
            case KeyEvent.KEYCODE_BUTTON_Y:
                gckey = GCKeyType.GCKeyY;
                break;
            // L1
            case KeyEvent.KEYCODE_BUTTON_L1:
                gckey = GCKeyType.GCKeyLEFT_SHOULDER;
                break;
            // R1
            case KeyEvent.KEYCODE_BUTTON_R1:
                gckey = GCKeyType.GCKeyRIGHT_SHOULDER;
                break;
            // L3
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                gckey = GCKeyType.GCKeyLEFT_THUMB;
                break;
            // R3
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                gckey = GCKeyType.GCKeyRIGHT_THUMB;
                break;
            // DPAD_LEFT
            case KeyEvent.KEYCODE_DPAD_LEFT:
                gckey = GCKeyType.GCKeyDPAD_LEFT;
                break;
            // DPAD_RIGHT
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                gckey = GCKeyType.GCKeyDPAD_RIGHT;
                break;
            // DPAD_UP
            case KeyEvent.KEYCODE_DPAD_UP:
                gckey = GCKeyType.GCKeyDPAD_UP;
                break;
            // DPAD_DOWN
            case KeyEvent.KEYCODE_DPAD_DOWN:
                gckey = GCKeyType.GCKeyDPAD_DOWN;
                break;
            // BACK
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                gckey = GCKeyType.GCKeyBACK;
                break;
            // START
            case KeyEvent.KEYCODE_BUTTON_START:
                gckey = GCKeyType.GCKeySTART;
                break;
            default:
                gckey = GCKeyType.GCKeyNone;
                break;
        }

        AcLog.d(TAG, "convertKey: " + gckey);
        // Key numbers are used as bit flags. For example, with a stored mask of 5 and a key number
        // of 4, ACTION_DOWN leaves 5, while any other action clears the bit and leaves 1.
        if (action == KeyEvent.ACTION_DOWN) {
            keyStatus |= gckey.getNumber();
        } else {
            keyStatus &= ~gckey.getNumber();
        }
        AcLog.d(TAG, "keyStatus: " + keyStatus);
        InputGCGamepad.Builder builder = InputGCGamepad.newBuilder();

        // The updated mask is stored before the message is built, so the next event for this pad
        // starts from it.
        keyStatusMap.put(id, keyStatus);

        return builder.setButtons(keyStatus)
                .setLx(lx).setLy(ly).setLt(lt).setRx(rx).setRy(ry).setRt(rt)
                .setIndex(id).build();
    }

    /**
     * Drops the stored mask, so the pad's next event starts from 0 again.
     */
    public void recycleGamePadStatus(int id) {
        keyStatusMap.remove(id);
    }

    /**
     * Each event keeps its pointer id, pressure and radius. Its type comes from convertType with
     * the event's position in the list.
     */
    private MessageLite convertTouchEventPcPb(List<BriefMotionEvent> eventList) {
        AcLog.d(TAG, "eventList:" + eventList);
        InputTouchArray.Builder builder = InputTouchArray.newBuilder();
        for (int index = 0; index < eventList.size(); index++) {
            BriefMotionEvent event = eventList.get(index);
            // Coordinates are scaled onto a 2000 by 2000 grid and truncated. An x of 0.5 becomes
            // 1000, and 0.12345 becomes 246.
            InputTouch touch = InputTouch.newBuilder()
                    .setId(event.pointerId)
                    .setType(convertType(index, event.action))
                    .setH(2000)
                    .setW(2000)
                    .setX((int) ((event.x * 2000)))
                    .setY((int) (event.y * 2000))
                    .setPressure(event.pressure)
                    .setRadius(event.radius)
                    .build();
            builder.addTouches(touch);
        }
        return builder.build();
    }

    /**
     * Coordinates stay as floats, and the action is copied as is. The list position plays no part.
     */
    private MessageLite convertTouchEventARMPb(List<BriefMotionEvent> eventList, int checkId) {
        InputTouchARMArray.Builder builder = InputTouchARMArray.newBuilder();
        for (BriefMotionEvent event : eventList) {
            InputTouchARM touchARM = InputTouchARM.newBuilder()
                    .setX(event.x)
                    .setY(event.y)
                    .setAction(event.action)
                    .setPointerId(event.pointerId)
                    .build();
            builder.addTouches(touchARM);
        }
        // The check id is set once for the whole batch, not per touch.
        builder.setCheckId(checkId);
        return builder.build();
    }

    /**
     * Splits an Android action into the action code and the pointer index of the pointer that
     * changed. Only that pointer gets the action's touch type; every other pointer in the batch is
     * reported as a move.
     */
    private TouchType convertType(int index, int action) {

        // The low byte is the action code and the rest is the pointer index. For example, 261
        // (0x0105) gives action 5, ACTION_POINTER_DOWN, for index 1: list item 1 becomes TouchDown
        // and the rest TouchMove.
        int touchAction = action % 256;
        int touchPointerIndex = action / 256;
        if (index == touchPointerIndex) {
            switch (touchAction) {
                case MotionEvent.ACTION_UP:
                    return TouchType.TouchUp;
                case MotionEvent.ACTION_CANCEL:
                    return TouchType.TouchCancel;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    return TouchType.TouchDown;
                case MotionEvent.ACTION_POINTER_UP:
                    return TouchType.TouchUp;
                case MotionEvent.ACTION_MOVE:
                default:
                    return TouchType.TouchMove;
            }
        } else {
            return TouchType.TouchMove;
        }
    }

    /**
     * Shorthand for the main JSON sender with no gap.
     */
    private int sendJsonMessage(String podId, int event, Object event_model) {
        return sendJsonMessage(podId, event, event_model, 0);
    }

    /**
     * Takes a DataPacket from the pool, stores the model's JSON as the event_data string,
     * serializes the packet and sends it. The model is encoded twice, so a model {"a":1} travels
     * as the string "{\"a\":1}" inside the outer JSON.
     */
    private int sendJsonMessage(String podId, int event, Object event_model, int gapUs) {
        final DataPacket packet = DataPacket.obtain(event);
        try {
            IJsonConverter jsonConverter = SDKContext.getJsonConverter();
            // A null model becomes an empty string rather than "null".
            packet.event_data = (event_model != null) ? jsonConverter.toJson(event_model) : "";
            return mCoreEngine.sendMessage(podId, jsonConverter.toJson(packet), gapUs);
        } finally {
            // The packet goes back to the pool even if serialization or sending throws. It must
            // not be used after this method returns.
            ModelPool.recycleModel(packet);
        }
    }

    /**
     * Same as sendJsonMessage, but also stores the extra_data map on the packet, which is how
     * sendTouch passes its check id.
     */
    private int sendJsonMessageWithExtra(String podId, int event, Object event_model, Map<String, Object> extra_data, int gapUs) {
        final DataPacketWithExtra packetWithExtra = DataPacketWithExtra.obtain(event);
        try {
            IJsonConverter jsonConverter = SDKContext.getJsonConverter();
            packetWithExtra.event_data = (event_model != null) ? jsonConverter.toJson(event_model) : "";
            packetWithExtra.extra_data = extra_data;
            return mCoreEngine.sendMessage(podId, jsonConverter.toJson(packetWithExtra), gapUs);
        } finally {
            ModelPool.recycleModel(packetWithExtra);
        }
    }

    /**
     * Sends a string that is already JSON as event_data without encoding it again, always with gap
     * 0. Like the other JSON helpers, it neither checks interception nor asks whether the engine
     * is prepared.
     */
    private int sendJsonMessageString(String podId, int event, String dataString) {
        DataPacket packet = DataPacket.obtain(event);
        try {
            packet.event_data = dataString;
            return mCoreEngine.sendMessage(podId, SDKContext.getJsonConverter().toJson(packet), 0);
        } finally {
            ModelPool.recycleModel(packet);
        }
    }

    /**
     * Protobuf shorthand with gap 0 and header version 1.
     */
    private int sendPbMessage(String podId, int mainType, int subType, MessageLite custom) {
        return sendPbMessage(podId, mainType, subType, custom, 0);
    }

    /**
     * Protobuf shorthand with header version 1.
     */
    private int sendPbMessage(String podId, int mainType, int subType, MessageLite custom, int gapUs) {
        return sendPbMessage(podId, mainType, subType, (short) 1, custom, gapUs);
    }

    /**
     * The one place every protobuf send passes through. It returns -2 when intercepted, -1 when
     * the engine is not prepared, and otherwise the engine's result.
     */
    private int sendPbMessage(String podId, int mainType, int subType, short version, MessageLite custom, int gapUs) {
        // The exemption check builds a new pair from the two types and looks it up in
        // mSpecialEventSet.
        if (isIntercept && !mSpecialEventSet.contains(Pair.create(mainType, subType))) {
            return -2;
        }
        if (isPrintLog(custom)) {
            AcLog.d("PbHelper", "sendPbMessage" + podId + "mainType" + mainType + "subtype" + subType + "," + custom);
        }
        // The message is serialized and prefixed with the header that handlePBEvent reads on the
        // receiving side. mainType and subType are narrowed to short.
        byte[] bytes = generatePacket(mIsPc, version, (short) mainType,
                (short) subType, custom.toByteArray());
        // A message built while the engine is not prepared is logged and dropped, not queued.
        if (mCoreEngine.isPrepared()) {
            return mCoreEngine.sendBinaryMessage(podId, bytes, gapUs);
        } else {
            AcLog.w(TAG, "msg send fail :" + custom);
            return -1;
        }
    }

    /**
     * Skips debug logging for touch batches, delay tests and text message-channel messages, which
     * are frequent or carry user text.
     */
    private boolean isPrintLog(MessageLite msg) {
        return !(msg instanceof InputTouchARMArray
                || msg instanceof InputTouchArray
                || msg instanceof BusinessDelayTestClient
                || msg instanceof BusinessMsgChannel);
    }

    /**
     * Registers, for each inbound id pair from DCCons, the protobuf parser for its payload. These
     * are the types PbHelper can produce for payloads from handlePBEvent, and the types listeners
     * passed to subscribe() receive.
     */
    private PbHelper createPbHelper() {
        return new PbHelper() {
            @Override
            protected void onCreate() {
                register(DCCons.ID_MsgOutputGCVibration, OutputGCVibration::parseFrom);
                register(DCCons.ID_MsgIMEControl, IMEControl::parseFrom);
                register(DCCons.ID_MsgBusinessControlStart, BusinessControlStart::parseFrom);
                register(DCCons.ID_MsgBusinessControlChange, BusinessControlChangeResp::parseFrom);
                register(DCCons.ID_MsgBusinessControlPlayerUpdate, BusinessControlPlayerUpdate::parseFrom);
                register(DCCons.ID_MsgBusinessOrientation, BusinessOrientationPod::parseFrom);
                register(DCCons.ID_MsgBusinessVibrator, BusinessVibrator::parseFrom);
                register(DCCons.ID_MsgBusinessSessionClose, BusinessSessionClosePod::parseFrom);
                register(DCCons.ID_MsgBusinessUserStatus, BusinessUserStatusPod::parseFrom);
                register(DCCons.ID_MsgBusinessAutoRecycleTime, BusinessAutoRecycleTimePod::parseFrom);
                register(DCCons.ID_MsgBusinessUserProfile, BusinessUserProfilePod::parseFrom);
                // Inbound sensor data under this id is parsed as SensorDataLocation.
                register(DCCons.ID_MsgSensorData, SensorDataLocation::parseFrom);
                register(DCCons.ID_MsgBusinessBackgroundApp, BusinessBackgroundAppPod::parseFrom);
                register(DCCons.ID_MsgBusinessAppFramework, BusinessAppFrameworkPod::parseFrom);
                register(DCCons.ID_MsgBusinessScreenshot, BusinessScreenshotPod::parseFrom);
                register(DCCons.ID_MsgBusinessPodStatus, BusinessPodStatus::parseFrom);
                register(DCCons.ID_MsgBusinessFocusWindow, BusinessFocusWindowPod::parseFrom);
                register(DCCons.ID_MsgBusinessAppCrossDisplays, BusinessAppCrossDisplays::parseFrom);
                register(DCCons.ID_MsgBusinessLocation, BusinessLocationPod::parseFrom);
                register(DCCons.ID_MsgBusinessMsgChannel, BusinessMsgChannel::parseFrom);
                register(DCCons.ID_MsgBusinessBinaryMsgChannel, BusinessMsgChannelBinary::parseFrom);
                register(DCCons.ID_MsgDeviceControl,DeviceControl::parseFrom);
                register(DCCons.ID_MsgAVOutputVideoFormatLevel, AVVideoFormatLevelResp::parseFrom);
                register(DCCons.ID_MsgRawType_String, RawString::parseFrom);
                register(DCCons.ID_MsgBusinessScreenRecord, BusinessScreenRecordPod::parseFrom);
                register(DCCons.ID_MsgBusinessDisplayPolicy, BusinessDisplayPolicyPod::parseFrom);
                register(DCCons.ID_MsgBusinessForwardState, BusinessForwardState::parseFrom);
                register(DCCons.ID_MsgBusinessFileChannel,BusinessFileChannelPod::parseFrom);
                register(DCCons.ID_MsgBusinessClipboard,BusinessClipboard::parseFrom);
                register(DCCons.ID_MsgOutputCursorVisibility, OutputCursorVisibility::parseFrom);
                register(DCCons.ID_MsgOutputCursorImage, OutputCursorImage::parseFrom);
                register(DCCons.ID_MsgBusinessSessionMode, BusinessSessionModeResp::parseFrom);
                register(DCCons.ID_MsgBusinessPodStreamChange, BusinessPodStreamChangeResp::parseFrom);
                register(DCCons.ID_MsgBusinessShield, BusinessShield::parseFrom);
                register(DCCons.ID_MsgDeviceStatus, DeviceState::parseFrom);
                register(DCCons.ID_MgsBusinessCountDown, BusinessMsgCountDown::parseFrom);
                register(DCCons.ID_MsgBusinessRestCountDown, BusinessMsgResetCountDownPod::parseFrom);
                register(DCCons.ID_MsgBusinessImeState, OutputImeState::parseFrom);

            }
        };
        
    }

    /**
     * Forwards a listener for one main type and sub type to the helper. The listener's event type
     * T has to match the parser registered for that id.
     */
    public <T> void subscribe(int mainType, int subType, EventListener<T> listener) {
        if (null != mPbHelper) {
            mPbHelper.subscribe(mainType, subType, listener);
        }
    }

    /**
     * Same as the other overload, taking the id pair in the form DCCons defines.
     */
    public <T> void subscribe(Pair<Integer, Integer> id, EventListener<T> listener) {
        if (null != mPbHelper) {
            mPbHelper.subscribe(id.first, id.second, listener);
        }
    }

    /**
     * Receives the parsed message together with the id of the pod it came from.
     */
    public interface EventListener<T> {
        void onChange(T event, String from);
    }

    /**
     * Empties the helper, drops the DataBus subscription and forgets every gamepad mask. After
     * this no listener is called, and pads start again from mask 0.
     */
    public void clear() {
        mPbHelper.clear();
        mSubscriberHelper.unsubscribe();
        keyStatusMap.clear();
    }
}
