/*
 * Holds the integer codes this package uses for media settings, states, change reasons and errors,
 * as public static final int fields grouped by shared name prefixes, with no methods or shared
 * state. Each group is its own numbering, so one number means different things in different
 * groups: 1 is a 0-degree rotation, the H264 codec and CONNECTION_STATE_DISCONNECTED. A value only
 * has meaning next to the field or parameter it came from. Some groups start at 0, others at 1,
 * and some use -1 for a default or unknown entry, so a zero-initialized int is not always a member
 * of a group. These are compile-time constants, which Java inlines into calling classes, so
 * changing a value requires recompiling every class that reads it.
 */
package com.bytedance.llama.cllama.engine;

/**
 * Declares only static fields and no constructor or methods, so each value is read through the
 * class name without an instance.
 */
public class LMConstants {
    /**
     * Rotation codes run from 1 to 4 rather than in degrees, and the degree value is (code - 1) *
     * 90. For example, VIDEO_ROTATION_180 = 3 gives (3 - 1) * 90 = 180. Code 0 belongs to neither
     * rotation group.
     */
    public final static int VIDEO_ROTATION_0 = 1;
    public final static int VIDEO_ROTATION_90 = 2;
    public final static int VIDEO_ROTATION_180 = 3;
    public final static int VIDEO_ROTATION_270 = 4;

    /**
     * Uses the same 1 to 4 numbering as the VIDEO_ROTATION group, so a number alone does not show
     * which of the two groups it came from.
     */
    public final static int RENDER_ROTATION_0 = 1;
    public final static int RENDER_ROTATION_90 = 2;
    public final static int RENDER_ROTATION_180 = 3;
    public final static int RENDER_ROTATION_270 = 4;

    /**
     * The front camera is 0, so 0 here is a real camera choice rather than an unset value.
     */
    public final static int CAMERA_ID_FRONT = 0;
    public final static int CAMERA_ID_BACK = 1;

    public final static int VIDEO_FRAME_BUFFER_TYPE_UNKNOWN = 0;
    public final static int VIDEO_FRAME_BUFFER_TYPE_RAW_MEMORY = 1;
    // iOS/macOS video buffer type
    public final static int VIDEO_FRAME_BUFFER_TYPE_CVPIXELBUFFER = 2;

    public final static int VIDEO_FRAME_BUFFER_TYPE_GL_TEXTURE = 3;

    public final static int VIDEO_FRAME_BUFFER_TYPE_D3D11 = 4;

    public final static int VIDEO_FRAME_BUFFER_TYPE_CUDA = 5;

    public final static int VIDEO_PIXEL_FORMAT_UNKNOWN = 0;
    public final static int VIDEO_PIXEL_FORMAT_I420 = 1;
    public final static int VIDEO_PIXEL_FORMAT_NV12 = 2;
    public final static int VIDEO_PIXEL_FORMAT_NV21 = 3;
    public final static int VIDEO_PIXEL_FORMAT_RGB24 = 4;
    public final static int VIDEO_PIXEL_FORMAT_RGBA = 5;
    public final static int VIDEO_PIXEL_FORMAT_ARGB = 6;
    public final static int VIDEO_PIXEL_FORMAT_BGRA = 7;
    public final static int VIDEO_PIXEL_FORMAT_TEXTURE_2D = 8;
    public final static int VIDEO_PIXEL_FORMAT_TEXTURE_OES = 9;

    // video source
    public final static int VIDEO_SOURCE_TYPE_EXTERNAL = 0;
    public final static int VIDEO_SOURCE_TYPE_INTERNAL = 1;

    /**
     * Adds DIRECT = 2 to the EXTERNAL = 0 and INTERNAL = 1 pair used by the source groups.
     */
    public final static int VIDEO_RENDER_TYPE_EXTERNAL = 0;
    public final static int VIDEO_RENDER_TYPE_INTERNAL = 1;
    public final static int VIDEO_RENDER_TYPE_DIRECT = 2;

