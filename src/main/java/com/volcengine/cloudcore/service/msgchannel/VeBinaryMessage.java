/*
 * Binary form of the meta message, carrying raw bytes in text. toString prints each byte as two
 * lowercase hex digits, so the bytes 0x0A and 0xFF print as "0aff" with length 2.
 */
package com.volcengine.cloudcore.service.msgchannel;

/**
 * 发送二进制数据
 */
public class VeBinaryMessage extends VeMetaMessage {

    public byte[] text;

    public VeBinaryMessage() {
        mid = "";
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            msg.append(String.format("%02x", text[i]));
        }
        return "VeBinaryMessage{" +
                "mid='" + mid + '\'' +
                ", time=" + time +
                ", length= " + text.length +
                ", text: " + msg.toString() +
                '}';
    }
}
