package com.volcengine.cloudcore.common.bean.message.model.event;

import java.util.List;

/**
 * The pod's answer about the apps started with the game: a result code and the apps concerned.
 */
public class UserAppFrameWorkWarningCommand {
    private int result;
    private List<String> app_list;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Returns the list itself, not a copy. It is null until set, or when the answer carried no
     * list.
     */
    public List<String> getApp_list() {
        return app_list;
    }

    public void setApp_list(List<String> app_list) {
        this.app_list = app_list;
    }
}
