/*
 * Declares what a file task needs from the session, and the shape of the messages exchanged with
 * the pod. A DataEvent holds an action code, a Carries that describes the file and the state of
 * its transfer, and a CloudStorage with the object storage credentials. Carries and CloudStorage
 * start non-null, so readers can use them without null checks. Carries setters turn null strings
 * into empty ones and copy the options map, while CloudStorage setters store values exactly as
 * given.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import android.content.Context;

import com.volcengine.common.innerapi.DownloadService;
import com.volcengine.common.innerapi.MonitorService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * What file tasks use of the session: the pod's data and message channels, threads, monitoring,
 * the task factory, the downloader and the service type.
 */
public interface TaskChannel {

    /**
     * There are two send routes: a structured DataEvent over the data channel, or raw JSON over
     * the message channel.
     */
    void sendEventByDataChannel(DataEvent dataEvent);

    void sendEventByMessageChannel(org.json.JSONObject jsonObject);

    /**
     * Tasks run their blocking work here. UploadDispatcher submits each upload to this executor
     * and cancels it through the returned Future.
     */
    ExecutorService executor();

    MonitorService monitor();

    /**
     * TaskScheduler.startTask asks this factory for each new task, passing itself back as the
     * channel.
     */
    TaskFactory factory();

    Context context();

    DownloadService downloader();

    int getServiceType();

    /**
     * One file-channel message, either way: an action and what it carries, with the object
     * storage to use where the pod names one.
     */
    class DataEvent {
        private int action;
        /**
         * A null from setCarries is tolerated by TaskScheduler.matches, which then returns false,
         * so the event reaches no task.
         */
        private Carries carries = new Carries();
        /**
         * There is no setter, so the storage object is filled in place through its own setters.
         */
        private CloudStorage cloud_storage = new CloudStorage();

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public Carries getCarries() {
            return carries;
        }

        public void setCarries(Carries carries) {
            this.carries = carries;
        }

        public CloudStorage getCloud_storage() {
            return cloud_storage;
        }

        @Override
        public String toString() {
            // cloud_storage is left out, so logged events do not print the credentials.
            return "DataEvent{action=" + action + ", carries=" + carries + '}';
        }

        /**
         * The file a message is about and the state of its transfer.
         */
        public static class Carries {
            /**
             * For a PullFile task, a non-empty folder must equal the entity's source directory
             * path for the message to match. An empty folder matches on the file name alone.
             */
            private String folder = "";
            private String name = "";
            private String url = "";
            /**
             * When both this md5 and the entity's md5 are non-empty, TaskScheduler matches on md5
             * alone and ignores the name and folder.
             */
            private String md5 = "";
            private String expires = "";
            /**
             * The pod reports 0 for success and a positive number for failure.
             * FileProtocol.convertPodResultCode turns a failure into the negative task code; for
             * example, 14 becomes -14.
             */
            private int result;
            private int progress;
            /**
             * setOptions copies the given map, so later changes to the caller's map do not reach
             * the event.
             */
            private Map<String, String> options = new HashMap<>();

            public String getFolder() {
                return folder;
            }

            public void setFolder(String folder) {
                this.folder = folder == null ? "" : folder;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name == null ? "" : name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url == null ? "" : url;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5 == null ? "" : md5;
            }

            public String getExpires() {
                return expires;
            }

            public void setExpires(String expires) {
                this.expires = expires == null ? "" : expires;
            }

            public int getResult() {
                return result;
            }

            public void setResult(int result) {
                this.result = result;
            }

            public int getProgress() {
                return progress;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            public Map<String, String> getOptions() {
                return options;
            }

            public void setOptions(Map<String, String> options) {
                this.options = options == null ? new HashMap<>() : new HashMap<>(options);
            }

            @Override
            public String toString() {
                // url, expires and options are not printed.
                return "Carries{folder='" + folder + "', name='" + name + "', md5='" + md5 +
                        "', result=" + result + ", progress=" + progress + '}';
            }
        }

        /**
         * Object storage credentials and the object a pushed file is uploaded to.
         */
        public static class CloudStorage {
            /**
             * Unlike the Carries fields, these setters do not guard against null, so a field set
             * to null stays null.
             */
            private String ak = "";
            private String sk = "";
            private String bucket = "";
            private String region = "";
            private String endpoint = "";
            private String security_token = "";
            private String object = "";

            public String getAk() {
                return ak;
            }

            public void setAk(String ak) {
                this.ak = ak;
            }

            public String getSk() {
                return sk;
            }

            public void setSk(String sk) {
                this.sk = sk;
            }

            public String getBucket() {
                return bucket;
            }

            public void setBucket(String bucket) {
                this.bucket = bucket;
            }

            public String getRegion() {
                return region;
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public String getEndpoint() {
                return endpoint;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }

            public String getSecurity_token() {
                return security_token;
            }

            public void setSecurity_token(String security_token) {
                this.security_token = security_token;
            }

            public String getObject() {
                return object;
            }

            public void setObject(String object) {
                this.object = object;
            }
        }
    }
}
