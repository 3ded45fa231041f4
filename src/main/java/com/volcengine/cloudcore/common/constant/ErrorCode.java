/*
 * Defines the SDK's error, warning and game-pod exit codes as static final (code, message) pairs,
 * with the code first and the text second, created once when the class initializes. Each group
 * keeps its own numeric band: 100xx for the start request, 109xx for HTTP and network, 200xx for
 * stream and engine, 300xx for warnings, 400xx for pod and game exits, 500xx for the message
 * channel, and small hex values for a pod's own exit codes. So the leading digit of a five-digit
 * code tells its group, e.g. 40013 / 10000 = 4 puts ERROR_REMOTE_KICKOFF among the exits.
 */
package com.volcengine.cloudcore.common.constant;

import com.volcengine.cloudcore.common.utils.Pair;

/**
 * The SDK's errors and warnings as (code, message). Exit messages of a game pod carry the pod's exit code.
 */
public final class ErrorCode {
    /**
     * The private constructor, together with the final class, means the class is never
     * instantiated or subclassed and only holds static constants.
     */
    private ErrorCode() {
    }

    // Start: the start request and the server's answers to it
    public static final Pair<Integer, String> ERROR_ACCOUNTID_MISMATCH = new Pair<>(10001, "accountid mismatch");
    /**
     * Each message follows the pattern of its constant name with the leading prefix word dropped,
     * lower-cased, and underscores turned into spaces, e.g. ERROR_ACCOUNT_ID_INIT_ERROR gives
     * "account id init error" and ERROR_ERROR_START_INVALID_ROLE gives "error start invalid role".
     * New entries should keep this pattern so that texts stay predictable from names.
     */
    public static final Pair<Integer, String> ERROR_ACCOUNT_ID_INIT_ERROR = new Pair<>(10002, "account id init error");
    public static final Pair<Integer, String> ERROR_ACCOUNT_ID_NOT_FOUND = new Pair<>(10003, "account id not found");
    public static final Pair<Integer, String> ERROR_BUSINESS_ID_ERROR = new Pair<>(10004, "business id error");
    public static final Pair<Integer, String> ERROR_DOWN_STREAM_UNKNOWN_ERROR = new Pair<>(10005, "down stream unknown error");
    public static final Pair<Integer, String> ERROR_ERROR_START_INVALID_ROLE = new Pair<>(10006, "error start invalid role");
    public static final Pair<Integer, String> ERROR_GENERIC_INSTANCE_ERROR = new Pair<>(10007, "generic instance error");
    public static final Pair<Integer, String> ERROR_INSTANCE_OFFLINE = new Pair<>(10008, "instance offline");
    public static final Pair<Integer, String> ERROR_INTERNAL_CONFIG_FAILED = new Pair<>(10009, "internal config failed");
    public static final Pair<Integer, String> ERROR_INTERNAL_POD_MUTE_FAILED = new Pair<>(10010, "internal pod mute failed");
    public static final Pair<Integer, String> ERROR_INTERNAL_POD_START_FAILED = new Pair<>(10011, "internal pod start failed");
    public static final Pair<Integer, String> ERROR_INVALID_REQUEST_PARAMETER = new Pair<>(10012, "invalid request parameter");
    public static final Pair<Integer, String> ERROR_POD_NOT_READY = new Pair<>(10013, "pod not ready");
    public static final Pair<Integer, String> ERROR_REQUEST_PARAMETER_BINDING_ERROR = new Pair<>(10014, "request parameter binding error");
    public static final Pair<Integer, String> ERROR_START_APPLICATION_NOT_EXIST = new Pair<>(10015, "start application not exist");
    public static final Pair<Integer, String> ERROR_START_AUTHENTICATION_FAILED = new Pair<>(10016, "start authentication failed");
    public static final Pair<Integer, String> ERROR_START_AUTHENTICATION_KEY_FAILED = new Pair<>(10017, "start authentication key failed");
    public static final Pair<Integer, String> ERROR_START_CONFIGURATION_CODE_NOT_EXIST = new Pair<>(10018, "start configuration code not exist");
    /**
     * The trailing 2 is kept literally in both the name and the message, so this entry and the one
     * above differ only by that suffix and by code (10018 versus 10019). A startsWith match on
     * "start configuration code not exist" would hit both, so only the code separates them.
     */
    public static final Pair<Integer, String> ERROR_START_CONFIGURATION_CODE_NOT_EXIST2 = new Pair<>(10019, "start configuration code not exist2");
    public static final Pair<Integer, String> ERROR_START_CONFIGURATION_CODE_NOT_READY = new Pair<>(10020, "start configuration code not ready");
    public static final Pair<Integer, String> ERROR_START_CONNECTION_ENDED = new Pair<>(10021, "start connection ended");
    public static final Pair<Integer, String> ERROR_START_GAME_ID_NOT_READY = new Pair<>(10022, "start game id not ready");
    public static final Pair<Integer, String> ERROR_START_GAME_ID_OR_CUSTOM_GAME_ID_NOT_EXIST = new Pair<>(10023, "start game id or custom game id not exist");
    public static final Pair<Integer, String> ERROR_START_IMAGE_MISSING = new Pair<>(10024, "start image missing");
    // The server code of an expired signature; PodStartTask retries once on it.
    public static final Pair<Integer, String> ERROR_START_INVALID_LOCAL_TIME = new Pair<>(100006, "start invalid local time");
    public static final Pair<Integer, String> ERROR_START_MISMATCH_ACCOUNTID = new Pair<>(10026, "start mismatch accountid");
    public static final Pair<Integer, String> ERROR_START_NO_SUFFICIENT_FUND = new Pair<>(10027, "start no sufficient fund");
    public static final Pair<Integer, String> ERROR_START_POD_NOT_EXIST = new Pair<>(10028, "start pod not exist");
    public static final Pair<Integer, String> ERROR_START_PRODUCT_NOT_EXIST = new Pair<>(10029, "start product not exist");
    public static final Pair<Integer, String> ERROR_START_REQUEST_GENERAL = new Pair<>(10030, "start request general");
    public static final Pair<Integer, String> ERROR_START_RESERVED_ID_ALREADY_USED_RELEASE = new Pair<>(10031, "start reserved id already used release");
    public static final Pair<Integer, String> ERROR_START_RESERVED_ID_EXPIRED = new Pair<>(10032, "start reserved id expired");
    public static final Pair<Integer, String> ERROR_START_RESERVED_ID_MISMATCH_PREPARE = new Pair<>(10033, "start reserved id mismatch prepare");
    public static final Pair<Integer, String> ERROR_START_RESERVED_ID_NOT_FOUND = new Pair<>(10034, "start reserved id not found");
    public static final Pair<Integer, String> ERROR_START_RESERVED_ID_USING = new Pair<>(10035, "start reserved id using");
    public static final Pair<Integer, String> ERROR_START_RESOURCE_CAPACITY_NOT_ENOUGH = new Pair<>(10036, "start resource capacity not enough");
    public static final Pair<Integer, String> ERROR_START_RESOURCE_NOT_READY = new Pair<>(10037, "start resource not ready");
    public static final Pair<Integer, String> ERROR_START_USER_CONFLICT = new Pair<>(10038, "start user conflict");
    public static final Pair<Integer, String> ERROR_UNIVERSAL_STARTUP_FAILED = new Pair<>(10039, "universal startup failed");
    public static final Pair<Integer, String> ERROR_USER_IS_INVALID = new Pair<>(10040, "user is invalid");
    public static final Pair<Integer, String> ERROR_USER_NOT_IN_QUEUE = new Pair<>(10041, "user not in queue");

