package com.volcengine.cloudcore.service.os;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import cg.protocol.CgProtocolMsgBusiness;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.engine.coreengine.ICoreEngine;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays vibration requests from the remote side, arriving either over the data channel or as JSON,
 * on the local Vibrator.
 */
public class VibrateServiceImpl extends AbsService {

    private final static String TAG = "VibrateManager";

    public static final int VIBRATE_TYPE_ONESHOT = 1;
    public static final int VIBRATE_TYPE_WAVE_FORM = 2;

    private Vibrator mVibrator;
    private boolean mEnable = false;

    @Override
    public void init(CloudContext context) {
        super.init(context);
        // A device without a vibrator leaves this null. Every vibrate call then only logs, or does
        // nothing.
        mVibrator = (Vibrator) context.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator == null) {
            AcLog.e(TAG, "this device is not support vibrator!");
        }
        mEnable = context.getCloudConfig().isEnableVibrator();

        // 监听透传数据
        getDataChannel().subscribe(DCCons.ID_MsgBusinessVibrator, (CgProtocolMsgBusiness.BusinessVibrator data, String uid) -> {
            if (data.getAction() == CgProtocolMsgBusiness.BusinessVibrator.VibratorAction.StartVibrator) {
                if (!mEnable) return;
                // 0: 单次震动，1: 波形震动
                if (data.getType().getNumber() == 0) {
                    // Empty timing or amplitude lists are ignored. Only the first entry of each is
                    // used.
                    if (data.getTimingList() == null || data.getTimingList().size() == 0
                            || data.getAmplitudeList() == null || data.getAmplitudeList().size() == 0) {
                        return;
                    }
                    vibrateOneShot(data.getTiming(0), data.getAmplitude(0));
                } else if (data.getType().getNumber() == 1) {
                    // Amplitudes are not used on this path. The two-argument waveform only carries
                    // on and off timings.
                    long[] timings = new long[data.getTimingList().size()];
                    List<Long> timingList = data.getTimingList();
                    for (int i = 0; i < timingList.size(); i++) {
                        timings[i] = timingList.get(i);
                    }
                    vibrateWaveform(timings, data.getRepeatIndex());
                }
            } else if (data.getAction() == CgProtocolMsgBusiness.BusinessVibrator.VibratorAction.CancelVibrator) {
                if (!isEnable()) return;
                cancel();
            }
        });
    }

    @Override
    public void release() {
        super.release();
        cancel();
        mVibrator = null;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        AcLog.i(TAG, "Vibrate enable:" + enable);
        this.mEnable = enable;
    }

    /**
     * 处理震动事件
     */
    public void handleVibrateEvent(JSONObject jsonObject) {
        if (!mEnable) return;
        try {
            int command = jsonObject.getInt("command");
            // 6: 震动，7: 取消震动
            switch (command) {
                case 6:
                    ICoreEngine engine = getICoreEngine();
                    // Vibration is applied only while the pod stream is playing.
                    if (engine == null || !engine.isPlaying(getPodUid()) || !isEnable()) {
                        return;
                    }
                    int type = jsonObject.getInt("type");
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    handleVibrate(type, dataJSON);
                    break;
                case 7:
                    if (!isEnable()) return;
                    cancel();
                    break;
            }
        } catch (JSONException e) {
            AcLog.e(TAG, e.toString());
        }
    }

    private void handleVibrate(int type, JSONObject data) throws JSONException {
        if (type == VIBRATE_TYPE_ONESHOT) {
            long timing = data.getLong("timing");
            int amplitude = data.getInt("amplitude");
            vibrateOneShot(timing, amplitude);
        }
        if (type == VIBRATE_TYPE_WAVE_FORM) {
            String timingStr = data.getString("timing");
            // The values are comma-separated, for example "100,200,100" becomes {100, 200, 100}. A
            // non-numeric entry throws NumberFormatException, which is not caught here.
            String[] timingStrArray = timingStr.split(",");
            long[] timing = new long[timingStrArray.length];
            for (int i = 0; i < timingStrArray.length; i++) {
                timing[i] = Long.parseLong(timingStrArray[i]);
            }
            String amplitudeStr = data.getString("amplitude");
            String[] amplitudeStrArray = amplitudeStr.split(",");
            int[] amplitude = new int[amplitudeStrArray.length];
            for (int i = 0; i < amplitudeStrArray.length; i++) {
                amplitude[i] = Integer.parseInt(amplitudeStrArray[i]);
            }
            int repeat = data.getInt("repeat");

            // On Android O and above, createWaveform expects the timings and amplitudes arrays to
            // be the same length.
            vibrateWaveform(timing, amplitude, repeat);
        }
    }

    /**
     * @param milliseconds The number of milliseconds to vibrate.
     * @param amplitude    The amplitude of the vibration. Ignored in version O prior.
     * @brief 震动
     */
    private void vibrateOneShot(long milliseconds, int amplitude) {
        if (!mEnable) return;
        if (mVibrator != null) {
            // VibrationEffect requires API 26. Older devices fall back to the deprecated calls,
            // which do not take an amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 满足 SDK 版本需求
                VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, amplitude);
                if (effect != null) mVibrator.vibrate(effect);
            } else {
                mVibrator.vibrate(milliseconds);
            }
        }
        AcLog.d(TAG, "vibrateShot");
    }

    /**
     * @param pattern An array of longs of times for which to turn the vibrator on or off.
     * @param repeat  The index into pattern at which to repeat, or -1 if
     *                you don't want to repeat.
     * @brief 震动
     */
    private void vibrateWaveform(long[] pattern, int repeat) {
        if (!mEnable) return;
        if (mVibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 满足 SDK 版本需求
                VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
                if (effect != null) mVibrator.vibrate(effect);
            } else {
                mVibrator.vibrate(pattern, repeat);
            }
        }
    }

    /**
     * @param timings    An array of longs of times for which to turn the vibrator on or off.
     * @param amplitudes The amplitude of the vibration. Ignored in version O prior.
     * @param repeat     The index into pattern at which to repeat, or -1 if
     *                   you don't want to repeat.
     * @brief 震动
     */
    private void vibrateWaveform(long[] timings, int[] amplitudes, int repeat) {
        if (!mEnable) return;
        if (mVibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 满足 SDK 版本需求
                VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
                if (effect != null) mVibrator.vibrate(effect);
            } else {
                // Below O the amplitudes are dropped and only the on/off pattern is played.
                mVibrator.vibrate(timings, repeat);
            }
            AcLog.v(TAG, "vibrateWaveForm");
        }
    }

    /**
     * @brief 取消震动
     */
    public void cancel() {
        // This can be called after release, since mVibrator is null then. The cancel in release
        // runs before the vibrator is cleared.
        if (mVibrator != null) mVibrator.cancel();
    }

}
