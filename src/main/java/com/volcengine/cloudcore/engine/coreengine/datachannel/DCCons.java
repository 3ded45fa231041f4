/*
 * Defines fixed keys for data-channel messages, each a Pair whose first value is a main message
 * number from MsgType and whose second is a sub-type number within that family's protobuf enum.
 * The keys have the Pair form PbHelper uses for its converter and listener maps, so a subclass can
 * pass one straight to register(Pair, Convert) and a caller can subscribe with its first and
 * second values. Numbers are read from the generated enums with getNumber when the interface is
 * initialised, with one exception.
 */
package com.volcengine.cloudcore.engine.coreengine.datachannel;

import static cg.protocol.CgProtocolMsgAv.MsgAVOutputType.MsgAVOutputVideoFormatLevel;
import static cg.protocol.CgProtocolMsgBusiness.MsgBusinessType.*;
import static cg.protocol.CgProtocolMsgIo.MsgOutputType.*;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgCommon.MsgDeviceType;
import cg.protocol.CgProtocolMsgIme.MsgIMEType;
import cg.protocol.CgProtocolMsgSensor.MsgSensorType;

import com.volcengine.cloudcore.common.utils.Pair;

/**
 * Interface fields are implicitly public, static and final, so each key is a constant built once;
 * keys only work as map keys because PbHelper looks them up with freshly created pairs, which
 * match when Pair compares its two values.
 */
public interface DCCons {
    /**
     * Most keys share the MsgBusiness main type and differ only in the business sub-type, e.g. the
     * orientation and vibrator keys have the same first value and are told apart by their second.
     */
    Pair<Integer, Integer> ID_MsgBusinessOrientation = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessOrientation.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessVibrator = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessVibrator.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessSessionClose = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessSessionClose.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessAutoRecycleTime = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessAutoRecycleTime.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessUserProfile = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessUserProfile.getNumber());
    /**
     * Sensor data is keyed under the MsgSensors main type, with its sub-type taken from the sensor
     * enum rather than the business enum.
     */
    Pair<Integer, Integer> ID_MsgSensorData = Pair.create(MsgType.MsgSensors.getNumber(), MsgSensorType.MsgSensorData.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessBackgroundApp = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessBackgroundApp.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessScreenshot = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessScreenshot.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessPodStatus = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessPodStatus.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessFocusWindow = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessFocusWindow.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessAppCrossDisplays = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessAppCrossDisplays.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessLocation = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessLocation.getNumber());
    /**
     * Both device keys share the MsgDevice main type; this one and the next are separated only by
     * the device-control versus device-state sub-type.
     */
    Pair<Integer, Integer> ID_MsgDeviceControl = Pair.create(MsgType.MsgDevice.getNumber(), MsgDeviceType.MsgDeviceControl.getNumber());
    Pair<Integer, Integer> ID_MsgDeviceStatus = Pair.create(MsgType.MsgDevice.getNumber(), MsgDeviceType.MsgDeviceState.getNumber());
    /**
     * Audio/video output family: the main type is MsgAVOutput and the sub-type comes from the
     * statically imported AV output enum.
     */
    Pair<Integer, Integer> ID_MsgAVOutputVideoFormatLevel = Pair.create(MsgType.MsgAVOutput.getNumber(), MsgAVOutputVideoFormatLevel.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessMsgChannel = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessMsgChannel.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessBinaryMsgChannel = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessBinaryMsgChannel.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessScreenRecord = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessScreenRecord.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessDisplayPolicy = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessDisplayPolicy.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessFileChannel = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessFileChannel.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessClipboard = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessClipboard.getNumber());
    /**
     * IME control is keyed under its own MsgIME main type.
     */
    Pair<Integer, Integer> ID_MsgIMEControl = Pair.create(MsgType.MsgIME.getNumber(), MsgIMEType.MsgIMEControl.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessUserStatus = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessUserStatus.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessAppFramework = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessAppFramework.getNumber());
    /**
     * Keys under MsgOutput take their sub-type from the statically imported IO output enum, as do
     * the two cursor keys below.
     */
    Pair<Integer, Integer> ID_MsgOutputGCVibration = Pair.create(MsgType.MsgOutput.getNumber(), MsgOutputGCVibration.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessControlStart = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessControlStart.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessControlChange = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessControlChange.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessControlPlayerUpdate = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessControlPlayerUpdate.getNumber());
    Pair<Integer, Integer> ID_MsgOutputCursorVisibility = Pair.create(MsgType.MsgOutput.getNumber(), MsgOutputCursorVisibility.getNumber());
    Pair<Integer, Integer> ID_MsgOutputCursorImage = Pair.create(MsgType.MsgOutput.getNumber(), MsgOutputCursorImage.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessSessionMode = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessSessionMode.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessPodStreamChange = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessPodStreamChange.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessShield = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessShield.getNumber());
    /**
     * The only key whose sub-type is a literal instead of an enum number; its first value is the
     * MsgRaw main type.
     */
    Pair<Integer, Integer> ID_MsgRawType_String = Pair.create(MsgType.MsgRaw.getNumber(), 1);
    Pair<Integer, Integer> ID_MsgBusinessForwardState = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessForwardState.getNumber());
    /**
     * Pairs MsgBusiness with the no-action count-down sub-type, while the next key pairs it with
     * the reset count-down sub-type.
     */
    Pair<Integer, Integer> ID_MgsBusinessCountDown = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessNoActionCountDown.getNumber());
    Pair<Integer, Integer> ID_MsgBusinessRestCountDown = Pair.create(MsgType.MsgBusiness.getNumber(), MsgBusinessResetCountDown.getNumber());
    /**
     * Despite the Business prefix in its name, this key's first value is the MsgOutput main type
     * and its second the IME-state output sub-type, so it matches output messages, not business
     * ones.
     */
    Pair<Integer, Integer> ID_MsgBusinessImeState = Pair.create(MsgType.MsgOutput.getNumber(), MsgOutputImeState.getNumber());
}
