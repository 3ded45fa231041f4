/*
 * Plays PCM audio through an Android AudioTrack whose feed is driven from native code. setup
 * builds the track, trying low-latency and normal modes with a small and a larger buffer until one
 * initializes. play starts the track and a dedicated thread that keeps calling
 * NativeGetPlayoutData with the stored native handle. write pushes bytes into the track and scales
 * the samples when the volume is not 100. stop and release end the thread before touching the
 * track, and setup must run before play for a track to exist.
 */
package com.bytedance.llama.cllama.engine;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.bytedance.cloudgame.realx.base.ThreadUtils;
import com.bytedance.llama.cllama.engine.microphone.AudioUtils;

import java.lang.reflect.Method;

/**
 * 音频渲染
 */
public class LMAudioPlayer {

    /**
     * Native handle passed back on every NativeGetPlayoutData call; fixed at construction.
     */
    private final long mNativeSource;

    private static final String TAG = "Llama: [LMAudioPlayer]";

    private AudioTrack mAudioTrack;
    /**
     * Frame size in bytes as given to setup; every buffer size tried is built from it.
     */
    private int mFrameSize;
    /**
     * Upper bound on how long destroyAudioThread waits for the playout thread to finish.
     */
    private static final long AUDIO_TRACK_THREAD_JOIN_TIMEOUT_MS = 1000;
    private AudioTrackThread mAudioThread = null;

    /**
     * Volume in percent; at 100, write passes data to the track untouched.
     */
    private int mPlaybackVolume = DEFAULT_PLAYBACK_VOLUME;
    private static int DEFAULT_PLAYBACK_VOLUME = 100;
    private static float DEFAULT_PLAYBACK_VOLUME_GAIN = 1.F;
    /**
     * Gain derived as volume / 100; for example, volume 50 gives 0.5.
     */
    private float mVolumeGain = DEFAULT_PLAYBACK_VOLUME_GAIN;


    public LMAudioPlayer(long nativeSource) {
        this.mNativeSource = nativeSource;
    }

