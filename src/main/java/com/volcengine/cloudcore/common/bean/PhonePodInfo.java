/*
 * Carries a phone start's answer as public mutable fields with no logic; absent values stay null
 * or 0.
 */
package com.volcengine.cloudcore.common.bean;

import com.volcengine.androidcloud.common.pod.PodInfo;

import java.util.List;

/**
 * The Result of a phone start.
 */
public class PhonePodInfo {
    public String pod_id;
    public String rtc_app_id;
    public String pod_user_id;
    public String room_id;
    public String token;
    public int width;
    public int height;
    public String rotation_mode;
    public int videoStream_profile_id;
    public Object message_channel;
    public String reserve_id;
    public String media_provider;
    public String media_app_id;
    public String media_token;
    public String eip;
    public int port;
    public String expected_rtc_idc;
    /**
     * Named s_key here, while PodInfo names it skey.
     */
    public String s_key;
    /**
     * Uses PodInfo's own MediaInfo element type; the list may be null.
     */
    public List<PodInfo.MediaInfo> media_list;
    public String rtc_business_id;
    public String lms_ip;
    public int lms_port;
}
