/*
 * Builds the headers for a request signed with HMAC-SHA256. A Builder collects the keys, scope,
 * method, path, query, headers and body, and build() fixes the request time. getHeaders() then
 * creates the canonical request, hashes it into the string to sign, and signs that with a key
 * derived by chaining HMACs. It returns the headers to send. The class also holds the encoding,
 * hashing and hex helpers.
 */
package com.volcengine.cloudcore.common.net.auth;

import com.volcengine.common.SDKContext;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with Signature Version 4 (HMAC-SHA256): a canonical request, the string to sign
 * over the date/region/service scope, and a key derived from the secret by chained HMACs. The time
 * is the server's clock as SDKContext knows it.
 */
public class AWSV4Auth {
    /**
     * The algorithm name appears both in the string to sign and at the start of the Authorization
     * header. The two must match.
     */
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    /**
     * Closes the credential scope, and is also the last input in the key derivation chain.
     */
    private static final String TERMINATOR = "aws4_request";

    private final String accessKey;
    private final String secretKey;
    private final String regionName;
    private final String serviceName;
    private final String httpMethodName;
    private final String canonicalURI;
    private final TreeMap<String, String> queryParameters;
    /**
     * Header names are compared without regard to case. "Host" and "host" are therefore one entry,
     * and iteration follows the sorted order that the signed-header list needs.
     */
    private final TreeMap<String, String> awsHeaders;
    private final byte[] payload;
    private final String xAmzDate;

    private AWSV4Auth(Builder b) {
        accessKey = b.accessKey;
        secretKey = b.secretKey;
        regionName = b.regionName;
        serviceName = b.serviceName;
        httpMethodName = b.httpMethodName;
        // A null or empty path is signed as "/", because the canonical request cannot have an
        // empty path line.
        canonicalURI = b.canonicalURI == null || b.canonicalURI.isEmpty() ? "/" : b.canonicalURI;
        queryParameters = b.queryParameters == null ? new TreeMap<>() : b.queryParameters;
        // Copies the caller's headers into a case-insensitive map. When two names differ only in
        // case, the later value replaces the earlier one under a single key.
        awsHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (b.awsHeaders != null) {
            awsHeaders.putAll(b.awsHeaders);
        }
        // A null body is treated as an empty byte array, so the payload hash is always the SHA-256
        // of an empty input and never fails.
        payload = b.payload == null ? new byte[0] : b.payload;
        if (b.xAmzDate != null) {
            xAmzDate = b.xAmzDate;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Uses the server time that SDKContext reports when it is positive. Otherwise it falls
            // back to the device clock, so a device with a skewed clock still signs with the
            // server's time whenever it is known.
            long now = SDKContext.getServiceTime(true);
            xAmzDate = format.format(new Date(now > 0 ? now : System.currentTimeMillis()));
        }
        // Adding x-amz-date to the headers makes the timestamp one of the signed headers. The
        // server can then verify the same time that the scope and string to sign use.
        awsHeaders.put("x-amz-date", xAmzDate);
    }

    public static class Builder {
        private final String accessKey;
        private final String secretKey;
        private String regionName;
        private String serviceName;
        private String httpMethodName;
        private String canonicalURI;
        private TreeMap<String, String> queryParameters;
        private TreeMap<String, String> awsHeaders;
        private byte[] payload;
        private String xAmzDate;

        public Builder(String accessKey, String secretKey) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
        }

        public Builder regionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public Builder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder httpMethodName(String httpMethodName) {
            this.httpMethodName = httpMethodName;
            return this;
        }

        public Builder canonicalURI(String canonicalURI) {
            this.canonicalURI = canonicalURI;
            return this;
        }

        public Builder queryParameters(TreeMap<String, String> queryParameters) {
            this.queryParameters = queryParameters;
            return this;
        }

        public Builder awsHeaders(TreeMap<String, String> awsHeaders) {
            this.awsHeaders = awsHeaders;
            return this;
        }