    /**
     * Audio source and audio render types both use EXTERNAL = 0 and INTERNAL = 1, the same as the
     * video source group.
     */
    public final static int AUDIO_SOURCE_TYPE_EXTERNAL = 0;
    public final static int AUDIO_SOURCE_TYPE_INTERNAL = 1;
    public final static int AUDIO_RENDER_TYPE_EXTERNAL = 0;
    public final static int AUDIO_RENDER_TYPE_INTERNAL = 1;

    public final static int AUDIO_CODEC_ID_OPUS = 1;
    public final static int AUDIO_CODEC_ID_AAC = 2;

    /**
     * Codec ids start at 1, so 0 is not a valid audio or video codec id. H264 = 1 and H265 = 2
     * match VIDEO_CODEC_TYPE below, which adds AUTO = 0, so any type other than AUTO equals the id
     * of the same codec.
     */
    public final static int VIDEO_CODEC_ID_H264 = 1;
    public final static int VIDEO_CODEC_ID_H265 = 2;

    /**
     * Removal reasons run from 0 to 6, and OTHER = 5 comes before PRIVILEGE_TOKEN_EXPIRED = 6, so
     * OTHER is not the highest code.
     */
    public final static int STREAM_REMOVE_REASON_UNPUBLISH = 0;
    public final static int STREAM_REMOVE_REASON_PUBLISH_FAILED = 1;
    public final static int STREAM_REMOVE_REASON_KEEP_LIVE_FAILED = 2;
    public final static int STREAM_REMOVE_REASON_CLIENT_DISCONNECTED = 3;
    public final static int STREAM_REMOVE_REASON_REPUBLISH = 4;
    public final static int STREAM_REMOVE_REASON_OTHER = 5;
    public final static int STREAM_REMOVE_REASON_PRIVILEGE_TOKEN_EXPIRED = 6;

    // 音乐场景
    public static final int AUDIO_SCENARIO_MUSIC = 0;
    // 高清语音场景
    public static final int AUDIO_SCENARIO_HIGHQUALITY_COMMUNICATION = 1;
    // 通话场景
    public static final int AUDIO_SCENARIO_COMMUNICATION = 2;
    // 游戏串流场景
    public static final int AUDIO_SCENARIO_GAME_STREAMING = 4;
    // 高质量聊天场景
    public static final int AUDIO_SCENARIO_HIGHQUALITY_CHAT = 5;

    public final static int VIDEO_CODEC_TYPE_AUTO = 0;
    public final static int VIDEO_CODEC_TYPE_H264 = 1;
    public final static int VIDEO_CODEC_TYPE_H265 = 2;

    /**
     * Remote video and remote audio states share the numbering 0 to 4, and their change reasons
     * share 0 to 7, so a value maps to the same-named entry in either group.
     */
    public final static int REMOTE_VIDEO_STATE_STOPPED = 0;
    public final static int REMOTE_VIDEO_STATE_STARTING = 1;
    public final static int REMOTE_VIDEO_STATE_DECODING = 2;
    public final static int REMOTE_VIDEO_STATE_FROZEN = 3;
    public final static int REMOTE_VIDEO_STATE_FAILED = 4;

    /**
     * Reasons 3 to 6 form mute and unmute pairs: 3 and 4 are local, 5 and 6 are remote. Within
     * that range an odd code is muted and an even code is unmuted.
     */
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_INTERNAL = 0;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_CONGESTION = 1;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_RECOVERY = 2;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_MUTED = 3;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_UNMUTED = 4;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_MUTED = 5;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_UNMUTED = 6;
    public final static int REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_OFFLINE = 7;

    public final static int REMOTE_AUDIO_STATE_STOPPED = 0;
    public final static int REMOTE_AUDIO_STATE_STARTING = 1;
    public final static int REMOTE_AUDIO_STATE_DECODING = 2;
    public final static int REMOTE_AUDIO_STATE_FROZEN = 3;
    public final static int REMOTE_AUDIO_STATE_FAILED = 4;

    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_INTERNAL = 0;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_NETWORK_CONGESTION = 1;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_NETWORK_RECOVERY = 2;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_MUTED = 3;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_UNMUTED = 4;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_MUTED = 5;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_UNMUTED = 6;
    public final static int REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_OFFLINE = 7;


