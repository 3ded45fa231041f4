package com.volcengine.cloudcore.common.bean;

/**
 * Body of AddUserQueue: the user to queue for a game.
 */
public class UserQueueRequest {
    public String GameId;
    public String CustomGameId;
    public String UserId;
    public String UUID;
    public int QueuePriority;
    public String ConfigurationCode;
    public String CustomData;

    public UserQueueRequest(String gameId, String customGameId, String userId, String uuid, int queuePriority,
                            String configurationCode, String customData) {
        this.GameId = gameId;
        this.CustomGameId = customGameId;
        this.UserId = userId;
        this.UUID = uuid;
        this.QueuePriority = queuePriority;
        this.ConfigurationCode = configurationCode;
        this.CustomData = customData;
    }
}
