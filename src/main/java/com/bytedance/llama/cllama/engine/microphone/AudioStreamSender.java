/*
 * Records from the microphone with AudioRecord on a worker thread. The thread reads whole frames,
 * applies the capture volume and hands each frame to the listener. setAudioCaptureConfig checks
 * and stores codes that startAudioCapture turns into a sample rate, channel mask and frame size,
 * so a config change does not affect a running capture. stopAudioCapture clears the running flag
 * under the lock, stops the recorder, waits up to one second for the thread and then releases the
 * recorder.
 */
package com.bytedance.llama.cllama.engine.microphone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.llama.cllama.engine.LMAudioCaptureConfig;
import com.bytedance.llama.cllama.engine.LMConstants;
import com.bytedance.llama.cllama.engine.LMEngineImpl;

/**
 * Captures 16-bit PCM from the microphone on its own thread, one frame of the configured duration
 * at a time, scaled by the capture volume, and hands each frame to the listener.
 */
public class AudioStreamSender {
    private static final String TAG = "Llama: [AudioStreamSender]";

    private final Context mContext;
    private volatile AudioStreamSenderListener mListener;
    private LMAudioCaptureConfig mConfig = new LMAudioCaptureConfig();
    /**
     * Read by the capture thread on every frame, so a change takes effect from the next frame.
     */
    private volatile int mVolume = 100;
    private AudioRecord mRecord;
    private Thread mThread;
    /**
     * Written under the lock and read by the capture thread without it. Clearing it ends the read
     * loop.
     */
    private volatile boolean mRunning;

    public AudioStreamSender(LMEngineImpl engine, Context context, String fileDir) {
        mContext = context;
    }

    public void addCallback(AudioStreamSenderListener listener) {
        mListener = listener;
    }

    public void removeCallback() {
        mListener = null;
    }

    public void release() {
        stopAudioCapture();
    }

    /** Sample rate in Hz for an AUDIO_SAMPLE_RATE_* code, 0 when unknown. */
    static int sampleRateHz(int code) {
        switch (code) {
            case LMConstants.AUDIO_SAMPLE_RATE_8KHZ: return 8000;
            case LMConstants.AUDIO_SAMPLE_RATE_16KHZ: return 16000;
            case LMConstants.AUDIO_SAMPLE_RATE_24KHZ: return 24000;
            case LMConstants.AUDIO_SAMPLE_RATE_48KHZ: return 48000;
            case LMConstants.AUDIO_SAMPLE_RATE_44KHZ: return 44100;
            default: return 0;
        }
    }

    /** Frame duration in ms for an AUDIO_FRAME_DURATION_* code, 0 when unknown. */
    static int frameDurationMs(int code) {
        switch (code) {
            case LMConstants.AUDIO_FRAME_DURATION_10MS: return 10;
            case LMConstants.AUDIO_FRAME_DURATION_20MS: return 20;
            case LMConstants.AUDIO_FRAME_DURATION_40MS: return 40;
            default: return 0;
        }
    }

    /** Returns -1 for codes it cannot capture with. */
    public synchronized int setAudioCaptureConfig(LMAudioCaptureConfig config) {
        // Only 16-bit mono or stereo with a known rate and frame duration passes. On rejection the
        // stored config is left untouched.
        if (sampleRateHz(config.sampleRate) == 0 || frameDurationMs(config.audioFrameDuration) == 0
                || (config.channels != LMConstants.AUDIO_CHANNELS_MONO && config.channels != LMConstants.AUDIO_CHANNELS_STEREO)
                || config.bitsPerSample != LMConstants.AUDIO_SAMPLE_FORMAT_16BIT) {
            return -1;
        }
        mConfig = config;
        AudioStreamSenderListener listener = mListener;
        if (listener != null) {
            // The listener is told even while capture runs, although the new values apply only at
            // the next start.
            listener.onMicrophoneOutputAudioEncoderConfig();
        }
        return 0;
    }

