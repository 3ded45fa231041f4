/*
 * Text form of the meta message. The constructor starts mid and text as empty strings, and time
 * comes from the parent constructor.
 */
package com.volcengine.cloudcore.service.msgchannel;

public class VeMessage extends VeMetaMessage {

    public String text;

    public VeMessage() {
        mid = "";
        text = "";
    }

    @Override
    public String toString() {
        return "VeMessage{" +
                "mid='" + mid + '\'' +
                ", text='" + text + '\'' +
                ", time=" + time +
                '}';
    }
}
