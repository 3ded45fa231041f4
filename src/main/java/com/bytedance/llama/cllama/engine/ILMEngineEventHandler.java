package com.bytedance.llama.cllama.engine;

/**
 * No method has a default body, so every implementation must supply all of them. State, event and
 * network values are the LMRoomConstant codes listed in each method.
 */
public interface ILMEngineEventHandler {
    /**
     * 房间状态改变回调
     * @param roomId 房间号
     * @param roomState 状态 {@link LMRoomConstant.LM_ROOM_STATE_JOIN} {@link LMRoomConstant.LM_ROOM_STATE_LEAVE} {@link LMRoomConstant.LM_ROOM_STATE_ERROR}
     * @param errorCode 错误码
     */
    void onRoomStateChangedWithReason(LMLocalStreamKey roomId, int roomState, int errorCode);

    /**
     * 房间统计数据回调
     * @param roomStats {@link LMRoomStats}
     */
    void onRoomStats(LMRoomStats roomStats);

    /** 离开房间回调 */
    void onLeaveRoom(LMRoomStats roomStats);

    /**
     * 发流远端视频统计信息回调
     * @param localStreamKey {@link LocalStreamStats}
     */
    void onLocalStreamStats(LocalStreamStats localStreamKey);

    /**
     * 本地音频状态变化回调
     * @param localAudioState <ul>
     *                   <li>{@link LMRoomConstant.LM_LOCAL_AUDIO_STREAM_STATE_STOPPED}     : 初始状态。再这个状态发生在停止音频采集和发布之后
     *                   <li>{@link LMRoomConstant.LM_LOCAL_AUDIO_STREAM_STATE_RECORDING}   : 本地录音设备启动成功
     *                   <li>{@link LMRoomConstant.LM_LOCAL_AUDIO_STREAM_STATE_ENCODING}    : 本地音频打开编码器成功
     *                   <li>{@link LMRoomConstant.LM_LOCAL_AUDIO_STREAM_STATE_FAILED}      : 音频失败，通过onError回调返回
     *                   </ul>
     * @param errorCode 错误码
     */
    void onLocalAudioStateChanged(int localAudioState, int errorCode);

    /**
     * 本地视频状态变化回调
     * @param state <ul>
     *              <li>{@link LMRoomConstant.LM_LOCAL_VIDEO_STREAM_STATE_STOPPED}   : 初始状态。再这个状态发生在停止视频采集和发布之后
     *              <li>{@link LMRoomConstant.LM_LOCAL_VIDEO_STREAM_STATE_RECORDING} : 本地视频采集设备启动成功
     *              <li>{@link LMRoomConstant.LM_LOCAL_VIDEO_STREAM_STATE_ENCODING}  : 本地视频打开编码器成功
     *              <li>{@link LMRoomConstant.LM_LOCAL_VIDEO_STREAM_STATE_FAILED}    : 视频失败，通过onError回调返回
     *              <li>{@link LMRoomConstant.LM_LOCAL_VIDEO_STREAM_STATE_SWITCHING} : 本地视频流正在切换中
     *             </ul>
     * @param errorCode 错误码 <ul>
     *                   <li>0 : 成功
     *                   <li>1 : 打开摄像头或麦克风设备失败
     *                    </ul>
     */
    void onLocalVideoStateChanged(int state, int errorCode);

    /**
     * 流开始订阅的回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param event <ul>
     *              <li>{@link LMRoomConstant.LM_USER_JOIN}       : 订阅用户进房事件
     *              <li>{@link LMRoomConstant.LM_USER_PUBLISH}    : 订阅用户发布事件
     *              <li>{@link LMRoomConstant.LM_USER_ATTRIBUTES} : 订阅数据更新
     *               </ul>
     */
    void onStreamSubscribed(LMRemoteStreamKey streamKey, int event, LMSubscribeConfig config);

    /**
     * 远端用户发布流的回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param mediaStreamType 订阅的流类型 {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_BOTH} {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_AUDIO} {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_VIDEO}
     * @param info 流属性 {@link LMMediaStreamInfo}
     */
    void onUserPublishStream(LMRemoteStreamKey streamKey, int mediaStreamType, LMMediaStreamInfo info);

    /**
     * 远端用户停止流的回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param mediaStreamType 停止订阅的流类型 {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_BOTH} {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_AUDIO} {@link LMRoomConstant.LM_MEDIA_STREAM_TYPE_VIDEO}
     * @param reason 停止原因
     */
    void onUserUnPublishStream(LMRemoteStreamKey streamKey, int mediaStreamType, int reason);

    /**
     * 远端用户进房回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param elapsed 进房时间
     */
    void onUserJoined(LMRemoteStreamKey streamKey, int elapsed);

    /**
     * 远端用户离房回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param reason 离房原因
     */
    void onUserLeave(LMRemoteStreamKey streamKey, int reason);

    /**
     * 远端用户流统计信息回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param stats {@link RemoteStreamStats}
     */
    void onRemoteStreamStats(LMRemoteStreamKey streamKey, RemoteStreamStats stats);

    /**
     * 远端用户视频分辨率改变的回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param frameInfo 视频帧信息
     */
    void onRemoteVideoSizeChanged(LMRemoteStreamKey streamKey, LMVideoFrameInfo frameInfo);

