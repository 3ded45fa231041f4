package com.volcengine.cloudcore.common.bean;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/**
 * Body of AddUserQueue: the user to queue for a game (keys in snake case, as in the start request).
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UserQueueRequest {
    /**
     * Jackson's snake-case naming writes these as game_id, custom_game_id, user_id, uuid and
     * queue_priority. Renaming a field renames its key.
     */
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
