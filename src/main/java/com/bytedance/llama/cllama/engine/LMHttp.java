/*
 * Runs blocking HTTP POSTs on a throwaway thread with a hard overall wait, and offers static
 * helpers for the device model, MD5 hex digests and HEVC codec lookup through MediaCodecList.
 * syncPost wraps an LMHttpSyncPost in a FutureTask, starts a new Thread for it and blocks the
 * caller until the result arrives or funcTimeout passes. LMHttpSyncPost is an inner class, so it
 * reads the enclosing instance's connectTimeout and readTimeout when it opens the connection. The
 * two codec checks share getCodecCount and getCodecInfoAt and differ only in whether they keep
 * encoders or decoders.
 */
package com.bytedance.llama.cllama.engine;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class LMHttp {
    private final static String TAG = "Llama: [LMHttp]";

    /**
     * Upper bound in milliseconds on how long syncPost waits for the worker; it covers connect,
     * write and read together, so with all three at 2000 a server that takes 1500 ms to connect
     * and 1000 ms to answer exceeds it and the caller gets null even though neither inner timeout
     * fires.
     */
    private long funcTimeout = 2000;
    /**
     * Connect and read timeouts in milliseconds, applied to each connection by
     * LMHttpSyncPost.call.
     */
    private int connectTimeout = 2000;
    private int readTimeout = 2000;

    /**
     * 发送HTTP S POST请求
     *
     * @param httpUrl HTTP S请求URL
     * @param httpHeader HTTP S 请求头字段(key-value pairs)
     * @param httpBody HTTP S请求体
     *
     * @return string
     */
    public String syncPost(String httpUrl, HashMap<String, String> httpHeader, String httpBody) {
        // Each call starts its own thread, and the FutureTask carries the result or the thrown
        // exception back to the waiting caller.
        FutureTask<String> futureTask = new FutureTask<String>(
                new LMHttpSyncPost(httpUrl, httpHeader, httpBody));
        new Thread(futureTask).start();
        String res = null;
        try {
            // Any of the three failures leaves res null, so callers must treat null as no
            // response; ExecutionException wraps whatever call() threw, and cancel(true)
            // interrupts the worker thread.
            res = futureTask.get(funcTimeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException: " + e.getMessage());
            futureTask.cancel(true);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException: " + e.getMessage());
            futureTask.cancel(true);
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException: " + e.getMessage());
            futureTask.cancel(true);
        }
        return res;
    }

    //get device info
    public static String getDeviceModel() {
        String deviceInfo = "";
        try {
            // If reading the model throws, the empty string set above is returned instead.
            deviceInfo = Build.MODEL;
        } catch (Exception e) {
            Log.e(TAG, "getDeviceModel exception: " + e.getMessage());
        }
        return deviceInfo;
    }

    /**
     *
     * @param str
     * @return md5 string
     */
    public static String getMd5(final String str) {
        // Stays empty if MD5 is unavailable; a null str throws NullPointerException, which is not
        // caught here.
        String result = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            for (final byte b : md.digest()) {

                // The mask widens the signed byte to 0–255 before formatting: byte -1 gives 255
                // and "ff", byte 10 gives "a", padded to "0a", so the 16-byte digest yields 32 hex
                // characters.
                final String s = Integer.toHexString(b & 0xff);
                result += s.length() == 1 ? "0" + s : s;
            }
        } catch (final NoSuchAlgorithmException e) {
            Log.e(TAG, "exception: " + e.getMessage());
        }
        return result;
    }

    public static int getCodecCount(){
            return MediaCodecList.getCodecCount();
    }

    public static MediaCodecInfo getCodecInfoAt(int idx){
            return MediaCodecList.getCodecInfoAt(idx);
    }


    /**
     * True if at least one decoder lists the MIME type video/hevc, compared case-insensitively;
     * the break leaves only the inner loop, so scanning goes on but the result cannot return to
     * false.
     */
    public static boolean checkSupportH265HWDecode(){
        int codecCount = getCodecCount();
        boolean bSupport = false;
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo info = getCodecInfoAt(i);
            if (info.isEncoder()){
                continue;
            }
            info.getName();
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase("video/hevc")) {
                    bSupport = true;
                    break;
                }
            }
        }
        return bSupport;
    }

    /**
     * Same scan as checkSupportH265HWDecode, but keeping only encoders.
     */
    public static boolean checkSupportH265HWEncode(){
        int codecCount = getCodecCount();
        boolean bSupport = false;
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo info = getCodecInfoAt(i);
            if (!info.isEncoder()){
                continue;
            }
            info.getName();
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase("video/hevc")) {
                    bSupport = true;
                    break;
                }
            }
        }
        return bSupport;
    }

    /**
     * Not static, so each instance needs an enclosing LMHttp and uses that instance's timeout
     * fields.
     */
    public class LMHttpSyncPost implements Callable<String> {
        private final static String TAG = "Llama: [LMHttpSyncPost]";

        private HashMap<String, String> httpHeader;
        private String httpUrl;
        private String httpBody;

        public LMHttpSyncPost(String url, HashMap<String, String> header, String body) {
            this.httpUrl = url;
            this.httpHeader = header;
            this.httpBody = body;
        }

        @Override
        public String call() throws Exception {

            URL url = null;
            BufferedReader br = null;
            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream os = null;
            String result = null;
            String logid = null;
            try {
                url = new URL(httpUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Headers must be set before getOutputStream, which starts the request; a null
                // httpHeader throws here, uncaught, so syncPost ends with ExecutionException and
                // null.
                for (Map.Entry<String, String> entry: httpHeader.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                os = connection.getOutputStream();
                os.write(httpBody.getBytes());
                // getResponseCode sends the request and reads the status; any status other than
                // 200, even another 2xx, returns only a JSON object such as
                // {"http_response_code":"404"} and the body is never read.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    JSONObject json = new JSONObject();
                    json.put("http_response_code", String.valueOf(code));
                    result = json.toString();
                } else {
                    is = connection.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String readLine = null;
                    // Every line gets "\r\n" appended, the last included, so a one-line body "ok"
                    // comes back as "ok\r\n".
                    while ((readLine = br.readLine()) != null) {
                        sb.append(readLine);
                        sb.append("\r\n");
                    }
                    String body = sb.toString();
                    result = new String(body.getBytes(), "UTF-8");
                    // the last matching header wins
                    for (int i = 0;;i++) {
                        String key = connection.getHeaderFieldKey(i);
                        if (key == null) {
                            break;
                        }
                        // Keys are compared with equals, so the header name must match in exact
                        // case.
                        if (key.equals("X-Tt-Logid")) {
                            logid = connection.getHeaderField(i);
                        }
                    }
                    // Without the header the raw body text is returned; with it the body is parsed
                    // as a JSON object and both fields are added, so a non-JSON body makes
                    // JSONObject throw and syncPost return null.
                    if (logid != null) {
                        JSONObject json = new JSONObject(result);
                        json.put("x_tt_logid", logid);
                        json.put("http_response_code", String.valueOf(code));
                        result = json.toString();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try so one failed close does not skip the rest,
                // and the connection is disconnected last.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
    }

}
