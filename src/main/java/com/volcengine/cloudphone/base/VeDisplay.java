package com.volcengine.cloudphone.base;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One display of a multi-display pod as the app wants it shown: the app to launch there, whether it
 * is the main screen, and the container it is shown in.
 */
public class VeDisplay {
    private final String appId;
    private final String packageName;
    private final boolean mainScreen;
    private final ViewGroup container;

    public VeDisplay(String appId, String packageName, boolean mainScreen, ViewGroup container) {
        this.appId = appId;
        this.packageName = packageName;
        this.mainScreen = mainScreen;
        this.container = container;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isMainScreen() {
        return mainScreen;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** The display as the start request sends it. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null appId or packageName
            // leaves that key out.
            json.put("app_id", appId);
            json.put("package_name", packageName);
            json.put("is_main_screen", mainScreen);
        } catch (JSONException ignored) {
            // not reached: the keys are fixed
        }
        return json;
    }
}