    // HTTP
    public static final Pair<Integer, String> ERROR_HTTP_REQUEST_ERROR = new Pair<>(10901, "http request error");
    /**
     * HTTP and network failures sit in the 109xx slice, 10901 to 10903, well above the start
     * block's last consecutive code 10041, so the start block can grow without reaching these
     * values.
     */
    public static final Pair<Integer, String> ERROR_HTTP_RESPONSE_ERROR = new Pair<>(10902, "http response error");
    public static final Pair<Integer, String> ERROR_NET_REQUEST_ERROR = new Pair<>(10903, "net request error");

    // Stream and engine
    public static final Pair<Integer, String> ERROR_CREATE_ENGINE_ERROR = new Pair<>(20001, "create engine error");
    /**
     * Stream and engine errors run 20001 to 20008 in declaration order. The leading 2 sets them
     * apart from the start errors, e.g. 20003 / 10000 = 2 for ERROR_POD_STREAM_TIMEOUT.
     */
    public static final Pair<Integer, String> ERROR_FRAME_TIME_OUT = new Pair<>(20002, "frame time out");
    public static final Pair<Integer, String> ERROR_POD_STREAM_TIMEOUT = new Pair<>(20003, "pod stream timeout");
    public static final Pair<Integer, String> ERROR_SDK_PARAMETER_ERROR = new Pair<>(20004, "sdk parameter error");
    public static final Pair<Integer, String> ERROR_STREAM_GENERAL = new Pair<>(20005, "stream general");
    public static final Pair<Integer, String> ERROR_STREAM_ID_NOT_EXIST = new Pair<>(20006, "stream id not exist");
    public static final Pair<Integer, String> ERROR_STREAM_STOPPED_AUTO_RECYCLE = new Pair<>(20007, "stream stopped auto recycle");
    public static final Pair<Integer, String> ERROR_STREAM_USER_MESSAGE_SEND_RESULT = new Pair<>(20008, "stream user message send result");