    // VideoApplyRotation。
    public final static int VIDEO_APPLY_ROTATION_DEFAULT = -1;
    /**
     * Apply-rotation uses -1 for the default and 0 for zero degrees, unlike the VIDEO_ROTATION
     * group, where zero degrees is 1.
     */
    public final static int VIDEO_APPLY_ROTATION_DEGREE_0 = 0;

    /**
     * Only one message mode is defined.
     */
    public final static int MESSAGE_MODE_RELIABLE_ORDERED = 0;

    // log type
    public final static int LOG_TYPE_CONSOLE = 0;
    public final static int LOG_TYPE_FILE = 1;

    // RenderMode
    public final static int RENDER_MODE_SCALE_TO_WINDOW = 1;
    /**
     * Render modes start at 1, so 0 is not a render mode.
     */
    public final static int RENDER_MODE_FIT = 2;
    public final static int RENDER_MODE_FIT_WITH_CROP = 3;

    // audio route
    public final static int AUDIO_ROUTE_DEFAULT = 0;
    /**
     * Route 0 is DEFAULT, and 1 to 5 name specific outputs.
     */
    public final static int AUDIO_ROUTE_HEADSET = 1;
    public final static int AUDIO_ROUTE_EARPIECE = 2;
    public final static int AUDIO_ROUTE_SPEAKERPHONE = 3;
    public final static int AUDIO_ROUTE_HEADSET_BLUETOOTH = 4;
    public final static int AUDIO_ROUTE_HEADSET_USB = 5;

    // 网络类型
    public final static int NETWORK_TYPE_DISCONNECTED = 0;
    public final static int NETWORK_TYPE_LAN = 1;
    public final static int NETWORK_TYPE_WIFI = 2;
    public final static int NETWORK_TYPE_MOBILE_2G = 3;
    public final static int NETWORK_TYPE_MOBILE_3G = 4;
    public final static int NETWORK_TYPE_MOBILE_4G = 5;
    public final static int NETWORK_TYPE_MOBILE_5G = 6;
    /**
     * UNKNOWN is -1 and is declared last, while DISCONNECTED takes 0, so 0 reports a known state
     * rather than a missing one.
     */
    public final static int NETWORK_TYPE_UNKNOWN = -1;

    //网络质量状态
    /**
     * 未知网络质量
     */
    public final static int NETWORK_QUALITY_UNKNOWN = 0;
    /**
     * 最优网络质量
     */
    public final static int NETWORK_QUALITY_EXCELLENT = 1;
    /**
     * 较优网络质量
     */
    public final static int NETWORK_QUALITY_GOOD = 2;
    /**
     * 适中网络质量
     */
    public final static int NETWORK_QUALITY_POOR = 3;
    /**
     * 较差网络质量
     */
    public final static int NETWORK_QUALITY_BAD = 4;
    /**
     * 非常差的网络质量
     */
    public final static int NETWORK_QUALITY_VBAD = 5;
    /**
     * 连接不可用
     */
    public final static int NETWORK_QUALITY_DOWN = 6;

    /**
     * 手动停止
     */
    public final static int NETWORK_DETECTION_STOP_REASON_USER = 0;
    /**
     * 探测超时停止
     */
    public final static int NETWORK_DETECTION_STOP_REASON_TIMEOUT = 1;
    /**
     * 检测过程中连接断开
     */
    public final static int NETWORK_DETECTION_STOP_REASON_CONNECTION_LOST = 2;
    /**
     * 检测过程中开始推流
     */
    public final static int NETWORK_DETECTION_STOP_REASON_STREAMING = 3;
    /**
     * sdk 内部错误
     */
    public final static int NETWORK_DETECTION_STOP_REASON_INNER_ERROR = 4;

    /**
     * Link type UP is 0 and DOWN is 1.
     */
    public final static int NETWORK_DETECTION_LINK_TYPE_UP = 0;
    public final static int NETWORK_DETECTION_LINK_TYPE_DOWN = 1;

