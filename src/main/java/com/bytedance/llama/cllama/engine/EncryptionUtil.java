/*
 * Handles AES-GCM encryption of ICE credentials carried as base64 strings, plus HMAC-SHA256 and
 * GCM-tag digests. In the wire format written by EncryptGCM and read by DecodeIceParams and
 * DecryptGCM, an 8-byte nonce prefix is followed by the ciphertext and a 96-bit tag. The receiver
 * pads those 8 bytes with four zero bytes to rebuild the 12-byte nonce that generateNonce
 * produced. DecodeIceParams then walks the decrypted bytes as type-length-value records to fill a
 * Token, keeping the client and server passwords and building two message keys from them. Failures
 * inside the try blocks return an empty string, null or false instead of an exception.
 */
package com.bytedance.llama.cllama.engine;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    /**
     * 96 bits is a 12-byte tag, so each ciphertext is 12 bytes longer than its plaintext.
     */
    private static final int GCM_TAG_LENGTH = 96; // Tag length in bits
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte TypeClientIcePwd = 1;
    private static final byte TypeServerIcePwd = 2;
    private static final byte TypeExpireAt = 3;
    private static final byte TypeAppID = 4;
    private static final byte TypeOs = 5;
    private static final byte TypeSdkVersion = 6;
    /**
     * The byte 0xFF; single bytes with this value between records are skipped.
     */
    private static final byte TypePadding = -1;
    private static final int MsgKeyLen = 16;
    private static final int MsgKey256Len = 32;
    /**
     * Only 8 nonce bytes travel with the message; the other 4 of the 12-byte GCM nonce are zero on
     * both sides.
     */
    private static final int TRANS_NONCE_LEN = 8;
    private static final int REAL_NONCE_LEN = 12;
    private static final String ALGORITHM = "HmacSHA256";

    private static byte[] generateNonce() {
        byte[] transNonce = new byte[TRANS_NONCE_LEN];
        SecureRandom random = new SecureRandom();
        random.nextBytes(transNonce);
        byte[] realNonce = new byte[REAL_NONCE_LEN];
        // Leaves bytes 8–11 at zero, matching how the decoders rebuild the nonce from the
        // transmitted 8 bytes.
        System.arraycopy(transNonce, 0, realNonce, 0, TRANS_NONCE_LEN);
        return realNonce;
    }

    private static String EncryptGCM(byte[] clearText, String accessKey) {
        try {
            // The decoded key length selects the AES variant (16, 24 or 32 bytes). Any other
            // length makes cipher.init throw, and the method returns an empty string.
            byte[] keyBytes = Base64.decode(accessKey, Base64.DEFAULT);

            byte[] nonce = generateNonce();

            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), gcmSpec);

            byte[] encrypted = cipher.doFinal(clearText);

            // The output is nonce[0..8) followed by the ciphertext and its tag, e.g. 20 plaintext
            // bytes become 8 + 20 + 12 = 40 bytes before base64.
            byte[] transmittedData = new byte[TRANS_NONCE_LEN + encrypted.length];
            System.arraycopy(nonce, 0, transmittedData, 0, TRANS_NONCE_LEN);
            System.arraycopy(encrypted, 0, transmittedData, TRANS_NONCE_LEN, encrypted.length);

            return Base64.encodeToString(transmittedData, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();

        for (byte b : bytes) {
            // High nibble first, so the byte 0x3A becomes "3A".
            char hexDigit1 = toHexChar((b & 0xF0) >> 4);
            char hexDigit2 = toHexChar(b & 0x0F);
            hex.append(hexDigit1);
            hex.append(hexDigit2);
        }

        return hex.toString();
    }

    public static Token DecodeIceParams(String iceUfrag, String originalAccessKey) {
        try {
            // 解码 base64 编码的 a-iceUfrag
            byte[] dataBytes = Base64.decode(iceUfrag, Base64.DEFAULT);

            // 获取 nonce
            byte[] nonce = new byte[REAL_NONCE_LEN];
            // Fewer than 8 decoded bytes make this copy throw, which the catch turns into null.
            System.arraycopy(dataBytes, 0, nonce, 0, TRANS_NONCE_LEN);

            // 获取 cipherText
            byte[] cipherText = new byte[dataBytes.length - TRANS_NONCE_LEN];
            System.arraycopy(dataBytes, TRANS_NONCE_LEN, cipherText, 0, cipherText.length);

            // 解码 base64 编码的 originalAccessKey
            byte[] originalAccessKeyBytes = Base64.decode(originalAccessKey, Base64.DEFAULT);
            SecretKey key = new SecretKeySpec(originalAccessKeyBytes, "AES");

            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

            // doFinal checks the tag, so a wrong key or altered input throws and the method
            // returns null.
            byte[] clearText = cipher.doFinal(cipherText);
            Token token = new Token();
            token.msgKey = new byte[MsgKeyLen];
            token.msgKey256 = new byte[MsgKey256Len]; // 32 bytes
            // 处理 clearText, 跳过填充字节后按 TLV 解析
            int i = 0;
            while (i < clearText.length) {
                if (clearText[i] == TypePadding) {
                    i++;
                    continue;
                }

                // A record header that would run past the end of the data makes the whole token
                // invalid.
                if (clearText.length < i + 2) {
                    return null;
                }

                byte t = clearText[i++];
                // The length is read as a signed byte: 0–127 work as lengths, and a byte of 128 or
                // more gives a negative length that makes copyOfRange throw, so the method returns
                // null.
                int vLen = clearText[i++];
                if (clearText.length < i + vLen) {
                    return null;
                }

                byte[] v = Arrays.copyOfRange(clearText, i, i + vLen);
                i += vLen;

                switch (t) {
                    case TypeClientIcePwd:
                        // Only the first 16 bytes of a longer password go into the keys, but the
                        // whole value is re-encoded into clientIcePwd.
                        if (v.length < MsgKeyLen) {
                            return null;
                        }
                        System.arraycopy(v, 0, token.msgKey, 0, Math.min(token.msgKey.length, v.length));
                        // The client password fills bytes 0–15 of msgKey256 and the server
                        // password fills bytes 16–31, so record order does not matter and the
                        // 32-byte key is complete only when both records are present.
                        System.arraycopy(v, 0, token.msgKey256, 0, Math.min(MsgKeyLen, v.length)); // 将 v 复制到 msgKey256
                        token.clientIcePwd = Base64.encodeToString(v, Base64.NO_WRAP);
                        break;
                    case TypeServerIcePwd:
                        if (v.length < MsgKeyLen) {
                            return null;
                        }
                        System.arraycopy(v, 0, token.msgKey256, MsgKeyLen, Math.min(MsgKeyLen, v.length)); // 将 v 复制到 msgKey256
                        token.serverIcePwd = Base64.encodeToString(v, Base64.NO_WRAP);
                        break;
                    case TypeAppID:
                        String d = bytesToHex(v);
                        // Twelve zero bytes hex-encode to this 24-character string, which is
                        // reported as unknown.
                        if (d.equals("000000000000000000000000")) {
                            d = "unknown";
                        }
                        token.appID = d;
                        break;
                    case TypeOs:
                        // Only the first value byte is checked; an empty value or an unlisted
                        // letter leaves "unknown".
                        token.os = "unknown";
                        if (v.length > 0) {
                            switch ((char) v[0]) {
                                case 'a':
                                    token.os = "android";
                                    break;
                                case 'i':
                                    token.os = "ios";
                                    break;
                                case 'w':
                                    token.os = "windows";
                                    break;
                                case 'm':
                                    token.os = "mac";
                                    break;
                                case 'l':
                                    token.os = "linux";
                                    break;
                                case 'b':
                                    token.os = "web";
                                    break;
                            }
                        }
                        break;
                    case TypeSdkVersion:
                        // Decoded with the platform default charset.
                        String sdkVersion = new String(v);
                        token.sdkVersion = sdkVersion;
                        break;
                    default:
                        break;
                }
            }
            // Both passwords are required, so a token missing either one returns null even if the
            // other fields parsed.
            if (!(token.clientIcePwd != null)) {
                return null;
            }
            if (!(token.serverIcePwd != null)) {
                return null;
            }
            return token;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] DecryptGCM(String cipherTextStr, String originalAccessKey) {
        try {
            // 解码 base64 编码的 cipherTextStr
            byte[] dataBytes = Base64.decode(cipherTextStr, Base64.DEFAULT);

            // 获取 nonce
            byte[] nonce = new byte[REAL_NONCE_LEN];
            System.arraycopy(dataBytes, 0, nonce, 0, TRANS_NONCE_LEN);

            // 获取 cipherText
            byte[] cipherText = new byte[dataBytes.length - TRANS_NONCE_LEN];
            System.arraycopy(dataBytes, TRANS_NONCE_LEN, cipherText, 0, cipherText.length);

            // 解码 base64 编码的 originalAccessKey
            byte[] originalAccessKeyBytes = Base64.decode(originalAccessKey, Base64.DEFAULT);
            SecretKey key = new SecretKeySpec(originalAccessKeyBytes, "AES");

            // 创建 GCM 参数
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

            // 解密 cipherText
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            return null;
        }
    }

    // AEAD 方式生成摘要
    private static byte[] GenerateDigest(byte[] accessKey, byte[] nonce, byte[] data) throws Exception {
        try {
            // 创建 AES 加密实例
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // 设置 GCM 参数
            GCMParameterSpec gcmSpec = new GCMParameterSpec(96, nonce);
            SecretKeySpec keySpec = new SecretKeySpec(accessKey, "AES");

            // 初始化 AES 加密实例
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);

            // The data is only authenticated, not encrypted, so doFinal with no input returns just
            // the 12-byte tag, which serves as the digest.
            cipher.updateAAD(data);

            // 执行加密操作
            byte[] ciphertext = cipher.doFinal();

            return ciphertext;
        } catch (Exception e) {
            return null;
        }
    }

    // AEAD 方式验证摘要

    private static boolean VerifyDigest(byte[] accessKey, byte[] nonce, byte[] plaintext, byte[] expectedDigest) {
        try {
            // 创建 AES 加密实例
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // 设置 GCM 参数
            GCMParameterSpec gcmSpec = new GCMParameterSpec(96, nonce);

            // 创建密钥
            SecretKeySpec keySpec = new SecretKeySpec(accessKey, "AES");

            // 初始化 AES 加密实例
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);

            cipher.updateAAD(plaintext);

            // 执行解密操作，同时验证摘要
            byte[] decryptedData = cipher.doFinal(expectedDigest);

            // 验证摘要是否有效
            return decryptedData.length == 0;
        } catch (Exception e) {
            return false;
        }
    }

    // 使用 HMAC 方式生成摘要
    public static byte[] CalculateHMAC(String message, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // key.getBytes and message.getBytes use the platform default charset, so both sides
            // must agree on it for the same input to give the same 32-byte MAC.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            mac.init(secretKey);
            return mac.doFinal(message.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    // 使用 HMAC 方式验证摘要
    private static boolean AuthenticateMessage(String message, String key, byte[] receivedHMAC) {
        byte[] calculatedHMAC = CalculateHMAC(message, key);

        // Compares the full MAC byte by byte, and any difference in length gives false.
        return Arrays.equals(receivedHMAC, calculatedHMAC);
    }

    private static char toHexChar(int i) {
        // Maps 0–9 to '0'–'9' and 10–15 to 'A'–'F', e.g. 10 + 0x37 = 0x41, which is 'A'.
        if (i < 10) {
            return (char) (i + 0x30);
        } else {
            return (char) (i + 0x37);
        }
    }
}
