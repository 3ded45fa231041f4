/*
 * Maps the pod's numeric leave reasons and exit codes to ErrorCode pairs of code and message, with
 * separate tables for game and phone sessions. The leave-reason and phone warning mappers use
 * switch statements. The game exit-code mappers build a new map on every call and look the code up
 * in it.
 */
package com.volcengine.cloudcore.service.pod;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.Pair;

import java.util.HashMap;
import java.util.Map;

public class PodUtil {

  /**
   * Reasons 0 to 3 and 5 to 7 have their own codes; 4 and any other value, e.g. -1, give
   * ERROR_POD_EXIT_GENERAL.
   */
  public static Pair<Integer, String> convertLeaveReasonForGame(int leaveReason) {
    switch (leaveReason) {
      case 0:
        return ErrorCode.ERROR_REMOTE_CRASH;
      case 1:
        return ErrorCode.ERROR_GAME_OFFLINE;
      case 2:
        return ErrorCode.ERROR_GAME_EXIT_TIMEOUT;
      case 3:
        return ErrorCode.ERROR_GAME_STOPPED_IDLE;
      case 5:
        return ErrorCode.ERROR_REMOTE_STOPPED_API;
      case 6:
        return ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
      case 7:
        return ErrorCode.WARNING_GAME_STOPPED_INGAME_EXIT;
      default:
        return ErrorCode.ERROR_POD_EXIT_GENERAL;
    }
  }

  /**
   * Only reasons 0, 3, 5, 6 and 9 are mapped. For example, 7, which the game mapper maps to its
   * own warning, gives ERROR_POD_EXIT_GENERAL here.
   */
  public static Pair<Integer, String> convertLeaveReasonForPhone(int leaveReason) {
    switch (leaveReason) {
      case 5:
        return ErrorCode.ERROR_REMOTE_STOPPED_API;
      case 3:
        return ErrorCode.ERROR_STREAM_STOPPED_AUTO_RECYCLE;
      case 9:
        return ErrorCode.ERROR_REMOTE_POWER_OFF;
      case 0:
        return ErrorCode.ERROR_REMOTE_CRASH;
      case 6:
        return ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
      default:
        return ErrorCode.ERROR_POD_EXIT_GENERAL;
    }
  }

  /**
   * Unlike the other mappers, this returns null for an unknown code rather than a fallback pair;
   * PhonePodStatusAction uses that null to choose ERROR_REMOTE_ABNORMAL_EXIT.
   */
  public static Pair<Integer, String> convertWarnExitCodeForPhone(int warningCode) {
    Pair<Integer, String> errorCodePair = null;
    switch (warningCode) {
      case 786:
        // 长时间操作无反馈，实例已回收
        errorCodePair = ErrorCode.ERROR_STREAM_STOPPED_AUTO_RECYCLE;
        break;
      case 256:
        // app切后台超时
        errorCodePair = ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
        break;
      case 784:
        // 用户正常退出，服务端待释放
        errorCodePair = ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
        break;
      case 785:
        // 未搜到用户侧，服务端回收
        errorCodePair = ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
        break;
      case 771:
        // 点击继续玩，服务端待进行实例回归
        errorCodePair = ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT;
        break;
      // These three codes fall through to one shared result.
      case 1280:
      case 1281:
      case 1282:
        // OpenAPI 接口回收异常
        errorCodePair = ErrorCode.ERROR_REMOTE_OPENAPI_EXIT;
        break;


      default:
        break;
    }
    return errorCodePair;
  }

  /**
   * Lookup is by exact int value. An unknown code returns the pair (-1, "exit code not found")
   * rather than null, so callers always get a non-null pair.
   */
  public static Pair<Integer, String> convertErrorExitCodeForGame(int exitCode) {
    Map<Integer, Pair<Integer, String>> errorMap = new HashMap<>();
    errorMap.put(0x000000313, ErrorCode.MESSAGE_RESOURCE_RELEASED_OS_MISSED);
    errorMap.put(0x000000314, ErrorCode.MESSAGE_RESOURCE_RELEASED_GAME_START_FAILURE);
    errorMap.put(0x000000315, ErrorCode.MESSAGE_RESOURCE_RELEASED_STREAMING_ERROR);
    errorMap.put(0x000000316, ErrorCode.MESSAGE_RESOURCE_RELEASED_3RD_APP_MISSED);
    errorMap.put(0x000000403, ErrorCode.MESSAGE_CLOUD_GAME_CRASH_OFTEN);
    errorMap.put(0x000000404, ErrorCode.MESSAGE_GAME_STEAMING_FAILURE);
    errorMap.put(0x000000409, ErrorCode.MESSAGE_RESOURCE_RELEASED_START_ERROR_ARCHIVE_DOWNLOAD_FAILURE);
    errorMap.put(0x000000400, ErrorCode.ERROR_GAME_EXIT_INTERNAL_ERROR);

    Pair<Integer, String> pair = errorMap.get(exitCode);
    return pair != null ? pair : Pair.create(-1, "exit code not found");
  }

  /**
   * Same lookup as the error mapper, but for warning-level codes. For example, 0x312 gives
   * ERROR_GAME_STOPPED_IDLE, while 0x404 is only in the error table and gives (-1, "exit code not
   * found") here.
   */
  public static Pair<Integer, String> convertWarnExitCodeForGame(int exitCode) {
    Map<Integer, Pair<Integer, String>> errorMap = new HashMap<>();
    errorMap.put(0x000000310, ErrorCode.MESSAGE_RESOURCE_RELEASED_NORMAL);
    errorMap.put(0x000000311, ErrorCode.MESSAGE_RESOURCE_RELEASED_NO_USER);
    errorMap.put(0x000000312, ErrorCode.ERROR_GAME_STOPPED_IDLE);
    errorMap.put(0x00000031A, ErrorCode.ERROR_POD_STOPPED_BACKGROUND_TIMEOUT);
    errorMap.put(0x000000401, ErrorCode.MESSAGE_3RD_APP_START_FAILURE);
    errorMap.put(0x000000406, ErrorCode.MESSAGE_RESOURCE_RELEASED_INVALID_PARAMETER);
    errorMap.put(0x000000407, ErrorCode.MESSAGE_RESOURCE_RELEASED_HEART_BEAT_TIMEOUT);
    errorMap.put(0x000000408, ErrorCode.MESSAGE_RESOURCE_RELEASED_INGAME_EXIT);

    Pair<Integer, String> pair = errorMap.get(exitCode);
    return pair != null ? pair : Pair.create(-1, "exit code not found");
  }
}