    // Pod and game exit
    public static final Pair<Integer, String> ERROR_GAME_EXIT_INTERNAL_ERROR = new Pair<>(40001, "game exit internal error");
    /**
     * The exit block runs 40001 to 40018 in declaration order, ending with
     * ERROR_STORAGE_NOT_ENOUGH. A new exit reason goes after it to keep field order and code order
     * aligned.
     */
    public static final Pair<Integer, String> ERROR_GAME_EXIT_TIMEOUT = new Pair<>(40002, "game exit timeout");
    public static final Pair<Integer, String> ERROR_GAME_OFFLINE = new Pair<>(40003, "game offline");
    public static final Pair<Integer, String> ERROR_GAME_STOPPED_DUPLICATE_START = new Pair<>(40004, "game stopped duplicate start");
    public static final Pair<Integer, String> ERROR_GAME_STOPPED_IDLE = new Pair<>(40005, "game stopped idle");
    public static final Pair<Integer, String> ERROR_POD_EXIT_GENERAL = new Pair<>(40006, "pod exit general");
    public static final Pair<Integer, String> ERROR_POD_STOPPED_BACKGROUND_TIMEOUT = new Pair<>(40007, "pod stopped background timeout");
    public static final Pair<Integer, String> ERROR_POD_UNKNOWN_FAILURE = new Pair<>(40008, "pod unknown failure");
    public static final Pair<Integer, String> ERROR_REMOTE_ABNORMAL_EXIT = new Pair<>(40009, "remote abnormal exit");
    public static final Pair<Integer, String> ERROR_REMOTE_CRASH = new Pair<>(40010, "remote crash");
    public static final Pair<Integer, String> ERROR_REMOTE_EXIT = new Pair<>(40011, "remote exit");
    public static final Pair<Integer, String> ERROR_REMOTE_INVISIBLE = new Pair<>(40012, "remote invisible");
    public static final Pair<Integer, String> ERROR_REMOTE_KICKOFF = new Pair<>(40013, "remote kickoff");
    public static final Pair<Integer, String> ERROR_REMOTE_OPENAPI_EXIT = new Pair<>(40014, "remote openapi exit");
    public static final Pair<Integer, String> ERROR_REMOTE_POWER_OFF = new Pair<>(40015, "remote power off");
    public static final Pair<Integer, String> ERROR_REMOTE_STOPPED_API = new Pair<>(40016, "remote stopped api");
    public static final Pair<Integer, String> ERROR_REMOTE_STOPPED_TOKEN_EXPIRED = new Pair<>(40017, "remote stopped token expired");
    public static final Pair<Integer, String> ERROR_STORAGE_NOT_ENOUGH = new Pair<>(40018, "storage not enough");

    // Message channel
    public static final Pair<Integer, String> ERROR_MESSAGE_CHANNEL_UID_ILLEGAL = new Pair<>(50001, "message channel uid illegal");
    /**
     * Message-channel errors use 50001 to 50006, the highest band here, even though the warnings
     * declared below use lower 300xx values.
     */
    public static final Pair<Integer, String> ERROR_MESSAGE_FAILED_TO_PARSE_MSG = new Pair<>(50002, "message failed to parse msg");
    public static final Pair<Integer, String> ERROR_MESSAGE_NOT_CONNECTED = new Pair<>(50003, "message not connected");
    public static final Pair<Integer, String> ERROR_MESSAGE_OVER_SIZED = new Pair<>(50004, "message over sized");
    public static final Pair<Integer, String> ERROR_MESSAGE_TIMEOUT_ILLEGAL = new Pair<>(50005, "message timeout illegal");
    public static final Pair<Integer, String> ERROR_MESSAGE_VERSION_NOT_SUPPORT = new Pair<>(50006, "message version not support");

