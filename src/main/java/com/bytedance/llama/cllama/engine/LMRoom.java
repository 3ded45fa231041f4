package com.bytedance.llama.cllama.engine;

/**
 * Holds one room's ID, a user ID, a protocol string and subscription entries; LMServerConfig
 * carries an array of these rooms.
 */
public class LMRoom {

    public LMRoom(String roomId, String userId, String protocol, String [] ssList){
        this.roomId = roomId;
        this.userId = userId;
        this.protocol = protocol;
        this.subscriptionList = ssList;
    }

    public String roomId;
    public String userId;
    public String protocol;
    public String [] subscriptionList;
}
