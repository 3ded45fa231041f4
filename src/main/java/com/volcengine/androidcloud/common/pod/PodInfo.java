/*
 * Holds one started pod's session data, mostly final and fixed at construction, and derives the
 * list of media streams a client can subscribe. initMediaList must run before the stream getters
 * are useful: until then getAvailableMediaInfo is empty, getMainScreen and getStreamId return null
 * and isMainScreenReady is false. initMediaList either adopts the server's media_list, patching
 * its entries in place from pod-level fields and picking a main screen, or builds a single main
 * stream from the pod's own size, rotation and ids. The values that change later are skey and the
 * derived stream list, both volatile.
 */
package com.volcengine.androidcloud.common.pod;

import android.text.TextUtils;

import com.volcengine.cloudphone.base.CloudConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the control plane answered to a start: the pod, its room and token, and the media streams
 * it offers. {@link #initMediaList(CloudConfig)} builds the streams before play.
 */
public class PodInfo {
    private final String pod_id;
    private final String rtc_app_id;
    private final String pod_user_id;
    private final String room_id;
    private final String token;
    private final int width;
    private final int height;
    private final Rotation rotation;
    private final int video_stream_profile_id;
    private final String round_id;
    private final Map<String, String> extra;
    private final String game_id;
    private final Object message_channel;
    private final String reserved_id;
    private final String media_provider;
    private final String media_app_id;
    private final String media_token;
    private final String eip;
    private final int port;
    private final String game_type;
    private final String expected_rtc_idc;
    /**
     * Volatile so a value set by setSkey on one thread is seen by readers on other threads.
     */
    private volatile String skey;
    /**
     * Stored as passed and may be null; initMediaList edits the MediaInfo entries themselves, so
     * the caller's objects change too.
     */
    private final List<MediaInfo> media_list;
    private final String rtc_business_id;
    private final String lms_ip;
    private final int lms_port;
    private final String media_device_id;
    private final String product_id;
    private final String account_id;
    private final String pre_join_room_data;

    /**
     * Replaced as a whole by initMediaList with an unmodifiable list, so a reader on another
     * thread sees either the old list or the finished new one, never one mid-build.
     */
    private volatile List<MediaInfo> mMediaInfos = Collections.emptyList();

    public PodInfo(String podId, String rtcAppId, String podUserId, String roomId, String token, int width,
                   int height, Rotation rotation, int videoStreamProfileId, String roundId, Map<String, String> extra,
                   String gameId, Object messageChannel, String reservedId, String mediaProvider, String mediaAppId,
                   String mediaToken, String eip, int port, String gameType, String expectedRtcIdc, String skey,
                   List<MediaInfo> mediaList, String rtcBusinessId, String lmsIp, int lmsPort, String mediaDeviceId,
                   String productId, String accountId, String preJoinRoomData) {
        this.pod_id = podId;
        this.rtc_app_id = rtcAppId;
        this.pod_user_id = podUserId;
        this.room_id = roomId;
        this.token = token;
        this.width = width;
        this.height = height;
        // A null rotation falls back to PORTRAIT, so toRotation in initMediaList never runs on
        // null and yields 0 degrees.
        this.rotation = rotation == null ? Rotation.PORTRAIT : rotation;
        this.video_stream_profile_id = videoStreamProfileId;
        this.round_id = roundId;
        // Null extras become an empty map, so getExtraMap never returns null.
        this.extra = extra == null ? Collections.emptyMap() : extra;
        this.game_id = gameId;
        this.message_channel = messageChannel;
        this.reserved_id = reservedId;
        this.media_provider = mediaProvider;
        this.media_app_id = mediaAppId;
        this.media_token = mediaToken;
        this.eip = eip;
        this.port = port;
        this.game_type = gameType;
        this.expected_rtc_idc = expectedRtcIdc;
        this.skey = skey;
        this.media_list = mediaList;
        this.rtc_business_id = rtcBusinessId;
        this.lms_ip = lmsIp;
        this.lms_port = lmsPort;
        this.media_device_id = mediaDeviceId;
        this.product_id = productId;
        this.account_id = accountId;
        this.pre_join_room_data = preJoinRoomData;
    }

    /**
     * One media stream of the pod (its main screen, or one display of a cloud-native pod).
     */
    public static class MediaInfo {
        public String stream_id;
        public String pod_user_id;
        public String room_id;
        public int width;
        public int height;
        public int rotation;
        public int video_stream_profile_id;
        public String media_provider;
        public boolean is_main_screen;

        @Override
        public String toString() {
            return "MediaInfo{stream_id=" + stream_id + ", pod_user_id=" + pod_user_id + ", room_id=" + room_id
                    + ", " + width + "x" + height + ", rotation=" + rotation + ", main=" + is_main_screen + "}";
        }
    }

    /**
     * Builds the stream list: the streams the server listed (a cloud-native pod), their gaps filled
     * from the pod, or else one main stream of the pod itself.
     */
    public void initMediaList(CloudConfig config) {
        List<MediaInfo> list = new ArrayList<>();
        // Cloud-native means media_list has at least one element; a null or empty list takes the
        // single-stream branch.
        if (isCloudNative()) {
            boolean hasMain = false;
            for (MediaInfo info : media_list) {
                // Null entries are dropped; if every entry is null the list ends empty and no main
                // screen exists.
                if (info == null) {
                    continue;
                }
                // A missing room and provider are taken from the pod; a missing stream_id falls
                // back to the entry's own pod_user_id, which may itself be empty.
                if (TextUtils.isEmpty(info.room_id)) {
                    info.room_id = room_id;
                }
                if (TextUtils.isEmpty(info.media_provider)) {
                    info.media_provider = media_provider;
                }
                if (TextUtils.isEmpty(info.stream_id)) {
                    info.stream_id = info.pod_user_id;
                }
                // Stays true once any entry is flagged; several flagged entries are all kept, and
                // getMainScreen picks the first.
                hasMain |= info.is_main_screen;
                list.add(info);
            }
            // With no flagged entry, every entry whose pod_user_id equals the pod's becomes main;
            // TextUtils.equals counts two nulls as equal.
            if (!hasMain) {
                for (MediaInfo info : list) {
                    if (TextUtils.equals(info.pod_user_id, pod_user_id)) {
                        info.is_main_screen = true;
                        hasMain = true;
                    }
                }
            }
            // Last fallback: for example, three displays with none matching the pod user make the
            // first display main.
            if (!hasMain && !list.isEmpty()) {
                list.get(0).is_main_screen = true;
            }
        } else {
            // A pod without a media_list gets one main stream whose stream_id is its pod_user_id
            // and whose rotation is in degrees: 270 for LANDSCAPE, else 0.
            MediaInfo main = new MediaInfo();
            main.stream_id = pod_user_id;
            main.pod_user_id = pod_user_id;
            main.room_id = room_id;
            main.width = width;
            main.height = height;
            main.rotation = rotation.toRotation();
            main.video_stream_profile_id = video_stream_profile_id;
            main.media_provider = media_provider;
            main.is_main_screen = true;
            list.add(main);
        }
        // Each call builds a fresh list and replaces the old one; earlier patches stay in the
        // shared entries.
        mMediaInfos = Collections.unmodifiableList(list);
    }

    public boolean isCloudNative() {
        return media_list != null && !media_list.isEmpty();
    }

    /**
     * Returns the first entry flagged main in list order, or null before initMediaList or with an
     * empty list.
     */
    public MediaInfo getMainScreen() {
        for (MediaInfo info : mMediaInfos) {
            if (info.is_main_screen) {
                return info;
            }
        }
        return null;
    }

    /** The main stream exists and has a user to subscribe. */
    public boolean isMainScreenReady() {
        MediaInfo main = getMainScreen();
        // Both ids must be non-empty; TextUtils.isEmpty treats null as empty.
        return main != null && !TextUtils.isEmpty(main.pod_user_id) && !TextUtils.isEmpty(main.stream_id);
    }

    public List<MediaInfo> getAvailableMediaInfo() {
        return mMediaInfos;
    }

    /**
     * Linear search where the first match wins; a null podUid matches an entry whose pod_user_id
     * is null.
     */
    public MediaInfo fetchMediaInfoByPodUid(String podUid) {
        for (MediaInfo info : mMediaInfos) {
            if (TextUtils.equals(info.pod_user_id, podUid)) {
                return info;
            }
        }
        return null;
    }

    /** The main stream's id. */
    public String getStreamId() {
        MediaInfo main = getMainScreen();
        return main == null ? null : main.stream_id;
    }

    public String getPod_id() {
        return pod_id;
    }

    public String getRtc_app_id() {
        return rtc_app_id;
    }

    public String getPod_user_id() {
        return pod_user_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getToken() {
        return token;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public int getVideo_stream_profile_id() {
        return video_stream_profile_id;
    }

    public String getRound_id() {
        return round_id;
    }

    public Map<String, String> getExtraMap() {
        return extra;
    }

    public String getGameId() {
        return game_id;
    }

    public String getReservedId() {
        return reserved_id;
    }

    public String getMedia_provider() {
        return media_provider;
    }

    public String getMedia_token() {
        return media_token;
    }

    public String getEip() {
        return eip;
    }

    public int getPort() {
        return port;
    }

    public String getGameType() {
        return game_type;
    }

    public String getExpected_rtc_idc() {
        return expected_rtc_idc;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getRtc_business_id() {
        return rtc_business_id;
    }

    public String getLmsIP() {
        return lms_ip;
    }

    public int getLmsPort() {
        return lms_port;
    }

    public String getMediaDeviceId() {
        return media_device_id;
    }

    public String getProductId() {
        return product_id;
    }

    public String getAccountId() {
        return account_id;
    }

    public String getPreJoinRoomData() {
        return pre_join_room_data;
    }

    @Override
    public String toString() {
        // Prints the derived streams, which show as [] before initMediaList runs.
        return "PodInfo{pod_id=" + pod_id + ", pod_user_id=" + pod_user_id + ", room_id=" + room_id
                + ", rtc_app_id=" + rtc_app_id + ", " + width + "x" + height + ", rotation=" + rotation
                + ", profile=" + video_stream_profile_id + ", media_provider=" + media_provider
                + ", streams=" + mMediaInfos + ", message_channel=" + message_channel + "}";
    }
}
