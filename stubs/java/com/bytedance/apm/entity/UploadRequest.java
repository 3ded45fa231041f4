// Stand-in of the APM SDK's alog upload request.
package com.bytedance.apm.entity;

import java.util.List;

import org.json.JSONObject;

public class UploadRequest {
    private String aid;
    private String did;
    private String processName;
    private List<String> alogFiles;
    private JSONObject commonParams;

    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getProcessName() { return processName; }
    public void setProcessName(String processName) { this.processName = processName; }
    public List<String> getAlogFiles() { return alogFiles; }
    public void setAlogFiles(List<String> alogFiles) { this.alogFiles = alogFiles; }
    public JSONObject getCommonParams() { return commonParams; }
    public void setCommonParams(JSONObject commonParams) { this.commonParams = commonParams; }
}
