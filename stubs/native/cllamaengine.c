/* Stand-in for the LM engine's native library (libcllamaengine-android): every native the Java layer declares,
 * handed on to the Java class com.bytedance.llama.standin.LMNativeStandIn, which plays the engine against the pod
 * stand-in of the room it joins. Plain C, no architecture flags. */
#include <jni.h>

#define BRIDGE "com/bytedance/llama/standin/LMNativeStandIn"
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

static jclass bridge(JNIEnv *env) { return (*env)->FindClass(env, BRIDGE); }

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig) {
    return c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

/* Calls the bridge's static method; on a missing class or method the pending Java error is left to surface. */
#define CALL(Kind, fail, name, sig, ...) \
    jclass c = bridge(env); jmethodID m = method(env, c, name, sig); \
    if (m == NULL) return fail; \
    return (*env)->CallStatic##Kind##Method(env, c, m, __VA_ARGS__)
#define CALL_VOID(name, sig, ...) \
    jclass c = bridge(env); jmethodID m = method(env, c, name, sig); \
    if (m == NULL) return; \
    (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__)

#define IMPL(ret, name) JNIEXPORT ret JNICALL Java_com_bytedance_llama_cllama_engine_LMEngineImpl_##name

IMPL(jstring, NativeGetSDKVersion)(JNIEnv *env, jclass cls) {
    jclass c = bridge(env); jmethodID m = method(env, c, "version", "()" S);
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m);
}
IMPL(jlong, NativeCreateEngine)(JNIEnv *env, jclass cls, jobject ctx, jobject config, jobject handler, jstring params,
                                jobject monitor) {
    CALL(Long, 0, "create", "(" O O O S O ")J", ctx, config, handler, params, monitor);
}
IMPL(void, NativeDestroyEngine)(JNIEnv *env, jclass cls, jlong h) { CALL_VOID("destroy", "(J)V", h); }

IMPL(jint, NativeSetExternalAsyncRenderMode)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }
IMPL(void, NativeSetRenderedFrameInfo)(JNIEnv *env, jobject self, jlong h, jobject key, jobject info) { }
IMPL(jint, NativeSetRuntimeParameters)(JNIEnv *env, jobject self, jlong h, jstring p) { CALL(Int, -1, "setRuntimeParameters", "(J" S ")I", h, p); }
IMPL(void, NativeSetAppState)(JNIEnv *env, jobject self, jlong h, jstring state) { CALL_VOID("setAppState", "(J" S ")V", h, state); }
IMPL(jint, NativeRegisterVideoFrameObserver)(JNIEnv *env, jobject self, jlong h, jobject o) { CALL(Int, -1, "registerObserver", "(J" O ")I", h, o); }
IMPL(jint, NativeRegisterAudioFrameObserver)(JNIEnv *env, jobject self, jlong h, jobject o) { CALL(Int, -1, "registerObserver", "(J" O ")I", h, o); }
IMPL(jint, NativeSetVideoRenderType)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }
IMPL(jint, NativeSetVideoSourceType)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }
IMPL(jint, NativeSetAudioRenderType)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }
IMPL(jint, NativeSetAudioSourceType)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }
IMPL(jint, NativeSetAudioScenario)(JNIEnv *env, jobject self, jlong h, jint v) { CALL(Int, -1, "setting", "(JI)I", h, v); }

