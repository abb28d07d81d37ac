package com.dz.module_database.equipment;

import java.io.Serializable;

/**
 * The shortcut (scan) photo of one space within a task, at most one row per taskId and buildSpaceId
 * (TaskManager.setShotCutImg deletes older rows first). originUrl is the local file; imgUrl and
 * thumbImgUrl are filled in after the upload.
 */
public class ShotCutImg implements Serializable {
    static final long serialVersionUID = -4512883790614259702L;
    public Long keyId;
    private long taskId;
    private String buildSpaceId;
    private String originUrl;
    private String thumbImgUrl;
    private String imgUrl;

    public ShotCutImg() {
    }

    public ShotCutImg(Long keyId, long taskId, String buildSpaceId, String originUrl, String thumbImgUrl, String imgUrl) {
        this.keyId = keyId;
        this.taskId = taskId;
        this.buildSpaceId = buildSpaceId;
        this.originUrl = originUrl;
        this.thumbImgUrl = thumbImgUrl;
        this.imgUrl = imgUrl;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
