/*
 * Holds one transfer's settings and live state: type, source file, target directory, md5, URL,
 * state, progress and two string maps. Identity is the type plus the source file's absolute path.
 * TaskScheduler keys its task map by that identity, so a new entity built for a stop finds the
 * running task. Path accessors give an empty string where there is no file.
 */
package com.volcengine.cloudcore.service.filechannel.libfilechannelv2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One file transfer. Two entities are the same transfer when type and source file match, so a
 * stop request made with a fresh entity finds the running task.
 */
public class FileEntity {
    private TaskType type;
    private File sourceFile;
    private File targetDirectory;
    /**
     * md5 and url never hold null, because setMD5 and setUrl turn null into an empty string.
     */
    private String md5 = "";
    private String url = "";
    private int state;
    private int progress;
    private boolean staySuspendQueue;
    /**
     * setOptions stores a copy, but options() returns the live map, so edits made through it
     * change the entity.
     */
    private Map<String, String> options = new HashMap<>();
    /**
     * This map is never replaced; callers fill it in place through extras().
     */
    private final Map<String, String> extras = new HashMap<>();

    public TaskType getType() {
        return type;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public File getTargetDirectory() {
        return targetDirectory;
    }

    public void setTargetDirectory(File targetDirectory) {
        this.targetDirectory = targetDirectory;
    }

    public String getTargetDirectoryPath() {
        return targetDirectory != null ? targetDirectory.getAbsolutePath() : "";
    }

    public String getSourceDirectoryPath() {
        // Empty when there is no source file or it has no parent. TaskScheduler compares this path
        // with a message's folder for PullFile tasks.
        File parent = sourceFile != null ? sourceFile.getParentFile() : null;
        return parent != null ? parent.getAbsolutePath() : "";
    }

    public Map<String, String> options() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options == null ? new HashMap<>() : new HashMap<>(options);
    }

    public Map<String, String> extras() {
        return extras;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String md5) {
        this.md5 = md5 == null ? "" : md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isStaySuspendQueue() {
        return staySuspendQueue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileEntity)) return false;
        FileEntity that = (FileEntity) o;
        // hashCode uses the same two values. Changing the type or source file while the entity is
        // a key in TaskScheduler's map makes it unfindable.
        return type == that.type && Objects.equals(sourcePath(), that.sourcePath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, sourcePath());
    }

    private String sourcePath() {
        // Null when there is no source file, so two entities of one type that both lack a source
        // are equal.
        return sourceFile != null ? sourceFile.getAbsolutePath() : null;
    }

    @Override
    public String toString() {
        return "FileEntity{type=" + type + ", source=" + sourcePath() + ", target=" + getTargetDirectoryPath() +
                ", state=" + state + ", progress=" + progress + '}';
    }
}
