/*
 * Defines the network call that fetches the probe targets of a game. The target hosts come from
 * the shared OpenAPI host lookup. The query carries the Action, the version and the fields from
 * the cloud config. The JSON body names the game, the user and this device. headers() signs that
 * same query and body with the config's ak, sk and token, and the server's reply goes to the
 * callback given to the constructor.
 */
package com.volcengine.cloudcore.common.net.tasks;

import com.volcengine.cloudcore.common.net.NetService;
import com.volcengine.cloudcore.common.net.auth.VolcAuthUtils;
import com.volcengine.common.SDKContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the OpenAPI for the network probe targets of a game (Action ProbeDeviceList), signed like
 * the other OpenAPI calls; the Result goes to the callback.
 */
public class ProbeDeviceListTask extends NetTask {
    public ProbeDeviceListTask(NetTaskConfig config, NetService.NetCallBack callBack) {
        super(config, callBack);
    }

    @Override
    public List<String> hosts() {
        // The host list depends on the dev environment and the service type in the cloud config,
        // and the hosts are tried in the order the list gives.
        return getOpenAPIHost(mDevEnv, mConfig.cloudConfig().getServiceType());
    }

    @Override
    public Map<String, String> queryParameters() {
        Map<String, String> query = new HashMap<>();
        query.put("Action", "ProbeDeviceList");
        // The fixed Action and version are put in first, so a config entry with the same key would
        // overwrite them in the loop below.
        query.put(CP_VERSION, "2023-03-18");
        Map<String, Object> params = getUrlMap(mConfig.cloudConfig());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Entries with null values are left out, because writing "null" into the query and the
            // signature would not be useful. Every other value is sent as its toString().
            if (value != null) {
                query.put(key, value.toString());
            }
        }
        return query;
    }

    @Override
    public Map<String, String> headers() {
        // Calls queryParameters() and body() again so that the signature covers the same query and
        // body the request sends. Both are built freshly from the config on each call.
        return VolcAuthUtils.generateVolcAuthPostGame(mConfig.ak(), mConfig.sk(), mConfig.token(),
                queryParameters(), new HashMap<>(), body());
    }

    @Override
    public String body() {
        JSONObject json = new JSONObject();
        try {
            json.put("GameId", mConfig.cloudConfig().getGameId());
            json.put("UserId", mConfig.cloudConfig().getUserId());
            json.put("DeviceId", SDKContext.getUUId());
        } catch (JSONException e) {
            // When a JSON field cannot be added, the task sends the EMPTY body instead of a
            // partial one.
            return EMPTY;
        }
        return json.toString();
    }
}