    // Warnings
    public static final Pair<Integer, String> WARNING_GAME_STOPPED_INGAME_EXIT = new Pair<>(30001, "game stopped ingame exit");
    /**
     * The warnings run 30001 to 30014 but are declared after the 400xx and 500xx blocks, so field
     * order is not code order. Anything that needs the codes sorted must sort on the code itself.
     */
    public static final Pair<Integer, String> WARNING_LOCAL_ALREADY_SET_BACKGROUND = new Pair<>(30002, "local already set background");
    public static final Pair<Integer, String> WARNING_LOCAL_ALREADY_SET_FOREGROUND = new Pair<>(30003, "local already set foreground");
    public static final Pair<Integer, String> WARNING_NATIVE_IME_DISABLED = new Pair<>(30004, "native ime disabled");
    public static final Pair<Integer, String> WARNING_SDK_LACK_OF_LOCATION_PERMISSION = new Pair<>(30005, "sdk lack of location permission");
    public static final Pair<Integer, String> WARNING_START_INVALID_AUTO_RECYCLE_TIME = new Pair<>(30006, "start invalid auto recycle time");
    public static final Pair<Integer, String> WARNING_START_NO_STOP_BEFORE = new Pair<>(30007, "start no stop before");
    public static final Pair<Integer, String> WARNING_START_WITH_FRAMEWORK_NOT_FOUND = new Pair<>(30008, "start with framework not found");
    public static final Pair<Integer, String> WARNING_START_WITH_FRAMEWORK_PART_MATCH = new Pair<>(30009, "start with framework part match");
    public static final Pair<Integer, String> WARNING_START_WITH_FRAMEWORK_WRONG_INPUT_FORMAT = new Pair<>(30010, "start with framework wrong input format");
    public static final Pair<Integer, String> WARNING_UNEXPECTED_CONTEXT_TYPE = new Pair<>(30011, "unexpected context type");
    public static final Pair<Integer, String> WARNING_VIEWER_METHOD_CALLED = new Pair<>(30012, "viewer method called");
    /**
     * The shorter WARN_ prefix is dropped from the message the same way as WARNING_. Only the code
     * 30013, not the prefix, places this entry among the warnings.
     */
    public static final Pair<Integer, String> WARN_NET_REQUEST_EVENT = new Pair<>(30013, "net request event");
    public static final Pair<Integer, String> WARN_SEND_INPUT_TEXT_NOT_ALLOWED = new Pair<>(30014, "send input text not allowed");

    // Game pod exits (code = the pod's exit code)
    public static final Pair<Integer, String> MESSAGE_3RD_APP_START_FAILURE = new Pair<>(0x401, "3rd app start failure");
    /**
     * These codes are written in hex to match a pod's exit code. Compared as ints they equal the
     * decimal values, e.g. 0x401 == 1025 and 0x403 == 1027. The 0x40x band covers 1025 to 1033.
     */
    public static final Pair<Integer, String> MESSAGE_CLOUD_GAME_CRASH_OFTEN = new Pair<>(0x403, "cloud game crash often");
    public static final Pair<Integer, String> MESSAGE_GAME_STEAMING_FAILURE = new Pair<>(0x404, "game steaming failure");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_3RD_APP_MISSED = new Pair<>(0x316, "resource released 3rd app missed");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_GAME_START_FAILURE = new Pair<>(0x314, "resource released game start failure");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_HEART_BEAT_TIMEOUT = new Pair<>(0x407, "resource released heart beat timeout");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_INGAME_EXIT = new Pair<>(0x408, "resource released ingame exit");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_INVALID_PARAMETER = new Pair<>(0x406, "resource released invalid parameter");
    /**
     * 0x310 is 784, the lowest value here, and the 0x31x band covers 784 to 790. The entries are
     * not declared in value order (0x316 and 0x314 come first). Every hex value is below 10001, so
     * no pod exit code shares a value with an SDK code above.
     */
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_NORMAL = new Pair<>(0x310, "resource released normal");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_NO_USER = new Pair<>(0x311, "resource released no user");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_OS_MISSED = new Pair<>(0x313, "resource released os missed");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_START_ERROR_ARCHIVE_DOWNLOAD_FAILURE = new Pair<>(0x409, "resource released start error archive download failure");
    public static final Pair<Integer, String> MESSAGE_RESOURCE_RELEASED_STREAMING_ERROR = new Pair<>(0x315, "resource released streaming error");
}