    // 连接状态
    public final static int CONNECTION_STATE_DISCONNECTED = 1;
    /**
     * Connection states start at 1 with DISCONNECTED, so 0 is outside this group. RECONNECTED = 5
     * is a separate state from CONNECTED = 3.
     */
    public final static int CONNECTION_STATE_CONNECTING = 2;
    public final static int CONNECTION_STATE_CONNECTED = 3;
    public final static int CONNECTION_STATE_RECONNECTING = 4;
    public final static int CONNECTION_STATE_RECONNECTED = 5;
    public final static int CONNECTION_STATE_LOST = 6;

    // 错误码
    public final static int ERROR_CODE_AUTHENTICATION = -1000;
    // 鉴权失败
    public final static int ERROR_CODE_AUTHENTICATION_FAIL = -1001;

    //连接网络错误
    public final static int ERROR_CODE_CONNECTION = -2000;
    // 网络请求超时
    public final static int ERROR_CODE_CONNECTION_TIMEOUT = -2001;
    // 网络服务器异常、故障
    public final static int ERROR_CODE_CONNECTION_SERVER_ERROR = -2002;
    // 本地网络断开连接
    public final static int ERROR_CODE_CONNECTION_LOCAL_NETWORK_DISCONNECT = -2003;

    //参数错误
    public final static int ERROR_CODE_PARAM = -4000;
    // 初始化参数配置为空
    public final static int ERROR_CODE_PARAM_CONNECTION_CONFIG_IS_NULL = -4001;
    // 初始化参数配置中IP为空
    public final static int ERROR_CODE_PARAM_CONNECTION_CONFIG_IP_IS_NULL = -4002;
    // 初始化参数配置中端口号异常
    public final static int ERROR_CODE_PARAM_CONNECTION_CONFIG_PORT_IS_INVALID = -4003;
    // 初始化参数配置中UserId为空
    public final static int ERROR_CODE_PARAM_CONNECTION_CONFIG_LOCAL_USERID_IS_NULL = -4004;
    // 初始化参数配置中Token为空
    public final static int ERROR_CODE_PARAM_CONNECTION_CONFIG_TOKEN_IS_NULL = -4005;

    // 拉流失败
    public final static int ERROR_CODE_STREAM = -3000;
    // 视频解码失败
    public final static int ERROR_CODE_STREAM_VIDEO_DECODE_FAIL = -3001;
    // 音频解码失败
    public final static int ERROR_CODE_STREAM_AUDIO_DECODE_FAIL = -3002;
    // 客户端流接收类型配置错误(音频、视频)
    public final static int ERROR_CODE_STREAM_TYPE_NOT_SUPPORT = -3003;

    //发送数据失败
    public final static int ERROR_NET_SEND_ERROR = -6000;
    // 发送流数据失败
    public final static int ERROR_NET_SEND_STREAM_ERROR = -6001;
    // 发送自定义命令错误
    public final static int ERROR_NET_SEND_COMMAND_ERROR = -6002;

    /**
     * Error codes are grouped by thousands: -1000 authentication, -2000 connection, -3000 stream,
     * -4000 parameter, -5000 for this code and -6000 sending. Sub-codes count down from their
     * base, as in -2003 = -2000 - 3. Java integer division truncates toward zero, so -2003 / 1000
     * = -2 gives the group index.
     */
    public final static int ERROR_CODE_ISC = -5000;

    //远端视频渲染位置
    public final static int REMOTE_VIDEO_RENDER_POSITION_AFTER_DECODER = 0;
    public final static int REMOTE_VIDEO_RENDER_POSITION_AFTER_POST_PROCESS = 1;

    //镜像类型
    /**
     * 关闭镜像
     */
    public final static int MIRROR_MODE_NONE = 0;
    /**
     * 开启镜像
     */
    public final static int MIRROR_MODE_RENDER = 1;

    /**
     * Frame duration codes are indices, not milliseconds: 10, 20 and 40 ms map to 1, 2 and 3, and
     * 0 means none.
     */
    public final static int AUDIO_FRAME_DURATION_NONE = 0;
    public final static int AUDIO_FRAME_DURATION_10MS = 1;
    public final static int AUDIO_FRAME_DURATION_20MS = 2;
    public final static int AUDIO_FRAME_DURATION_40MS = 3;

