/*
 * Translates numeric error codes returned by the server into the SDK's own code/message pairs from
 * ErrorCode. The constructor fills one lookup table, and its type argument chooses which of two
 * fixed code sets goes into it. transFormError then answers every query from that table, after
 * first passing through the two network-level error pairs unchanged. The table is written only in
 * the constructor, so an instance gives the same answers for its whole life. Any code that the
 * chosen set does not list resolves to the general start-request error.
 */
package com.volcengine.cloudcore.common.net;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.Pair;

import java.util.Map;
import java.util.TreeMap;

public class ErrorCodeTransform {
    private static final String TAG = "NET_TRANSFORM";
    /**
     * Keyed by server code. Several keys share one value: in the non-2 set, six different codes
     * all resolve to the authentication-failed pair. Because of this, the table cannot be inverted
     * to recover the original server code.
     */
    private final Map<Integer, Pair<Integer, String>> mMap = new TreeMap<>();
    /**
     * Server code for a user with no queue entry. It is also a key in the non-2 table, so callers
     * can compare a raw server code with this constant directly.
     */
    public static final int ERROR_USER_NOT_IN_QUEUE = 3565002;

    public ErrorCodeTransform(int type) {
        // Only type 2 selects this set; every other value, including 0 or a negative number, falls
        // to the else branch. The two sets barely overlap. For example, 700001 is listed only in
        // the else set, so with type 2 it resolves to the general fallback instead of
        // authentication failure.
        if (type == 2) {
            mMap.put(2000001, ErrorCode.ERROR_START_PRODUCT_NOT_EXIST);// product_id 传入有误
            mMap.put(3000001, ErrorCode.ERROR_START_APPLICATION_NOT_EXIST);// 应用不存在
            mMap.put(6000000, ErrorCode.ERROR_START_CONFIGURATION_CODE_NOT_EXIST2);// 配置代码不存在
            mMap.put(11000001, ErrorCode.ERROR_START_POD_NOT_EXIST);// Pod不存在
            mMap.put(1000001, ErrorCode.ERROR_REQUEST_PARAMETER_BINDING_ERROR);// 参数绑定失败
            mMap.put(1000007, ErrorCode.ERROR_INVALID_REQUEST_PARAMETER);// json传入有误
            mMap.put(2000000, ErrorCode.ERROR_BUSINESS_ID_ERROR);// 请求头中缺失 x-business-id，或值不合法
            mMap.put(7000000, ErrorCode.ERROR_ACCOUNT_ID_INIT_ERROR);// accountId初始化失败
            mMap.put(7000001, ErrorCode.ERROR_ACCOUNT_ID_NOT_FOUND);// accountId传空
            mMap.put(7000003, ErrorCode.ERROR_ACCOUNTID_MISMATCH);// accountId不匹配
            mMap.put(7100000, ErrorCode.ERROR_USER_IS_INVALID);// customGameID传空，accountId长度不足（长度要大于等于2）
            mMap.put(11000000, ErrorCode.ERROR_GENERIC_INSTANCE_ERROR);// 实例不存在或已被终结
            mMap.put(11000002, ErrorCode.ERROR_INSTANCE_OFFLINE);// 实例已下线
            mMap.put(15000000, ErrorCode.ERROR_UNIVERSAL_STARTUP_FAILED);// 通用启动失败（请重试；若持续出错，请说明原因并联系客户）
            mMap.put(15000001, ErrorCode.ERROR_INTERNAL_POD_START_FAILED);// 内部错误，Pod启动时出错（请联系客户）
            mMap.put(15000002, ErrorCode.ERROR_INTERNAL_POD_MUTE_FAILED);// 内部错误，Pod静音失败
            mMap.put(15000003, ErrorCode.ERROR_INTERNAL_CONFIG_FAILED);// 内部错误，配置失败
            mMap.put(11000003, ErrorCode.ERROR_POD_NOT_READY);// 等待Pod启动时报错
            mMap.put(100026, ErrorCode.ERROR_START_AUTHENTICATION_KEY_FAILED);// 罗马加密启动失败,鉴权key-appToken
            mMap.put(1000008, ErrorCode.ERROR_DOWN_STREAM_UNKNOWN_ERROR);// 下游服务错误
            mMap.put(3560019, ErrorCode.ERROR_START_IMAGE_MISSING);// 镜像id缺失
        } else {
            mMap.put(3000000, ErrorCode.ERROR_START_REQUEST_GENERAL);  // 请求参数错误
            mMap.put(700000, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // 服务认证失败
            mMap.put(700001, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // 鉴权失败，无效的令牌
            mMap.put(700002, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // 介质签名失败
            mMap.put(710000, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // 账户无效
            mMap.put(3510001, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // token或签名无效
            mMap.put(100010, ErrorCode.ERROR_START_AUTHENTICATION_FAILED);  // token过期
            mMap.put(700003, ErrorCode.ERROR_START_MISMATCH_ACCOUNTID);  // accountId不能发生改变
            mMap.put(3530001, ErrorCode.ERROR_START_GAME_ID_OR_CUSTOM_GAME_ID_NOT_EXIST);  // gameId状态未激活
            mMap.put(3100008, ErrorCode.ERROR_START_GAME_ID_OR_CUSTOM_GAME_ID_NOT_EXIST);  // CustomGameID状态无效
            mMap.put(3530002, ErrorCode.ERROR_START_GAME_ID_NOT_READY);  // gameId资源未准备好
            mMap.put(600003, ErrorCode.ERROR_START_CONFIGURATION_CODE_NOT_EXIST);  // 指定的SchemaId无效
            mMap.put(3560001, ErrorCode.ERROR_START_CONFIGURATION_CODE_NOT_READY);  // 指定的SchemaId状态锁定
            mMap.put(3560002, ErrorCode.ERROR_START_CONFIGURATION_CODE_NOT_READY);  // 指定的SchemaId未准备好或不可用
            mMap.put(3560005, ErrorCode.ERROR_START_RESOURCE_NOT_READY);  // 没有合适的Pod用于启动
            mMap.put(3560007, ErrorCode.ERROR_START_RESOURCE_CAPACITY_NOT_ENOUGH);  // 对应业务资源不足
            mMap.put(3560008, ErrorCode.ERROR_START_RESOURCE_CAPACITY_NOT_ENOUGH);  // 该regionId不足
            // 100026 appears in both sets with the same target, so it resolves the same way
            // whichever type was passed.
            mMap.put(100026, ErrorCode.ERROR_START_AUTHENTICATION_KEY_FAILED);  // 鉴权key-appToken 解密失败
            mMap.put(3561001, ErrorCode.ERROR_START_RESERVED_ID_NOT_FOUND);  // 找不到预留Id对应的数据
            mMap.put(3561002, ErrorCode.ERROR_START_RESERVED_ID_EXPIRED);  // 预留Id已过期
            mMap.put(3561003, ErrorCode.ERROR_START_RESERVED_ID_ALREADY_USED_RELEASE);  // 已被使用并释放的预留Id
            mMap.put(3561004, ErrorCode.ERROR_START_RESERVED_ID_USING);  // 预留Id正在使用
            mMap.put(3561005, ErrorCode.ERROR_START_RESERVED_ID_MISMATCH_PREPARE);  // 准备预留Id与实际start的预留Id不匹配
            mMap.put(3200002, ErrorCode.ERROR_START_NO_SUFFICIENT_FUND);  // 余额不足，请及时充值
            mMap.put(3560009, ErrorCode.ERROR_START_USER_CONFLICT);  // 预留id（accountId）正在使用
            mMap.put(100006, ErrorCode.ERROR_START_INVALID_LOCAL_TIME);  // token过期，请检查本地时间是否正确
            mMap.put(3560017, ErrorCode.ERROR_ERROR_START_INVALID_ROLE);  // 无效的角色类型，传入的角色信息不在所选实例支持的角色列表里，请重新配置
            mMap.put(ERROR_USER_NOT_IN_QUEUE, ErrorCode.ERROR_USER_NOT_IN_QUEUE);  // 用户对该账号没有排队，QueueStatus无详细信息
        }
    }

    /**
     * Never returns null: the result is one of the two network error pairs, a table entry, or the
     * general start-request pair.
     */
    public Pair<Integer, String> transFormError(int errCode) {
        // Checked before the table lookup. This way the SDK's own network and HTTP failure codes
        // come back as their own pairs instead of falling into the general fallback, since the
        // table does not list them.
        if (errCode == ErrorCode.ERROR_NET_REQUEST_ERROR.first) {
            return ErrorCode.ERROR_NET_REQUEST_ERROR;
        } else if (errCode == ErrorCode.ERROR_HTTP_REQUEST_ERROR.first) {
            return ErrorCode.ERROR_HTTP_REQUEST_ERROR;
        }

        Pair<Integer, String> errCodePair = mMap.get(errCode);
        if (errCodePair == null) {
            // Unlisted codes land here. In the non-2 set, 3000000 maps to this same pair, so from
            // the result alone a caller cannot tell that code apart from an unknown one.
            errCodePair = ErrorCode.ERROR_START_REQUEST_GENERAL;
        }
        return errCodePair;
    }
}
