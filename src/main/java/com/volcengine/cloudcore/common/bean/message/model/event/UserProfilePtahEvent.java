package com.volcengine.cloudcore.common.bean.message.model.event;

import java.util.List;

/**
 * JSON event 25: set the user profile paths.
 */
public class UserProfilePtahEvent {
    public List<String> path_list;

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show in the event.
     */
    public UserProfilePtahEvent(List<String> path_list) {
        this.path_list = path_list;
    }
}