    /** 远端音频/视频流状态变化回调: REMOTE_AUDIO_STATE_* / REMOTE_VIDEO_STATE_* 及其 *_CHANGE_REASON_* */
    void onRemoteAudioStateChanged(LMRemoteStreamKey streamKey, int state, int reason);

    void onRemoteVideoStateChanged(LMRemoteStreamKey streamKey, int state, int reason);

    /**
     * 本地首帧音频采集回调
     * @param audioInfo 音频的信息
     */
    void onFirstLocalAudioFrameCaptured(LMAudioFrameInfo audioInfo);

    /**
     * 本地首帧视频采集回调
     * @param videoInfo 视频的信息
     */
    void onFirstLocalVideoFrameCaptured(LMVideoFrameInfo videoInfo);

    /**
     * 远端用户第一帧音频解码的回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param audioInfo 音频的信息
     */
    void onFirstRemoteAudioFrame(LMRemoteStreamKey streamKey, LMAudioFrameInfo audioInfo);

    /**
     * 远端用户第一帧视频解码回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param videoInfo 视频的信息
     */
    void onFirstRemoteVideoFrameDecoded(LMRemoteStreamKey streamKey, LMVideoFrameInfo videoInfo);

    /**
     * 远端用户第一帧视频渲染回调
     * @param streamKey 流信息 {@link LMRemoteStreamKey}
     * @param videoInfo 视频的信息
     */
    void onFirstRemoteVideoFrameRendered(LMRemoteStreamKey streamKey, LMVideoFrameInfo videoInfo);

    /**
     * 本地音频属性通知
     * @param audio_properties_infos: 音频属性数组
     */
    void onLocalAudioPropertiesReport(LMLocalAudioPropertiesInfo[] audio_properties_infos);

    /**
     * 媒体事件回调函数
     * @param tag：日志tag
     * @param info: 日志内容
     */
    void onLogReport(String tag, String info);

    /**
     * 发送视频帧状态
     *
     * @param state 需要参照 LM_VIDEO_FRAME_SEND_STATE 变量定义。
     */
    void onVideoFrameSendStateChanged(int state);

    /**
     * 视频帧播放状态
     */
    void onVideoFramePlayStateChanged(LMRemoteStreamKey streamKey, String content, int playedMS);

    /**
     * 错误回调
     * @param doThing: 错误模块
     * @param result: 错误码
     */
    void onError(String doThing, int result, int seq);

    /**
     * 用户文本消息处理事件
     * @param streamKey 远端用户信息 {@link LMRemoteStreamKey}
     * @param message   文本消息
     */
    void onUserMessageReceived(LMRemoteStreamKey streamKey, String message);

    /**
     * 用户文本消息发送回调
     * @param streamKey 本地用户信息 {@link LMLocalStreamKey}
     * @param messageId 消息 ID
     * @param error     0-发送成功，1-接收方不合法，2-房间不合法，3-房间已被禁止发送或接收消息
     */
    void onUserMessageSendResult(LMLocalStreamKey streamKey, long messageId, int error);

    /**
     * 用户 Binary 消息事件回调
     * @param streamKey 远端用户信息 {@link LMRemoteStreamKey}
     * @param message   二进制
     */
    void onUserBinaryMessageReceived(LMRemoteStreamKey streamKey, byte[] message);

    /**
     * 添加订阅的视频内的SEI回调
     * @param streamKey 远端用户信息 {@link LMRemoteStreamKey}
     * @param message  SEI 数据
     */
    void onSEIMessageReceived(LMRemoteStreamKey streamKey, byte[] message);

    /**
     * 当前音频输出路由变化
     * @param device 音频输出设备
     */
    void onAudioRouteChanged(int device);

    /**
     * 网络信号质量
     * @param connectionStats 用户句柄
     * @param doType          状态
     * @param code            问题状态码
     */
    void onConnectionStateChanged(LMRemoteStreamKey connectionStats, int doType, int code);

    /**
     * 网络检搜回调
     * @param type :网络检测类型 1->上行检测; 2->上行和下行检测
     * @param qualityType: 网络已检测的质量, 0->未知和检测未完成 1->网络非常好 2->网络比较好 3->网络一般 4->网络较差 5->网络非常差 6->网络处于错误状态
     * @param rtt: 已检测到的网络延迟，单位（毫秒）
     * @param lossRate: 已检测到的丢包率
     * @param jitter: 下行网络抖动
     * @param availableTxBitrate: 上行网络可用带宽，单位（bps）
     */
    void onNetworkDetectionResult(int type, int qualityType, int rtt, double lossRate, int jitter, int availableTxBitrate);

    /**
     * 网络检测终止回调
     * @param reason: 终止原因：1->客户端终止检测；2->检测超时；3->检测内部错误
     */
    void onNetworkDetectionStopped(int reason);


    /**
     * 网络连接类型变化
     * @param type: 网络连接类型 :
     *   <ul>
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_UNKNOWN} : 网络连接类型未知
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_DISCONNECTED} : 网络断开连接
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_LAN} : 局域网连接
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_WIFI} : wifi 连接
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_MOBILE} : Mobile 移动网络模式未知
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_MOBILE_2G} : 2G 移动网络
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_MOBILE_3G} : 3G 移动网络
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_MOBILE_4G} : 4G 移动网络
     *   <li>{@link LMRoomConstant.LM_NETWORK_TYPE_MOBILE_5G} : 5G 移动网络
     * </ul>
     */
    void onNetworkTypeChanged(int type);
}