    /**
     * Besides NONE, the only sample format defined is 16-bit.
     */
    public final static int AUDIO_SAMPLE_FORMAT_NONE = 0;
    public final static int AUDIO_SAMPLE_FORMAT_16BIT = 1;

    /**
     * Sample rate codes are not ordered by frequency: 48 kHz is 4 and 44 kHz is 5. Comparing codes
     * numerically therefore does not compare rates.
     */
    public final static int AUDIO_SAMPLE_RATE_NONE = 0;
    public final static int AUDIO_SAMPLE_RATE_8KHZ = 1;
    public final static int AUDIO_SAMPLE_RATE_16KHZ = 2;
    public final static int AUDIO_SAMPLE_RATE_24KHZ = 3;
    public final static int AUDIO_SAMPLE_RATE_48KHZ = 4;
    public final static int AUDIO_SAMPLE_RATE_44KHZ = 5;

    /**
     * Channel codes equal the channel count: MONO = 1 and STEREO = 2, with 0 meaning none.
     */
    public final static int AUDIO_CHANNELS_NONE = 0;
    public final static int AUDIO_CHANNELS_MONO = 1;
    public final static int AUDIO_CHANNELS_STEREO = 2;

    /**
     * AUTO is 0 here, as it is in VIDEO_CODEC_TYPE.
     */
    public final static int VIDEO_CODEC_MODE_AUTO = 0;
    public final static int VIDEO_CODEC_MODE_SOFTWARE = 1;
    public final static int VIDEO_CODEC_MODE_HARDWARE = 2;

    public final static int ENCODER_PREFERENCE_DISABLEDDISABLED = 0 ;
    public final static int ENCODER_PREFERENCE_MAINTAINFRAMERATE = 1;
    public final static int ENCODER_PREFERENCE_MAINTAINQUALITY = 2;
    public final static int ENCODER_PREFERENCE_BALANCE = 3;

    /**
     * Playing the first frame.
     */
    public final static int FIRST_FRAME_PLAY_STATE_PLAYING = 0;
    /**
     * First frame played.
     */
    public final static int FIRST_FRAME_PLAY_STATE_PLAYED = 1;
    /**
     * Playing video stream finished.
     */
    public final static int FIRST_FRAME_PLAY_STATE_END = 2;

    /**
     * 首帧发送中。
     */
    public final static int FIRST_FRAME_SEND_STATE_SENDING = 0;
    /**
     * 首帧已发出。
     */
    public final static int FIRST_FRAME_SEND_STATE_SENT = 1;
    /**
     * 发送已结束。
     */
    public final static int FIRST_FRAME_SEND_STATE_END = 2;

    /**
     * 本地音频流状态
     */
    public final static int LOCAL_AUDIO_STREAM_STATE_STOPPED = 0;
    public final static int LOCAL_AUDIO_STREAM_STATE_RECORDING = 1;
    public final static int LOCAL_AUDIO_STREAM_STATE_ENCODING = 2;
    public final static int LOCAL_AUDIO_STREAM_STATE_FAILED = 3;

    /**
     * Audio and video error codes 0 to 3 match by name, but they differ from 4 on: audio 4 is
     * RECORD_FAILURE while video 4 is DEVICE_NOT_FOUND. The two groups cannot share one lookup
     * beyond 3.
     */
    public final static int LOCAL_AUDIO_STREAM_ERROR_OK = 0;
    public final static int LOCAL_AUDIO_STREAM_ERROR_FAILURE = 1;
    public final static int LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
    public final static int LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY = 3;
    public final static int LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE = 4;
    public final static int LOCAL_AUDIO_STREAM_ERROR_ENCODE_FAILURE = 5;
    public final static int LOCAL_AUDIO_STREAM_ERROR_NO_RECORDING_DEVICE = 6;

    /**
     * 本地视频流状态
     */
    public final static int LOCAL_VIDEO_STREAM_STATE_STOPPED = 0;
    /**
     * Uses the same 0 to 3 state numbering as the local audio stream states.
     */
    public final static int LOCAL_VIDEO_STREAM_STATE_RECORDING = 1;
    public final static int LOCAL_VIDEO_STREAM_STATE_ENCODING = 2;
    public final static int LOCAL_VIDEO_STREAM_STATE_FAILED = 3;

