package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the transfers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The file's md5 in lower-case hex; empty when the file can't be read or the task was
     * cancelled while hashing.
     */
    public static String getMD5Checksum(String path, boolean[] cancelled) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Checked once per 64 KiB chunk, so a cancel takes effect within one chunk. The
                // array lets the caller flip the flag while hashing runs.
                if (cancelled != null && cancelled.length > 0 && cancelled[0]) {
                    return "";
                }
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros (byte 0x0a gives "0a"), so the result is always 32 hex
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