        /**
         * Text bodies are turned into UTF-8 bytes, the same encoding used to hash and sign all
         * other strings here.
         */
        public Builder payload(String payload) {
            this.payload = payload == null ? null : payload.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        /** A body that is not text, such as a file's bytes. */
        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        /** Signs at this time (yyyyMMdd'T'HHmmss'Z') instead of now. */
        Builder xAmzDate(String xAmzDate) {
            this.xAmzDate = xAmzDate;
            return this;
        }

        public AWSV4Auth build() {
            return new AWSV4Auth(this);
        }
    }

    /**
     * The headers to send: the signed ones, x-amz-date and Authorization. The map is the caller's to add to.
     */
    public Map<String, String> getHeaders() {
        // Each header becomes one line of the form "lowercasename:value", and its name is added to
        // the semicolon-separated signed-header list. Both follow the map's case-insensitive
        // sorted order.
        StringBuilder canonicalHeaders = new StringBuilder();
        StringBuilder signedHeaders = new StringBuilder();
        for (Map.Entry<String, String> e : awsHeaders.entrySet()) {
            String name = e.getKey().toLowerCase(Locale.US);
            // The value is trimmed and runs of spaces are collapsed to one, so "  a   b " is
            // signed as "a b". A null value is signed as an empty value.
            canonicalHeaders.append(name).append(':').append(e.getValue() == null ? "" : e.getValue().trim().replaceAll(" +", " ")).append('\n');
            if (signedHeaders.length() > 0) {
                signedHeaders.append(';');
            }
            signedHeaders.append(name);
        }
        // canonicalHeaders already ends every line with a newline, so adding another newline here
        // leaves the blank line the canonical format expects before the signed-header list.
        String canonicalRequest = httpMethodName + '\n'
                + canonicalURI + '\n'
                + canonicalQuery() + '\n'
                + canonicalHeaders + '\n'
                + signedHeaders + '\n'
                + hex(sha256(payload));
        // Takes the yyyyMMdd part of the timestamp, the first eight characters. It is used both in
        // the scope and as the first HMAC input.
        String date = xAmzDate.substring(0, 8);
        String scope = date + '/' + regionName + '/' + serviceName + '/' + TERMINATOR;
        String stringToSign = ALGORITHM + '\n' + xAmzDate + '\n' + scope + '\n'
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        // The key is derived in a chain: HMAC of the date with "AWS4" plus the secret, then with
        // the region, the service and the terminator in that order. Changing any step changes
        // every signature.
        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(key, regionName);
        key = hmac(key, serviceName);
        key = hmac(key, TERMINATOR);
        // hex turns the 32-byte HMAC into 64 lowercase hex characters.
        String signature = hex(hmac(key, stringToSign));

        // The returned map is a new HashMap on each call. Changing it leaves this signer's state
        // and later signatures unchanged.
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> e : awsHeaders.entrySet()) {
            headers.put(e.getKey(), e.getValue());
        }
        // The Authorization value names the access key and the scope, lists the signed headers in
        // the same order they were hashed, and ends with the signature.
        headers.put("x-amz-date", xAmzDate);
        headers.put("Authorization", ALGORITHM + " Credential=" + accessKey + '/' + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
        return headers;
    }

    /**
     * Keys and values are encoded first and then sorted again by the encoded key. The canonical
     * query must be ordered by encoded names, which can sort differently from the raw ones. A null
     * value becomes "key=".
     */
    private String canonicalQuery() {
        StringBuilder query = new StringBuilder();
        // Two raw keys that encode to the same string collapse here to one entry, and the later
        // one wins.
        TreeMap<String, String> encoded = new TreeMap<>();
        for (Map.Entry<String, String> e : queryParameters.entrySet()) {
            encoded.put(encode(e.getKey()), encode(e.getValue() == null ? "" : e.getValue()));
        }
        for (Map.Entry<String, String> e : encoded.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(e.getKey()).append('=').append(e.getValue());
        }
        return query.toString();
    }

    /** RFC 3986 encoding: unreserved characters stay, the rest become %XY. */
    private static String encode(String value) {
        try {
            // URLEncoder does form encoding, so three substitutions bring it to RFC 3986. For
            // example, "a b*~" becomes "a+b*%7E" from URLEncoder and then "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        // Each byte is formatted as two unsigned hex digits, so a byte of -1 becomes "ff" rather
        // than a negative number.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
