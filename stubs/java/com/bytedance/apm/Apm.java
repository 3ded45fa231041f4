// Stand-in of the APM SDK's entry point: init keeps the application, start sets the report header.
package com.bytedance.apm;

import android.app.Application;

import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.core.ActivityLifeObserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Apm {
    private static final Apm INSTANCE = new Apm();

    public static Apm getInstance() {
        return INSTANCE;
    }

    public void init(Application application, ApmInitConfig config) {
        ApmContext.setContext(application);
        ActivityLifeObserver.getInstance().init(application);
    }

    public void start(ApmStartConfig config) {
        JSONObject header = new JSONObject();
        try {
            header.put("aid", String.valueOf(config.getAid()))
                    .put("device_id", config.getDeviceId())
                    .put("app_version", config.getAppVersion())
                    .put("channel", config.getChannel());
            if (config.getDynamicParams() != null) {
                header.put("session_id", config.getDynamicParams().getSessionId());
            }
        } catch (JSONException ignored) {
        }
        ApmContext.setHeader(header);
    }
}