    public synchronized int startAudioCapture() {
        // A call while already running counts as success and opens nothing new.
        if (mRunning) {
            return 0;
        }
        AudioStreamSenderListener listener = mListener;
        if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onMicrophoneError(LMConstants.LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION, "no RECORD_AUDIO permission");
            }
            return -1;
        }
        final int rate = sampleRateHz(mConfig.sampleRate);
        final int channels = mConfig.channels;
        // Bytes per frame are samples per frame times channels times 2. For example, 48000 Hz at
        // 20 ms gives 960 samples, and with channels = 2 that is 960*2*2 = 3840 bytes. For every
        // listed rate and duration the division by 1000 is exact, such as 44100 at 10 ms giving
        // 441.
        final int frameBytes = rate * frameDurationMs(mConfig.audioFrameDuration) / 1000 * channels * 2;
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBuffer = AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 2 * frameBytes));
            // A recorder that failed to initialize is turned into an exception, so a single catch
            // handles it as well as a startRecording failure.
            if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            mRecord.startRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "start capture failed: " + e);
            // The failed recorder is released and cleared, so stop and a later start see no
            // recorder.
            if (mRecord != null) {
                mRecord.release();
                mRecord = null;
            }
            if (listener != null) {
                listener.onMicrophoneError(LMConstants.LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE, String.valueOf(e.getMessage()));
            }
            return -1;
        }
        // Set only after recording has started. The thread gets the recorder as an argument, so
        // stop clearing mRecord does not pull it out from under the loop.
        mRunning = true;
        final AudioRecord record = mRecord;
        mThread = new Thread(() -> capture(record, rate, channels, frameBytes), "LMAudioRecordJavaThread");
        mThread.start();
        return 0;
    }

    private void capture(AudioRecord record, int rate, int channels, int frameBytes) {
        // Buffers are allocated once per capture and reused. The listener gets a clone each frame,
        // so it may keep the array.
        byte[] frame = new byte[frameBytes];
        short[] samples = new short[frameBytes / 2];
        boolean first = true;
        while (mRunning) {
            int read = 0;
            // Loops until a full frame is in, because read may return fewer bytes. A stop
            // mid-frame leaves read short, and that partial frame is dropped below.
            while (mRunning && read < frameBytes) {
                int n = record.read(frame, read, frameBytes - read);
                // A negative count is an AudioRecord error code. It is reported to the listener
                // and the thread ends.
                if (n < 0) {
                    AudioStreamSenderListener listener = mListener;
                    if (listener != null) {
                        listener.onMicrophoneError(LMConstants.LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE, "read error " + n);
                    }
                    return;
                }
                read += n;
            }
            if (read < frameBytes) {
                return;
            }
            // At 100 the bytes pass unchanged. Otherwise they are converted to samples, scaled by
            // volume/100 (50 gives 0.5) and converted back.
            if (mVolume != 100) {
                AudioUtils.bytesToShort(frame, samples);
                AudioUtils.adjustPCMVolume(samples, mVolume / 100.f);
                AudioUtils.shortToByte(samples, frame);
            }
            AudioStreamSenderListener listener = mListener;
            if (listener != null) {
                if (first) {
                    // The first frame of each capture announces the rate, 16 bits and the channel
                    // count once.
                    listener.onMicrophoneOutputFirstFrame(rate, 16, channels);
                    first = false;
                }
                // The timestamp is elapsedRealtime in ms at handover, not at recording.
                listener.onMicrophoneOutputFrame(frame.clone(), frameBytes, SystemClock.elapsedRealtime());
            }
        }
    }

    public void stopAudioCapture() {
        Thread thread;
        AudioRecord record;
        // Only the handover of fields is locked. Stopping, joining and releasing happen outside
        // the lock, so a start or config call is not blocked for up to a second.
        synchronized (this) {
            mRunning = false;
            thread = mThread;
            record = mRecord;
            mThread = null;
            mRecord = null;
        }
        if (record != null) {
            record.stop();
        }
        if (thread != null) {
            try {
                // Waits at most one second. An interrupt ends the wait and restores the thread's
                // interrupt flag.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Release comes after the wait for the capture thread.
        if (record != null) {
            record.release();
        }
    }

    /** Volume in percent, 0 to 400; 100 leaves samples as captured. */
    public int setLocalAudioCaptureVolume(int volume) {
        // Values outside 0 to 400 are rejected and keep the current volume. The scale factor is
        // volume/100, so 200 gives 2.0 and 0 gives 0.
        if (volume < 0 || volume > 400) {
            return -1;
        }
        mVolume = volume;
        return 0;
    }

    public int getLocalAudioCaptureVolume() {
        return mVolume;
    }
}
