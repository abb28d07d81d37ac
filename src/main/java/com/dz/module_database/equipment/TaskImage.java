/*
 * Holds one image record for a task as a plain Serializable bean with no database access of its
 * own. Space.getImgList selects these by buildSpaceId, taskId and a deviceId of 0, so those three
 * fields decide which space an image appears under. The other fields carry the image's location
 * names, creator, project, tenant and three URL strings, stored exactly as set. toString renders
 * every field for logging.
 */
package com.dz.module_database.equipment;

import java.io.Serializable;

public class TaskImage implements Serializable {
    /**
     * Fixed so serialized copies stay compatible while the field layout is unchanged.
     */
    static final long serialVersionUID = 558585918181495162L;
    public Long keyId;
    private String buildFloorId;
    private String buildFloorName;
    private String buildId;
    private String buildName;
    private String buildRegionId;
    private String buildRegionName;
    private String buildSpaceId;
    private String buildSpaceName;
    private int businessType;
    private String createTime;
    private int creatorId;
    private String creatorName;
    /**
     * A primitive long, so an unset value reads as 0, which is exactly the value Space.getImgList
     * matches; an image created without setting this field is listed under its space.
     */
    private long deviceId;
    /**
     * Boxed unlike keyId's sibling numeric fields, so it can be null when no value was given.
     */
    private Long id;
    private String imgUrl;
    private String originUrl;
    private String thumbImgUrl;
    private int planId;
    private int projectId;
    private String projectName;
    /**
     * Matched by Space.getImgList together with buildSpaceId; changing it moves the image to
     * another task's list.
     */
    private long taskId;
    private int tenantId;
    /**
     * Leaves every field at its default: strings and boxed ids null, numbers 0, so deviceId is 0
     * from the start.
     */
    public TaskImage() {
    }

    /**
     * The parameter order differs from the field order: thumbImgUrl comes last, after tenantId,
     * not beside imgUrl and originUrl, so positional callers must follow this signature rather
     * than the declarations above.
     */
    public TaskImage(Long keyId, String buildFloorId, String buildFloorName,
            String buildId, String buildName, String buildRegionId,
            String buildRegionName, String buildSpaceId, String buildSpaceName,
            int businessType, String createTime, int creatorId,
            String creatorName, long deviceId, Long id, String imgUrl,
            String originUrl, int planId, int projectId, String projectName,
            long taskId, int tenantId, String thumbImgUrl) {
        this.keyId = keyId;
        this.buildFloorId = buildFloorId;
        this.buildFloorName = buildFloorName;
        this.buildId = buildId;
        this.buildName = buildName;
        this.buildRegionId = buildRegionId;
        this.buildRegionName = buildRegionName;
        this.buildSpaceId = buildSpaceId;
        this.buildSpaceName = buildSpaceName;
        this.businessType = businessType;
        this.createTime = createTime;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.deviceId = deviceId;
        this.id = id;
        this.imgUrl = imgUrl;
        this.originUrl = originUrl;
        this.planId = planId;
        this.projectId = projectId;
        this.projectName = projectName;
        this.taskId = taskId;
        this.tenantId = tenantId;
        this.thumbImgUrl = thumbImgUrl;
    }
    public String getBuildSpaceName() {
        return buildSpaceName;
    }

    public void setBuildSpaceName(String buildSpaceName) {
        this.buildSpaceName = buildSpaceName;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    /**
     * The creation time is kept as a String and never parsed here, so its format is whatever the
     * caller stored.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getDeviceId() {
        return deviceId;
    }

    /**
     * Setting a nonzero value removes the image from Space.getImgList, which only matches deviceId
     * 0.
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getBuildFloorId() {
        return buildFloorId;
    }

    public void setBuildFloorId(String buildFloorId) {
        this.buildFloorId = buildFloorId;
    }

    public String getBuildFloorName() {
        return buildFloorName;
    }

    public void setBuildFloorName(String buildFloorName) {
        this.buildFloorName = buildFloorName;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getBuildRegionId() {
        return buildRegionId;
    }

    public void setBuildRegionId(String buildRegionId) {
        this.buildRegionId = buildRegionId;
    }

    public String getBuildRegionName() {
        return buildRegionName;
    }

    public void setBuildRegionName(String buildRegionName) {
        this.buildRegionName = buildRegionName;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    /**
     * Along with taskId and deviceId this decides which Space lists the image; the match is on the
     * exact string.
     */
    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not; a null string prints as
        // 'null', so keyId 3 with no buildFloorId starts as TaskImage{keyId=3,
        // buildFloorId='null', and so on.
        return "TaskImage{" +
               "keyId=" + keyId +
               ", buildFloorId='" + buildFloorId + '\'' +
               ", buildFloorName='" + buildFloorName + '\'' +
               ", buildId='" + buildId + '\'' +
               ", buildName='" + buildName + '\'' +
               ", buildRegionId='" + buildRegionId + '\'' +
               ", buildRegionName='" + buildRegionName + '\'' +
               ", buildSpaceId='" + buildSpaceId + '\'' +
               ", buildSpaceName='" + buildSpaceName + '\'' +
               ", businessType=" + businessType +
               ", createTime='" + createTime + '\'' +
               ", creatorId=" + creatorId +
               ", creatorName='" + creatorName + '\'' +
               ", deviceId=" + deviceId +
               ", id=" + id +
               ", imgUrl='" + imgUrl + '\'' +
               ", originUrl='" + originUrl + '\'' +
               ", planId=" + planId +
               ", projectId=" + projectId +
               ", projectName='" + projectName + '\'' +
               ", taskId=" + taskId +
               ", tenantId=" + tenantId +
               ", thumbImgUrl='" + thumbImgUrl + '\'' +
               '}';
    }
}
