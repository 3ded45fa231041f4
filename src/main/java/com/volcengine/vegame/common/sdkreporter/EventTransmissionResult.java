/*
 * Outcome of one send that cannot be changed once made. It can only be built through the static
 * factories, because both constructors are private. Each ResultCode has its own factory. Only
 * success carries a transmitted byte length; every other code records 0.
 */
package com.volcengine.vegame.common.sdkreporter;

public class EventTransmissionResult {

    public enum ResultCode {
        SUCCESS,
        TIMEOUT,
        RETRY,
        DROP,
        INVALID_RESPONSE,
        INVALID_STATE,
        UN_SUPPORT,
        UNKNOWN
    }

    public final ResultCode RESULT_CODE;
    /**
     * Byte count passed to success; the shorter constructor sets it to 0 for every other code.
     */
    public final long TRANSMITTED_EVENT_LEN_IN_BYTE;

    private EventTransmissionResult(ResultCode code, long transmittedEventLenInByte) {
        this.RESULT_CODE = code;
        this.TRANSMITTED_EVENT_LEN_IN_BYTE = transmittedEventLenInByte;
    }

    private EventTransmissionResult(ResultCode code) {
        this(code, 0L);
    }

    /**
     * The length is stored as given, with no range check.
     */
    public static EventTransmissionResult success(long transmittedEventLenInByte) {
        return new EventTransmissionResult(ResultCode.SUCCESS, transmittedEventLenInByte);
    }

    public static EventTransmissionResult invalidResponse() {
        return new EventTransmissionResult(ResultCode.INVALID_RESPONSE);
    }

    public static EventTransmissionResult invalidState() {
        return new EventTransmissionResult(ResultCode.INVALID_STATE);
    }

    public static EventTransmissionResult timeOut() {
        return new EventTransmissionResult(ResultCode.TIMEOUT);
    }

    public static EventTransmissionResult drop() {
        return new EventTransmissionResult(ResultCode.DROP);
    }

    public static EventTransmissionResult unSupport() {
        return new EventTransmissionResult(ResultCode.UN_SUPPORT);
    }

    public static EventTransmissionResult retry() {
        return new EventTransmissionResult(ResultCode.RETRY);
    }

    public static EventTransmissionResult unknown() {
        return new EventTransmissionResult(ResultCode.UNKNOWN);
    }
}
