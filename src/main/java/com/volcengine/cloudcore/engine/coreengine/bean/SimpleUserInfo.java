package com.volcengine.cloudcore.engine.coreengine.bean;

/**
 * A user in the session's room and the extra info it joined with.
 */
public class SimpleUserInfo {
    private final String uid;
    private final String extraInfo;

    /**
     * Both values are stored unchecked and never change after construction.
     */
    public SimpleUserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
