/*
 * A generic envelope for message-channel traffic. It carries an int type code, sender and
 * destination user ids, a payload of type M, an ack id and a version string. The constants list
 * the type codes: each acknowledgement code shown is its request code plus 100, for example 5 to
 * 105, 6 to 106 and 8 to 108. The client-version constants are plain integer markers, and -1 marks
 * a version not yet set. All fields are reachable through getters and setters; user_id and
 * dest_user_id are also public.
 */
package com.volcengine.cloudcore.service.msgchannel;

public class MessagePacket<M> {

    /**
     * Sentinel for a client version that has not been set; the other two markers are compared as
     * plain integers.
     */
    public static final int CLIENT_VERSION_NOT_INITIALIZED = -1;
    public static final int CLIENT_VERSION_HEARTBEAT = 20220813;
    public static final int CLIENT_VERSION_BINARY_MSG = 20231024;

    /**
     * 默认状态， 未进行优化, 和ACK_MSG 一起使用。
     */
    public static final int TYPE_MSG = 0;
    /**
     * MESSAGE 的类型
     */
    public static final int TYPE_ACK = 1;

    /**
     * 开启正则&黑名单过滤
     */
    public static final int TYPE_MSG_SNIFFER = 4;

    /**
     * 不需要ack的消息
     */
    public static final int TYPE_MSG_DO_NOT_NEED_ACK = 3;

    /**
     * 渠道建立完成回调
     */
    public static final int TYPE_MSG_CHANNEL_STATUS = 5;
    /**
     * Reply code for TYPE_MSG_CHANNEL_STATUS, which is 5 + 100.
     */
    public static final int TYPE_MSG_CHANNEL_STATUS_ACK = 105;

    /**
     * 渠道心跳
     */
    public static final int TYPE_MSG_CHANNEL_HEARTBEAT = 6;
    /**
     * Reply code for TYPE_MSG_CHANNEL_HEARTBEAT, which is 6 + 100.
     */
    public static final int TYPE_MSG_CHANNEL_HEARTBEAT_ACK = 106;

    /**
     * 文件传输, 或部分发送
     */
    public static final int TYPE_MSG_FILE_TRANS = 7;

    /**
     * 自定义二进制数据消息
     */
    public static final int TYPE_MSG_BINARY_MSG = 8;
    /**
     * 不需要ack
     */
    public static final int TYPE_MSG_BINARY_MSG_DO_NOT_NEED_ACK = 9;
    /**
     * Reply code for TYPE_MSG_BINARY_MSG, which is 8 + 100.
     */
    public static final int TYPE_MSG_BINARY_MSG_ACK = 108;

    /**
     * Left at Java's default of 0 by the no-argument constructor, which equals TYPE_MSG.
     */
    private int type;

    public String user_id;

    public String dest_user_id;

    /**
     * The type parameter M lets the same envelope carry either text or binary message bodies.
     */
    private M message;

    private String ack_id;

    private String version;

    public MessagePacket() {
    }

    public MessagePacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public M getMessage() {
        return message;
    }

    public void setMessage(M message) {
        this.message = message;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDest_user_id() {
        return dest_user_id;
    }

    public void setDest_user_id(String dest_user_id) {
        this.dest_user_id = dest_user_id;
    }

    public String getAck_id() {
        return ack_id;
    }

    public void setAck_id(String ack_id) {
        this.ack_id = ack_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MessagePacket{" +
                "type=" + type +
                ", user_id='" + user_id + '\'' +
                ", dest_user_id='" + dest_user_id + '\'' +
                ", message=" + message +
                ", ack_id='" + ack_id + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
