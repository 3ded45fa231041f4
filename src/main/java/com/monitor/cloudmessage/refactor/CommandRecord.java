/*
 * Holds one cloud command's state: the cloud message, an expiry time, a Wi-Fi-only flag, a file
 * type, a retry count and a map of boolean results keyed by string. toJsonString writes these
 * fields under fixed JSON keys, and fromString reads the same keys back, so a record can be stored
 * as text and rebuilt. fromString returns null for empty or unparsable text.
 */
package com.monitor.cloudmessage.refactor;

import android.text.TextUtils;

import com.monitor.cloudmessage.entity.CloudMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRecord {

  private CloudMessage cloudMessage;
  private long expireTime;
  private boolean wifiOnly;
  /**
   * Starts empty in the constructor; the getter returns this same map, so callers' puts are
   * included in the next toJsonString.
   */
  private Map<String, Boolean> fileResults;
  private int retryCount;
  private String fileType;

  public CommandRecord(CloudMessage cloudMessage, long expireTime, boolean wifiOnly, String fileType) {
    this.cloudMessage = cloudMessage;
    this.expireTime = expireTime;
    this.wifiOnly = wifiOnly;
    this.fileType = fileType;
    fileResults = new HashMap<>();
    retryCount = 0;
  }

  /**
   * Missing keys fall back to the opt* defaults: expireTime 0, wifiOnly false, fileType empty and
   * retryCount 0.
   */
  public static CommandRecord fromString(String message) {
    if (TextUtils.isEmpty(message)) {
      return null;
    }
    CommandRecord commandRecord = null;
    try {
      JSONObject jsonObject = new JSONObject(message);
      // The message is stored as a JSON string rather than a nested object, matching what
      // toJsonString writes through getMessageString.
      CloudMessage cloudMessage = CloudMessage.fromString(jsonObject.optString("cloudMessage"));
      long expireTime = jsonObject.optLong("expireTime");
      boolean wifiOnly =
          jsonObject.optBoolean("wifiOnly");
      String fileType = jsonObject.optString("fileType", "");
      int retryCount = jsonObject.optInt("retryCount");

      Map<String, Boolean> fileResultsNew = new HashMap<>();
      JSONObject fileResultsJson = jsonObject.optJSONObject("fileResults");
      if (fileResultsJson != null) {
        Iterator<String> iterator = fileResultsJson.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          // A value that cannot be read as a boolean comes back as false instead of failing the
          // parse.
          Boolean result = fileResultsJson.optBoolean(key);
          fileResultsNew.put(key, result);
        }
      }

      commandRecord = new CommandRecord(cloudMessage, expireTime, wifiOnly, fileType);
      // Both fields are set after construction because the constructor always resets them to 0 and
      // an empty map.
      commandRecord.retryCount = retryCount;
      commandRecord.fileResults = fileResultsNew;
    } catch (JSONException e) {
      // malformed record: treated as missing
    }
    // Still null here when the JSON text failed to parse.
    return commandRecord;
  }

  public CloudMessage getCloudMessage() {
    return cloudMessage;
  }

  public long getExpireTime() {
    return expireTime;
  }

  public boolean isWifiOnly() {
    return wifiOnly;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public Map<String, Boolean> getFileResults() {
    return fileResults;
  }

  public String getFileType() {
    return fileType;
  }

  /**
   * Expects a non-null cloud message, since getMessageString is called on it. Output is indented
   * two spaces; if a put throws, the compact form of the keys added so far is returned.
   */
  public String toJsonString() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("cloudMessage", cloudMessage.getMessageString());
      jsonObject.put("expireTime", expireTime);
      jsonObject.put("wifiOnly", wifiOnly);
      jsonObject.put("fileType", fileType);
      jsonObject.put("retryCount", retryCount);
      JSONObject fileResultsJSONObject = new JSONObject();
      Set<Entry<String, Boolean>> fileResultSet = fileResults.entrySet();
      for (Entry<String, Boolean> entry : fileResultSet) {
        fileResultsJSONObject.put(entry.getKey(), entry.getValue());
      }
      jsonObject.put("fileResults", fileResultsJSONObject);
      return jsonObject.toString(2);
    } catch (JSONException e) {
      // fall back to the compact form
    }
    return jsonObject.toString();
  }

  /**
   * This id is the storage key used by CommandRecordManager.
   */
  public String getCommandId() {
    return getCloudMessage().getCommandId();
  }

}