    /**
     * Returns 0 on success. It returns -1 for a channel count other than 1 or 2, or a bit depth
     * other than 8 or 16. It returns -2 when none of the four AudioTrack attempts reaches the
     * initialized state.
     */
    public int setup(int sampleRate, int bits, int channel, int frameSize){
        int nChannels;
        switch (channel){
            case 1:
                nChannels = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                nChannels = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                Log.e(TAG,"audio render, not support channelCount: " + channel);
                return -1;
        }
        int nBits;
        switch (bits){
            case 8:
                nBits = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 16:
                nBits = AudioFormat.ENCODING_PCM_16BIT;
                break;
            default:
                Log.e(TAG,"audio render, not support bitsPerSample: " + bits);
                return -1;
        }

        mFrameSize = frameSize;
        // The four attempts run in this order: low latency with two frames of buffer, low latency
        // with a larger buffer, then the same two sizes in normal mode. The loop breaks on the
        // first track that initializes.
        for (int i = 0; i < 4; i++) {
            boolean lowLatency;
            switch (i) {
                case 0:      // BUFF_SIZE, LOW_LATENCY.
                case 1:      // BUFF_SIZE_LARGE, LOW_LATENCY.
                    lowLatency = true;
                    break;
                case 2:      // BUFF_SIZE, NORMAL.
                case 3:      // BUFF_SIZE_LARGE, NORMAL.
                    lowLatency = false;
                    break;
                default:
                    throw new IllegalStateException();
            }
            int bufferSizeInBytes;
            switch (i) {
                case 0:      // BUFF_SIZE, LOW_LATENCY.
                case 2:      // BUFF_SIZE, NORMAL.
                    bufferSizeInBytes = 2 * frameSize;
                    break;
                case 1:      // BUFF_SIZE_LARGE, LOW_LATENCY.
                case 3:      // BUFF_SIZE_LARGE, NORMAL.
                    // The larger buffer is at least the platform minimum for 16-bit PCM at this
                    // rate and channel mask, and at least two frames.
                    int minBufSize = AudioTrack.getMinBufferSize(sampleRate, nChannels, AudioFormat.ENCODING_PCM_16BIT);
                    // Example with a minimum of 5000 and frameSize 1920: max(5000, 3840) is 5000,
                    // and rounding up gives (5000 + 1919) / 1920 = 3 frames, so 5760 bytes.
                    bufferSizeInBytes = Math.max(minBufSize, 2 * frameSize);
                    // Round up to a whole number of |frameSize|.
                    bufferSizeInBytes = ((bufferSizeInBytes + frameSize - 1) / frameSize) * frameSize;
                    break;
                default:
                    throw new IllegalStateException();
            }
            try {
                mAudioTrack = createAudioTrack(nChannels, sampleRate, nBits, bufferSizeInBytes, lowLatency);
                // A track can be constructed yet fail to initialize, so this check turns that case
                // into an exception and moves on to the next attempt.
                if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    throw new IllegalStateException("audio render, audioTrack not initialized");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any track from the failed attempt is released and cleared, so mAudioTrack is
                // null when every attempt fails and the check after the loop sees that.
                try {
                    if (mAudioTrack != null) {
                        mAudioTrack.release();
                        mAudioTrack = null;
                    }
                } catch (Exception e2) {
                }
                continue;
            }

            break;
        }

        if (mAudioTrack == null) {
            Log.e(TAG, "audio render, create audioTrack fail!");
            return -2;
        }

        // getLatency is looked up by reflection and used only for logging; if it fails, the
        // failure is logged and the result stays 0.
        try {
            Method method = AudioTrack.class.getMethod("getLatency");
            int latency = (int) method.invoke(mAudioTrack);
            Log.i(TAG, "audio latency : " + latency);
        } catch (Exception e) {
            Log.e(TAG, "audio can't get latency!");
        }
        return 0;
    }

    /**
     * The track is started before the thread. A thread is created only when none exists, so
     * repeated play calls do not start a second one.
     */
    public void play(){
        if (null != mAudioTrack)
        {
            mAudioTrack.play();
        }
        createAudioThread();
    }

    /**
     * The thread is stopped and joined first, so the native loop is no longer running when the
     * track stops.
     */
    public void stop(){
        destroyAudioThread();
        if (null != mAudioTrack)
        {
            mAudioTrack.stop();
        }
    }

    public void pause(){
        if (null != mAudioTrack)
        {
            mAudioTrack.pause();
        }
    }