IMPL(jint, NativeJoinRoom)(JNIEnv *env, jobject self, jlong h, jobject key, jobject roomConfig, jobject serverConfig) {
    CALL(Int, -1, "joinRoom", "(J" O O O ")I", h, key, roomConfig, serverConfig);
}
IMPL(jint, NativeLeaveRoom)(JNIEnv *env, jobject self, jlong h, jobject key) { CALL(Int, -1, "leaveRoom", "(J" O ")I", h, key); }
IMPL(jint, NativeSendUserMessage)(JNIEnv *env, jobject self, jlong h, jobject key, jstring text, jint reliable) {
    CALL(Int, -1, "sendUserMessage", "(J" O S "I)I", h, key, text, reliable);
}
IMPL(jint, NativeSendUserBinaryMessage)(JNIEnv *env, jobject self, jlong h, jobject key, jbyteArray data, jint reliable) {
    CALL(Int, -1, "sendUserBinaryMessage", "(J" O "[BI)I", h, key, data, reliable);
}
IMPL(jint, NativePublishStream)(JNIEnv *env, jobject self, jlong h, jint type) { CALL(Int, -1, "publish", "(JIZ)I", h, type, JNI_TRUE); }
IMPL(jint, NativeUnpublishStream)(JNIEnv *env, jobject self, jlong h, jint type) { CALL(Int, -1, "publish", "(JIZ)I", h, type, JNI_FALSE); }
IMPL(jint, NativeSubscribeStream)(JNIEnv *env, jobject self, jlong h, jobject key, jint type) {
    CALL(Int, -1, "subscribe", "(J" O "IZ)I", h, key, type, JNI_TRUE);
}
IMPL(jint, NativeUnsubscribeStream)(JNIEnv *env, jobject self, jlong h, jobject key, jint type) {
    CALL(Int, -1, "subscribe", "(J" O "IZ)I", h, key, type, JNI_FALSE);
}
IMPL(jint, NativePauseAllSubscribedStream)(JNIEnv *env, jobject self, jlong h, jstring room, jint type) {
    CALL(Int, -1, "pause", "(J" S "IZ)I", h, room, type, JNI_TRUE);
}
IMPL(jint, NativeResumeAllSubscribedStream)(JNIEnv *env, jobject self, jlong h, jstring room, jint type) {
    CALL(Int, -1, "pause", "(J" S "IZ)I", h, room, type, JNI_FALSE);
}
IMPL(jint, NativePullExternalAudioFrame)(JNIEnv *env, jobject self, jlong h, jobject frame) { CALL(Int, -1, "pullAudioFrame", "(J" O ")I", h, frame); }
IMPL(jint, NativePushExternalVideoFrame)(JNIEnv *env, jobject self, jlong h, jobject frame) { CALL(Int, -1, "pushFrame", "(J" O ")I", h, frame); }
IMPL(jint, NativePushExternalAudioFrame)(JNIEnv *env, jobject self, jlong h, jbyteArray pcm, jlong ts) { CALL(Int, -1, "pushFrame", "(J" O ")I", h, pcm); }
IMPL(jint, NativeSetVideoEncoderConfig)(JNIEnv *env, jobject self, jlong h, jobject config) { CALL(Int, -1, "registerObserver", "(J" O ")I", h, config); }
IMPL(jint, NativeSetAudioEncoderConfig)(JNIEnv *env, jobject self, jlong h, jobject config) { CALL(Int, -1, "registerObserver", "(J" O ")I", h, config); }
IMPL(void, NativeSetupRemoteVideo)(JNIEnv *env, jobject self, jlong h, jobject key, jobject view, jint mode) {
    CALL_VOID("setupRemoteVideo", "(J" O O "I)V", h, key, view, mode);
}
IMPL(void, NativeDestroyRemoteVideo)(JNIEnv *env, jobject self, jlong h, jobject key) {
    CALL_VOID("setupRemoteVideo", "(J" O O "I)V", h, key, NULL, 0);
}
IMPL(jint, NativeSetRemoteVideoRender)(JNIEnv *env, jobject self, jlong h, jobject key, jobject sink, jobject config) {
    CALL(Int, -1, "registerObserver", "(J" O ")I", h, sink);
}
IMPL(jint, NativeSetRemoteAudioPlaybackVolume)(JNIEnv *env, jobject self, jlong h, jint volume) { CALL(Int, -1, "volume", "(JI)I", h, volume); }
IMPL(jint, NativeGetRemoteAudioPlaybackVolume)(JNIEnv *env, jobject self, jlong h) { CALL(Int, -1, "volume", "(JI)I", h, -1); }
IMPL(jint, NativeStartNetworkDetection)(JNIEnv *env, jobject self, jlong h, jboolean up, jint upBandwidth, jboolean down,
                                        jint downBandwidth) {
    CALL(Int, -1, "networkDetection", "(JZ)I", h, JNI_TRUE);
}
IMPL(jint, NativeStopNetworkDetection)(JNIEnv *env, jobject self, jlong h) { CALL(Int, -1, "networkDetection", "(JZ)I", h, JNI_FALSE); }
IMPL(jint, NativeRegisterHttpService)(JNIEnv *env, jobject self, jobject callback, jlong h, jobject service) {
    CALL(Int, -1, "registerObserver", "(J" O ")I", h, service);
}
IMPL(void, NativeNotifyHttpCallBack)(JNIEnv *env, jobject self, jlong h, jint code, jstring result) { }

JNIEXPORT void JNICALL Java_com_bytedance_llama_cllama_engine_LMAudioPlayer_NativeGetPlayoutData(JNIEnv *env, jobject player,
                                                                                                jlong source) {
    CALL_VOID("playout", "(" O "J)V", player, source);
}

/* The stand-in hands out no native frames, so there is no count to keep. */
JNIEXPORT void JNICALL Java_com_bytedance_llama_cllama_VideoFrameBridge_nativeAddRef(JNIEnv *env, jclass cls, jlong ptr) { }
JNIEXPORT jlong JNICALL Java_com_bytedance_llama_cllama_VideoFrameBridge_nativeReleaseRef(JNIEnv *env, jclass cls, jlong ptr) {
    return 0;
}
