/*
 * Builds a flat copy of a Device with its loaded child lists attached, under the names
 * deviceItemList and imgList. The copying constructor reads every value through Device getters. It
 * therefore needs that Device to be attached to a session and to have a non-null taskId and
 * finishFlag. The no-arg constructor plus setters allow filling it by hand instead.
 */
package com.dz.module_database.equipment;

import java.util.List;

/**
 * 由 Device 转换而来，另外带上 deviceItemList 和 imgList
 */
public class PostDevice {
    private String buildSpaceId;//空间（设备）ID
    private Long deviceId;//设备ID

    private String deviceName;//设备名称
    private String deviceCode;//设备编码
    private int maintainPlan;//保养计划ID
    private int meterReadPlan;//抄表计划ID
    private int patrolPlan;//巡更计划ID
    /**
     * Primitive here though Device holds Long and Integer; the constructor unboxes both through
     * Device getters.
     */
    private long taskId;
    private int finishFlag;
    private int photoNum; //图片的个数
    private int runStatus;//运行状态
    private String runStatusName;//运行状态名称

    private String submitTime;//提交时间

    /**
     * Holds the meter items from Device.getTaskSpaceDeviceItemList under a different name.
     */
    private List<DeviceMeter> deviceItemList;

    /**
     * Images come from Device.getImgList, keyed by the same task, space and device IDs.
     */
    private List<TaskImage> imgList;

    /**
     * Leaves every field at its default, with lists null and numbers 0, so a hand-built copy must
     * set them itself.
     */
    public PostDevice() {
    }

    /**
     * No keyId is carried over. The two list getters query the database on first use, so a
     * detached Device makes this constructor throw DaoException, and a null device throws
     * NullPointerException at the first getter.
     */
    public PostDevice(Device device) {
        this.buildSpaceId = device.getBuildSpaceId();
        this.deviceId = device.getDeviceId();
        this.deviceName = device.getDeviceName();
        this.deviceCode = device.getDeviceCode();
        this.maintainPlan = device.getMaintainPlan();
        this.meterReadPlan = device.getMeterReadPlan();
        this.patrolPlan = device.getPatrolPlan();
        // Throws NullPointerException if the device's taskId is null, since the getter unboxes it;
        // finishFlag on the next line works the same way.
        this.taskId = device.getTaskId();
        this.finishFlag = device.getFinishFlag();
        this.photoNum = device.getPhotoNum();
        this.runStatus = device.getRunStatus();
        this.runStatusName = device.getRunStatusName();
        this.submitTime = device.getSubmitTime();
        // Stores the same list instance Device keeps in its cache, not a copy; editing either list
        // changes both until the Device cache is reset.
        this.deviceItemList = device.getTaskSpaceDeviceItemList();
        this.imgList = device.getImgList();
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getMaintainPlan() {
        return maintainPlan;
    }

    public void setMaintainPlan(int maintainPlan) {
        this.maintainPlan = maintainPlan;
    }

    public int getMeterReadPlan() {
        return meterReadPlan;
    }

    public void setMeterReadPlan(int meterReadPlan) {
        this.meterReadPlan = meterReadPlan;
    }

    public int getPatrolPlan() {
        return patrolPlan;
    }

    public void setPatrolPlan(int patrolPlan) {
        this.patrolPlan = patrolPlan;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }
    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    public String getRunStatusName() {
        return runStatusName;
    }

    public void setRunStatusName(String runStatusName) {
        this.runStatusName = runStatusName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public List<DeviceMeter> getDeviceItemList() {
        return deviceItemList;
    }

    public void setDeviceItemList(List<DeviceMeter> deviceItemList) {
        this.deviceItemList = deviceItemList;
    }

    public List<TaskImage> getImgList() {
        return imgList;
    }

    public void setImgList(List<TaskImage> imgList) {
        this.imgList = imgList;
    }

    /**
     * Prints both child lists in full through their own toString.
     */
    @Override
    public String toString() {
        return "PostDevice{" +
                "buildSpaceId='" + buildSpaceId + '\'' +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", maintainPlan=" + maintainPlan +
                ", meterReadPlan=" + meterReadPlan +
                ", patrolPlan=" + patrolPlan +
                ", taskId=" + taskId +
                ", finishFlag=" + finishFlag +
                ", photoNum=" + photoNum +
                ", runStatus=" + runStatus +
                ", runStatusName='" + runStatusName + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", deviceItemList=" + deviceItemList +
                ", imgList=" + imgList +
                '}';
    }
}