    public void flush(){
        if (null != mAudioTrack)
        {
            // Flush is skipped while the track is playing, since it only has effect when paused or
            // stopped.
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.flush();
            }
        }
    }

    public void release(){
        destroyAudioThread();
        if (null != mAudioTrack)
        {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Returns -1 when no track exists; otherwise returns the AudioTrack play-state constant.
     */
    public int getPlayState(){
        if (null == mAudioTrack)
        {
            return -1;
        }

        return mAudioTrack.getPlayState();
    }

    /**
     * Accepts any int without a range check, and for example 150 gives a gain of 1.5. It always
     * returns 0.
     */
    public int setRemoteAudioPlaybackVolume(int volume){
        mPlaybackVolume = volume;
        mVolumeGain = (float)mPlaybackVolume/100.F;
        return 0;
    }
    public int getRemoteAudioPlaybackVolume(){
        return mPlaybackVolume;
    }

    /**
     * Writes only while the track exists, is initialized and is playing; otherwise the data is
     * dropped and 0 is returned. The result is the count from AudioTrack.write, or its negative
     * error code.
     */
    public int write(byte[] data, long srcPtsMs){
        int ret = 0;
        try {
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

                // Any volume other than 100 converts the bytes to 16-bit samples, scales them by
                // mVolumeGain and writes the result into a new array rather than the caller's.
                if(mPlaybackVolume != DEFAULT_PLAYBACK_VOLUME){

                    // Two bytes per sample; for example, 3840 bytes give 1920 samples.
                    short[] audioSamples = new short[data.length/2];

                    AudioUtils.bytesToShort(data,audioSamples);
                    AudioUtils.adjustPCMVolume(audioSamples, mVolumeGain);
                    data = new byte[data.length];
                    AudioUtils.shortToByte(audioSamples, data);
                }

                ret = mAudioTrack.write(data, 0, data.length);
                if (ret < 0) {
                    Log.e(TAG, "write audio error, ret is : " + ret);
                }
            }
        } catch (Exception e) {
            // On an exception the track is stopped and released and the field is cleared, so later
            // calls do not act on a released track.
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Builds a streaming track with game usage. Below API 26, low latency is requested through
     * FLAG_LOW_LATENCY on the attributes; from API 26 on, the builder's performance mode is used
     * instead.
     */
    private AudioTrack createAudioTrack(int nChannels, int nSampleRate,
                                        int nBits, int nBufSize, boolean nLowLatencyMode) {
        final AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME);
        final AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(nBits)
                .setSampleRate(nSampleRate)
                .setChannelMask(nChannels)
                .build();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (nLowLatencyMode) {
                // Fast audio path determined by flags only (no sample rate and frame size
                // constraints).
                builder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            final AudioTrack.Builder trackBuilder =
                    new AudioTrack.Builder()
                            .setAudioFormat(audioFormat)
                            .setAudioAttributes(builder.build())
                            .setTransferMode(AudioTrack.MODE_STREAM)
                            .setBufferSizeInBytes(nBufSize);
            if (nLowLatencyMode) {
                trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
            }
            return trackBuilder.build();
        } else {
            // Before API 26, the AudioTrack constructor is used with a newly generated session id.
            return new AudioTrack(builder.build(), audioFormat, nBufSize, AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
        }
    }

    private void createAudioThread() {
        if(mAudioThread == null){
            mAudioThread = new AudioTrackThread("LMAudioTrackJavaThread");
            mAudioThread.start();
        }
    }

    /**
     * stopThread clears the loop flag, the thread is also interrupted, and the join waits up to
     * one second. The field is cleared even when the join times out, so a later play starts a
     * fresh thread.
     */
    private void destroyAudioThread(){
        if(mAudioThread != null){
            Log.i(TAG, "stopping the AudioTrackThread...");
            mAudioThread.stopThread();
            Log.i(TAG, "interrupt the AudioTrackThread...");
            mAudioThread.interrupt();
            if (!ThreadUtils.joinUninterruptibly(mAudioThread, AUDIO_TRACK_THREAD_JOIN_TIMEOUT_MS)) {
                Log.e(TAG, "Join of AudioTrackThread timed out.");
            }
            Log.i(TAG, "AudioTrackThread has now been stopped.");
            mAudioThread = null;
        }
    }

    /**
     * Runs the playout loop at urgent-audio priority until stopThread is called, calling into
     * native code with the player's handle on each pass.
     */
    private class AudioTrackThread extends Thread {
        /**
         * Volatile so the loop sees the flag that stopThread sets from another thread.
         */
        private volatile boolean keepAlive = true;

        public AudioTrackThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Without a track, the flag is cleared here, the loop is skipped and the thread ends
            // at once.
            if (mAudioTrack == null) {
                Log.e(TAG, "null audio track instance");
                keepAlive = false;
            } else {
                Log.i(TAG, "AudioTrack state: " + mAudioTrack.getPlayState());
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (keepAlive) {
                NativeGetPlayoutData(mNativeSource);
            }
        }

        public void stopThread() {
            Log.i(TAG, "stopThread");
            keepAlive = false;
        }
    }


    /**
     * Declared native and called back to back with no sleep in the loop, so each call sets how
     * long a pass takes.
     */
    private native void NativeGetPlayoutData(long nativeSource);
}