    /**
     * Video errors go up to 7 with DEVICE_DISCONNECTED, one more code than the audio group's 6.
     */
    public final static int LOCAL_VIDEO_STREAM_ERROR_OK = 0;
    public final static int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;
    public final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
    public final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;
    public final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND = 4;
    public final static int LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE = 5;
    public final static int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 6;
    public final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED = 7;

    /**
     * 订阅的媒体流为音频流
     */
    public final static int MEDIA_STREAM_TYPE_AUDIO = 2;
    /**
     * 订阅的媒体流为视频流
     */
    public final static int MEDIA_STREAM_TYPE_VIDEO = 1;
    /**
     * 订阅的媒体流为音频和视频流
     */
    public final static int MEDIA_STREAM_TYPE_BOTH = 3;

    /**
     * Room states run from 0 to 2, and join success is 0.
     */
    public final static int ROOM_STATE_JOIN_SUCCESS = 0;
    public final static int ROOM_STATE_JOIN_FAILED = 1;
    public final static int ROOM_STATE_LEFT = 2;

    /**
     * Change reasons mix two ranges. The first is 0 to 3 for join, reconnect, leave and HTTP
     * timeout, declared below out of numeric order. The second starts at 10000, with
     * SERVER_INTERNAL_ERROR = 19999 and UNKNOWN = 20000 at the top.
     */
    public final static int ROOM_STATE_CHANGE_REASON_VALIDATION_FAILED = 10000;
    public final static int ROOM_STATE_CHANGE_REASON_NO_PUBLISHER = 10001;
    public final static int ROOM_STATE_CHANGE_REASON_FETCH_CONFIG_FAILED = 10002;
    public final static int ROOM_STATE_CHANGE_REASON_NO_LGW = 10003;
    public final static int ROOM_STATE_CHANGE_REASON_NO_LMS = 10004;
    public final static int ROOM_STATE_CHANGE_REASON_INVALID_PARAMETER = 10005;
    public final static int ROOM_STATE_CHANGE_REASON_SERVER_INTERNAL_ERROR = 19999;
    public final static int ROOM_STATE_CHANGE_REASON_UNKNOWN = 20000;
    public final static int ROOM_STATE_CHANGE_REASON_HTTP_TIMEOUT = 3;
    public final static int ROOM_STATE_CHANGE_REASON_RECONNECT = 1;
    public final static int ROOM_STATE_CHANGE_REASON_LEAVE_ROOM = 2;
    public final static int ROOM_STATE_CHANGE_REASON_JOIN_ROOM = 0;

    /**
     * The ROOM_STATE_CHANGED names repeat the values of the ROOM_STATE_CHANGE_REASON names, so
     * either name matches the same code. Code 10004 has a name only in the earlier group.
     */
    public final static int ROOM_STATE_CHANGED_REASON_VALIDATION_FAILED = 10000;
    public final static int ROOM_STATE_CHANGED_ERROR_NO_PUBLISHER = 10001;
    public final static int ROOM_STATE_CHANGED_ERROR_FETCH_CONFIG_FAILED = 10002;
    public final static int ROOM_STATE_CHANGED_ERROR_NO_LGW = 10003;
    public final static int ROOM_STATE_CHANGED_ERROR_INVALID_PARAMETER = 10005;
    public final static int ROOM_STATE_CHANGED_ERROR_SERVER_INTERNAL_ERROR = 19999;
    public final static int ROOM_STATE_CHANGED_REASON_UNKNOWN = 20000;
    public final static int ROOM_STATE_CHANGED_REASON_HTTP_TIMEOUT = 3;
    public final static int ROOM_STATE_CHANGED_RECONNECT = 1;
    public final static int ROOM_STATE_CHANGED_REASON_LEAVE_ROOM = 2;
    public final static int ROOM_STATE_CHANGED_JOIN_ROOM = 0;

