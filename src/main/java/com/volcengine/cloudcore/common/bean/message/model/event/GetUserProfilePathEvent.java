package com.volcengine.cloudcore.common.bean.message.model.event;

/**
 * JSON event 26: ask for the user profile paths.
 */
public class GetUserProfilePathEvent {
    public int action;

    /**
     * action is stored as given; no range is checked here.
     */
    public GetUserProfilePathEvent(int action) {
        this.action = action;
    }
}
