/*
 * An immutable set of parameters for joining a room on the LM engine. It is built in one step
 * through a 20-argument positional constructor and is only read after that.
 */
package com.volcengine.cloudcore.engine.llamaengine;

/**
 * Parameters for joining a session on the LM engine, taken from the pod start reply.
 */
public class LlamaInitInfo {
    public final String mediaProvider;
    public final String appId;
    public final String clientUserId;
    public final String podUserId;
    public final String eip;
    public final int port;
    public final String room_id;
    public final String gameId;
    public final String token;
    public final int rotation;
    public final int streamMode;
    public final boolean enableVideoHardwareDecode;
    public final String extra;
    public final int videoStreamProfileId;
    public final String passConfig;
    public final String podId;
    public final String productId;
    public final String accountId;
    public final boolean isBoe;
    public final String preJoinRoomData;

    /**
     * Most parameters are Strings or ints next to each other, so arguments passed in the wrong
     * order still compile. Every argument must follow exactly the order of the fields.
     */
    public LlamaInitInfo(String mediaProvider, String appId, String clientUserId, String podUserId, String eip,
                         int port, String room_id, String gameId, String token, int rotation, int streamMode,
                         boolean enableVideoHardwareDecode, String extra, int videoStreamProfileId, String passConfig,
                         String podId, String productId, String accountId, boolean isBoe, String preJoinRoomData) {
        this.mediaProvider = mediaProvider;
        this.appId = appId;
        this.clientUserId = clientUserId;
        this.podUserId = podUserId;
        this.eip = eip;
        this.port = port;
        this.room_id = room_id;
        this.gameId = gameId;
        this.token = token;
        this.rotation = rotation;
        this.streamMode = streamMode;
        this.enableVideoHardwareDecode = enableVideoHardwareDecode;
        this.extra = extra;
        this.videoStreamProfileId = videoStreamProfileId;
        this.passConfig = passConfig;
        this.podId = podId;
        this.productId = productId;
        this.accountId = accountId;
        this.isBoe = isBoe;
        this.preJoinRoomData = preJoinRoomData;
    }

    /**
     * Prints only the identifying fields. token, extra, passConfig, preJoinRoomData, accountId,
     * productId and the flags are left out, so adding one of them changes what every log of this
     * object shows.
     */
    @Override
    public String toString() {
        return "LlamaInitInfo{mediaProvider='" + mediaProvider + "', appId='" + appId +
                "', clientUserId='" + clientUserId + "', podUserId='" + podUserId +
                "', eip='" + eip + "', port=" + port + ", room_id='" + room_id +
                "', gameId='" + gameId + "', podId='" + podId + "', videoStreamProfileId=" + videoStreamProfileId + '}';
    }
}