    /**
     * Send results fall into bands: 0 to 5 plus 17 and 18, then 100 to 106 under the invalid-state
     * and invalid-parameter comments, then 1000 for unknown. Only 0 means success.
     */
    public final static int USER_MESSAGE_SEND_RESULT_SUCCESS = 0;
    public final static int USER_MESSAGE_SEND_RESULT_TIMEOUT = 1;
    public final static int USER_MESSAGE_SEND_RESULT_NETWORK_DISCONNECTED = 2;
    public final static int USER_MESSAGE_SEND_RESULT_NO_RECEIVER = 3;
    public final static int USER_MESSAGE_SEND_RESULT_NO_RELAY_PATH = 4;
    public final static int USER_MESSAGE_SEND_RESULT_EXCEED_QPS = 5;
    public final static int USER_MESSAGE_SEND_RESULT_E2BS_SEND_FAILED = 17;
    public final static int USER_MESSAGE_SEND_RESULT_E2BS_RETURN_FAILED = 18;
    public final static int USER_MESSAGE_SEND_RESULT_UNKNOWN = 1000;
    // invalid state
    public final static int USER_MESSAGE_SEND_RESULT_NOT_JOIN = 100;
    public final static int USER_MESSAGE_SEND_RESULT_INIT = 101;
    public final static int USER_MESSAGE_SEND_RESULT_NO_CONNECTION = 102;
    // invalid parameter
    public final static int USER_MESSAGE_SEND_RESULT_EXCEED_MAX_LENGTH = 103;
    public final static int USER_MESSAGE_SEND_RESULT_EMPTY_USER = 104;
    public final static int USER_MESSAGE_SEND_RESULT_NOT_LOGIN = 105;
    public final static int USER_MESSAGE_SEND_RESULT_SERVER_PARAMS_NOT_SET = 106;

    /**
     * Offline reasons run from 0 to 5, and 3 to 5 are the three kick cases.
     */
    public final static int USER_OFFLINE_REASON_QUIT = 0;
    public final static int USER_OFFLINE_REASON_DROPPED = 1;
    public final static int USER_OFFLINE_REASON_SWITCH_TO_INVISIBLE = 2;
    public final static int USER_OFFLINE_REASON_KICKED_BY_ADMIN = 3;
    public final static int USER_OFFLINE_REASON_KICKED_BY_SAME_USER = 4;
    public final static int USER_OFFLINE_REASON_KICKED_BY_MAX_COUNT = 5;

    /**
     * Subscribe state 0 is success, and 1 to 3 are failures.
     */
    public final static int SUBSCRIBE_STATE_SUCCESS = 0;
    public final static int SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM = 1;
    public final static int SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND = 2;
    public final static int SUBSCRIBE_STATE_FAILED_OVER_LIMIT = 3;

    /**
     * These are numbered differently from MEDIA_STREAM_TYPE. Audio is 0 here but 2 there, and BOTH
     * is 2 here but 3 there, where 3 equals 2 | 1. Here 0 | 1 = 1 is VIDEO, so these values cannot
     * be OR-ed to mean both.
     */
    public final static int PAUSE_RESUME_CONTROL_MEDIA_TYPE_AUDIO = 0;
    public final static int PAUSE_RESUME_CONTROL_MEDIA_TYPE_VIDEO = 1;
    public final static int PAUSE_RESUME_CONTROL_MEDIA_TYPE_BOTH = 2;

    /**
     * The default reason is -1, so 0 here is the PEER reason rather than an unset value.
     */
    public final static int CONNECTION_STATE_CHANGE_REASON_PEER = 0;
    public final static int CONNECTION_STATE_CHANGE_REASON_NETWORK = 1;
    public final static int CONNECTION_STATE_CHANGE_REASON_DEFAULT = -1;

    /**
     * Mirror type uses ON = 1 and OFF = 2, unlike MIRROR_MODE, where off is NONE = 0 and on is
     * RENDER = 1. Both groups use 1 for on, but their values for off differ.
     */
    public final static int VIDEO_RENDER_MIRROR_TYPE_OFF = 2;
    public final static int VIDEO_RENDER_MIRROR_TYPE_ON = 1;
}
