/*
 * Uploads a file to object storage on the channel's executor and reports the outcome through
 * Callback. uploadFile clears the cancel flag and submits the work; cancel sets the flag and
 * interrupts the Future. The worker builds the object URL, reads the whole file, signs a PUT and
 * sends it. Once the work has finished or thrown, a set cancel flag turns any outcome into
 * onUploadCancel.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.net.auth.AWSV4Auth;
import com.volcengine.tos.RequestBuilder;
import com.volcengine.tos.TosResponse;
import com.volcengine.tos.session.SessionTransport;
import com.volcengine.tos.transport.TransportConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.HttpUrl;

/**
 * Uploads a file to the object the pod named (extras endpoint, bucket_name, object_key) with a PUT
 * on the session transport, signed with the pod's temporary credentials (access_key, secret_key,
 * region; the token goes along as X-Security-Token, as VolcAuthUtils sends it). The
 * body goes in one request, so progress is reported once, at 100, when the store took it.
 */
public class UploadDispatcher {
    private static final String TAG = "FileChannel";

    public interface Callback {
        void onUploadProgress(File file, int progress);

        void onUploadFailed(File file, int errorCode, String errorMsg);

        void onUploadCompleted(File file);

        void onUploadCancel(File file);
    }

    private final TaskChannel mChannel;
    private final Callback mCallback;
    /**
     * The flag is checked only after the request returns or throws. A cancel during the request is
     * therefore reported as a cancel even if the store accepted the file.
     */
    private volatile boolean mCancelled;
    /**
     * Holds only the latest submission. A second uploadFile call replaces it, so cancel then
     * reaches only that one.
     */
    private volatile Future<?> mFuture;

    public UploadDispatcher(TaskChannel channel, Callback callback) {
        mChannel = channel;
        mCallback = callback;
    }

    public void uploadFile(File file, Map<String, String> extras) {
        mCancelled = false;
        mFuture = mChannel.executor().submit(() -> upload(file, extras));
    }

    public void cancel() {
        mCancelled = true;
        Future<?> future = mFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    private void upload(File file, Map<String, String> extras) {
        try {
            HttpUrl url = HttpUrl.get(objectUrl(extras));
            // The file is read into memory whole because the same bytes are both signed as the
            // payload and sent as the body.
            byte[] content = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(content);
            }
            // The canonical URI is the encoded path of the URL actually sent; for example, bucket
            // b and key k give /b/k.
            Map<String, String> headers = new AWSV4Auth.Builder(extras.get("access_key"), extras.get("secret_key"))
                    .regionName(extras.get("region"))
                    .serviceName("tos")
                    .httpMethodName("PUT")
                    .canonicalURI(url.encodedPath())
                    .payload(content)
                    .build()
                    .getHeaders();
            // The token is added after signing, so it is not among the signed headers.
            headers.put("X-Security-Token", extras.get("token"));
            TosResponse response = SessionTransport.getInstance(new TransportConfig()).roundTrip(
                    new RequestBuilder().buildRequest("PUT", url.toString(), content, option -> headers.forEach(option::withHeader)));
            if (mCancelled) {
                mCallback.onUploadCancel(file);
            } else if (response.getStatusCode() / 100 == 2) {
                mCallback.onUploadProgress(file, 100);
                mCallback.onUploadCompleted(file);
            } else {
                mCallback.onUploadFailed(file, response.getStatusCode(), new String(response.getContent(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            AcLog.e(TAG, "upload failed: " + e);
            if (mCancelled) {
                mCallback.onUploadCancel(file);
            } else {
                // Errors that occur before there is a response, such as an unreadable file or a
                // malformed URL, report code -1. String.valueOf turns a null message into the text
                // "null".
                mCallback.onUploadFailed(file, -1, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * endpoint may carry a scheme; without one the object is reached over https.
     */
    private static String objectUrl(Map<String, String> extras) {
        // A missing endpoint becomes empty before the scheme is added.
        String endpoint = extras.get("endpoint");
        if (endpoint == null) endpoint = "";
        if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
            endpoint = "https://" + endpoint;
        }
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint + "/" + extras.get("bucket_name") + "/" + extras.get("object_key");
    }
}
