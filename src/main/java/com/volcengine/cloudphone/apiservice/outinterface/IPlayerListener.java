package com.volcengine.cloudphone.apiservice.outinterface;

import java.util.Map;

/**
 * Events of a cloud phone session.
 */
public interface IPlayerListener {
    /**
     * Both overloads are abstract, so an implementer must write each one.
     */
    void onServiceInit();

    /** With "server_date", the server's clock in ms. */
    void onServiceInit(Map<String, Object> extras);

    /**
     * No extra map here, unlike the game listener.
     */
    void onPlaySuccess(String roundId, int videoStreamProfileId);

    void onError(int code, String msg);

    void onWarning(int code, String msg);

    void onNetworkChanged(int networkType);
}
