/*
 * Builds signed request headers by passing sorted query parameters, and for POST also signed
 * headers and a body, into an AWSV4Auth builder with a fixed region, HTTP method and root URI,
 * then adding the security token to the resulting map. The plain variants sign for service "ACEP"
 * and the Game variants for "veGame"; apart from that the paired methods are identical. The MD5
 * hex and Base64 helpers are chained by createSKEY, which hashes a formatted string and encodes
 * the hex digest. All methods are static and share no state.
 */
package com.volcengine.cloudcore.common.net.auth;

import android.util.Base64;

import com.volcengine.androidcloud.common.log.AcLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 火山Openapi鉴权工具类
 */
public class VolcAuthUtils {

    /**
     * @param accessKey     ak
     * @param secretKey     sk
     * @param securityToken 安全token
     * @param queryMap      参数map
     * @return GET鉴权后的header map
     */
    public static Map<String, String> generateVolcAuthGet(String accessKey, String secretKey,
                                                          String securityToken, Map<String, String> queryMap) {
        // Copying into a TreeMap orders parameters by key, e.g. {b=2, a=1} becomes {a=1, b=2}, so
        // the signer receives them sorted; a null queryMap throws NullPointerException here.
        TreeMap<String, String> queryNewMap = new TreeMap<>(queryMap);
        // Only the sorted query parameters are logged, not the keys or token.
        AcLog.d("generateVolcAuth", queryNewMap.toString());
        AWSV4Auth aws4Auth = new AWSV4Auth.Builder(accessKey, secretKey)
                .regionName("cn-north-1")
                .serviceName("ACEP")
                .httpMethodName("GET")
                .canonicalURI("/")
                .queryParameters(queryNewMap)
                .build();
        Map<String, String> headerMap = aws4Auth.getHeaders();
        // The token is added after signing, so it is not among the signed headers.
        headerMap.put("X-Security-Token", securityToken);
        return headerMap;
    }

    /**
     * Same steps as generateVolcAuthGet, but the signing scope uses service "veGame".
     */
    public static Map<String, String> generateVolcAuthGetGame(String accessKey, String secretKey,
                                                              String securityToken, Map<String, String> queryMap) {
        TreeMap<String, String> queryNewMap = new TreeMap<>(queryMap);
        AcLog.d("generateVolcAuth", queryNewMap.toString());
        AWSV4Auth aws4Auth = new AWSV4Auth.Builder(accessKey, secretKey)
                .regionName("cn-north-1")
                .serviceName("veGame")
                .httpMethodName("GET")
                .canonicalURI("/")
                .queryParameters(queryNewMap)
                .build();
        Map<String, String> headerMap = aws4Auth.getHeaders();
        headerMap.put("X-Security-Token", securityToken);
        return headerMap;
    }

    /**
     * @param accessKey     ak
     * @param secretKey     sk
     * @param securityToken 安全token
     * @param queryMap      参数map
     * @param bodyMap       参与签名的header map
     * @param bodyString    body参数String
     * @return POST鉴权后的header map
     */
    public static Map<String, String> generateVolcAuthPost(String accessKey, String secretKey,
                                                           String securityToken, Map<String, String> queryMap,
                                                           Map<String, String> bodyMap, String bodyString) {
        TreeMap<String, String> queryNewMap = new TreeMap<>(queryMap);
        // bodyMap holds the headers to be signed, not body fields; it is sorted by key like the
        // query map.
        TreeMap<String, String> headerNewMap = new TreeMap<>(bodyMap);
        AcLog.d("generateVolcAuth", queryNewMap.toString());
        AWSV4Auth aws4Auth = new AWSV4Auth.Builder(accessKey, secretKey)
                .regionName("cn-north-1")
                .serviceName("ACEP")
                .httpMethodName("POST")
                .canonicalURI("/")
                .queryParameters(queryNewMap) // query parameters if any
                .awsHeaders(headerNewMap) // header key-value pairs
                .payload(bodyString) // payload if any
                .build();
        Map<String, String> headerMap = aws4Auth.getHeaders();
        headerMap.put("X-Security-Token", securityToken);
        return headerMap;
    }

    /**
     * Same steps as generateVolcAuthPost, but the signing scope uses service "veGame".
     */
    public static Map<String, String> generateVolcAuthPostGame(String accessKey, String secretKey,
                                                               String securityToken, Map<String, String> queryMap,
                                                               Map<String, String> bodyMap, String bodyString) {
        TreeMap<String, String> queryNewMap = new TreeMap<>(queryMap);
        TreeMap<String, String> headerNewMap = new TreeMap<>(bodyMap);
        AcLog.d("generateVolcAuth", queryNewMap.toString());
        AWSV4Auth aws4Auth = new AWSV4Auth.Builder(accessKey, secretKey)
                .regionName("cn-north-1")
                .serviceName("veGame")
                .httpMethodName("POST")
                .canonicalURI("/")
                .queryParameters(queryNewMap) // query parameters if any
                .awsHeaders(headerNewMap) // header key-value pairs
                .payload(bodyString) // payload if any
                .build();
        Map<String, String> headerMap = aws4Auth.getHeaders();
        headerMap.put("X-Security-Token", securityToken);
        return headerMap;
    }

    public static String generateMD5(String source) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed as that
            // charset encodes it; a null source throws NullPointerException.
            byte[] bytes = md5.digest(source.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // "%02x" writes each byte as two lowercase hex digits, so -1 becomes "ff" and the
                // 16-byte digest becomes 32 characters.
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers must handle null, as createSKEY does.
        return null;
    }

    public static String generateBase64(String source) {
        byte[] bytes = source.getBytes();
        // NO_WRAP keeps the encoded text on one line without line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String createSKEY(String appId, String toUid, String nonce) {
        // Pieces are joined in this order, e.g. appId "a", toUid "u", nonce "n" gives
        // "ovskeyaunpaas_ovs_start"; a null argument appears as "null".
        String serverUserId = String.format(Locale.getDefault(), "ovskey%s%s%s%s", appId, toUid, nonce, "paas_ovs_start");
        String sKey = VolcAuthUtils.generateMD5(serverUserId);
        if (sKey == null) {
            return null;
        }
        // Encodes the 32-character hex string rather than the raw digest bytes, giving 44 Base64
        // characters.
        return VolcAuthUtils.generateBase64(sKey);
    }

}
