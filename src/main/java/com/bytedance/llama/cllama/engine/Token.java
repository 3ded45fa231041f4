package com.bytedance.llama.cllama.engine;

/**
 * What EncryptionUtil reads out of an ICE ufrag token: ICE passwords, message keys and the
 * client's identity.
 */
public class Token {
    /**
     * Every field stays null until set.
     */
    public byte[] msgKey;
    public byte[] msgKey256;
    public String clientIcePwd;
    public String serverIcePwd;
    public String appID;
    public String os;
    public String sdkVersion;
}
