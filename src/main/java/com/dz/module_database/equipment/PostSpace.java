/*
 * Builds a flat copy of a Space for one task, carrying its location names and IDs, plan flags,
 * timing, images, standards and devices. The only constructor reads everything from the Space. It
 * then walks the standards so that each one with an id has its detail list loaded, attaching the
 * current user's database session and retrying when a standard is detached. Devices are turned one
 * by one into PostDevice copies, which loads each device's meter items and images. The remaining
 * methods are plain getters and setters over the copied state.
 */
package com.dz.module_database.equipment;

import com.dz.module_base.BaseApplication;
import com.dz.module_base.manager.PreferenceManager;
import com.dz.module_base.utils.XLog;
import com.dz.module_database.base.GreenDaoManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class PostSpace {

    private int actionType;
    private String buildFloorId;//楼层ID
    private String buildFloorName;//楼层名称
    private String buildId;//建筑ID
    private String buildName;//建筑名称

    private String buildRegionId;//分期区域ID
    private String buildRegionName;//分期区域名称
    private String buildSpaceId;//空间ID
    private String submitTime;//提交时间
    private String scanCodeTime; //扫码时间

    private String buildSpaceName;//空间名称
    private int id;
    private int photoNum; //图片的个数
    private int planId;//	保养工单号
    private double spaceWorkHour;//	本次工作时数，
    private int maintainPlan;//是否有保养
    private int meterReadPlan;//	是否有抄表
    private int patrolPlan;//	是否有巡更

    private int finishFlag; //完成标记
    private long taskId;
    private List<TaskImage> imgList;//图片的信息类
    private List<Standard> standardList;
    /**
     * Null rather than empty when the Space has no devices, since the constructor only assigns it
     * for a non-empty list.
     */
    private List<PostDevice> deviceList;
    /**
     * Copied by reference from Space.getShotCutImg and replaceable through its setter.
     */
    private ShotCutImg shotCutImg;

    public ShotCutImg getShotCutImg() {
        return shotCutImg;
    }

    public void setShotCutImg(ShotCutImg shotCutImg) {
        this.shotCutImg = shotCutImg;
    }

    /**
     * There is no no-arg constructor, so every PostSpace starts from a Space; a null space throws
     * NullPointerException at the first getter.
     */
    public PostSpace(Space space) {
        this.actionType = space.getActionType();
        this.buildFloorId = space.getBuildFloorId();
        this.buildFloorName = space.getBuildFloorName();
        this.buildId = space.getBuildId();
        this.buildName = space.getBuildName();
        this.buildRegionId = space.getBuildRegionId();
        this.buildRegionName = space.getBuildRegionName();
        this.buildSpaceId = space.getBuildSpaceId();
        this.buildSpaceName = space.getBuildSpaceName();

        this.id = space.getId();
        this.photoNum = space.getPhotoNum();
        this.planId = space.getPlanId();
        this.spaceWorkHour = space.getSpaceWorkHour();
        this.maintainPlan = space.getMaintainPlan();

        this.meterReadPlan = space.getMeterReadPlan();
        this.patrolPlan = space.getPatrolPlan();
        this.finishFlag = space.getFinishFlag();
        // Both timestamps are copied as strings with no parsing or checking.
        this.submitTime = space.getSubmitTime();
        this.scanCodeTime = space.getScanCodeTime();

        this.taskId = space.getTaskId();
        // Stored by reference, like standardList below: the list objects are those the Space
        // returned.
        this.imgList = space.getImgList();
        this.typeId = space.getTypeId();
        this.typeName = space.getTypeName();
        this.shotCutImg = space.getShotCutImg();

        // Shares the Space's standard list; the Standard objects in it are the ones whose sessions
        // may be set below, so they stay attached after this constructor returns.
        this.standardList = space.getStandardList();
        // A null or empty list skips the loop and leaves standardList as given.
        if (standardList != null && standardList.size() > 0) {
            for (Standard standard : standardList) {
                // A Standard without an id is skipped; the standards after it are still
                // loaded.
                if (standard.getId() == null) {
                    continue;
                }
                try {
                    // The returned list is discarded; the call is made only for what it leaves in
                    // the Standard. Only DaoException is caught here, so any other failure on this
                    // first try leaves the constructor.
                    standard.getDetailList();
                } catch (DaoException e) {//实体未关联 DaoSession 时抛出，关联后重新加载
                    // Attaches the session that GreenDaoManager returns for the application
                    // context and the stored user id, so the standard is read from that user's
                    // database.
                    standard.__setDaoSession(GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.INSTANCE.getUserId()).getSession());
                    try {
                        // Retry after attaching; any exception now, not just DaoException, is
                        // passed to XLog and the loop moves on to the next standard.
                        standard.getDetailList();
                    } catch (Exception e1) {
                        XLog.INSTANCE.d("PostSpace", "getDetailList \u65e0\u6570\u636e");
                    }
                }
            }
        }

        // Each device must be attached to a session, since PostDevice's constructor loads its
        // child lists; a DaoException there is not caught and ends construction of this PostSpace.
        List<Device> deviceList1 = space.getTaskSpaceDeviceList();
        if (deviceList1 != null && !deviceList1.isEmpty()) {
            // A fresh ArrayList, so the copies never touch the Space's own device list, unlike
            // standardList and imgList; the Space's device order is kept.
            List<PostDevice> postDeviceList = new ArrayList<>();
            for (Device device : deviceList1) {
                PostDevice postDevice = new PostDevice(device);
                postDeviceList.add(postDevice);
            }
            this.deviceList = postDeviceList;
        }
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getScanCodeTime() {
        return scanCodeTime;
    }

    public void setScanCodeTime(String scanCodeTime) {
        this.scanCodeTime = scanCodeTime;
    }

    public String getBuildSpaceName() {
        return buildSpaceName;
    }

    /**
     * Declared here among the accessors but filled in the constructor from Space.getTypeId and
     * getTypeName like the other copied fields.
     */
    private int typeId;//空间模板类型
    private String typeName;//空间模板类型name

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setBuildSpaceName(String buildSpaceName) {
        this.buildSpaceName = buildSpaceName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public double getSpaceWorkHour() {
        return spaceWorkHour;
    }

    public void setSpaceWorkHour(double spaceWorkHour) {
        this.spaceWorkHour = spaceWorkHour;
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

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public List<TaskImage> getImgList() {
        return imgList;
    }

    public void setImgList(List<TaskImage> imgList) {
        this.imgList = imgList;
    }

    public List<Standard> getStandardList() {
        return standardList;
    }

    public void setStandardList(List<Standard> standardList) {
        this.standardList = standardList;
    }

    public List<PostDevice> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<PostDevice> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public String toString() {
        // Prints every field, including the full standard and device lists and shotCutImg.
        return "PostSpace{" +
                "actionType=" + actionType +
                ", buildFloorId='" + buildFloorId + '\'' +
                ", buildFloorName='" + buildFloorName + '\'' +
                ", buildId='" + buildId + '\'' +
                ", buildName='" + buildName + '\'' +
                ", buildRegionId='" + buildRegionId + '\'' +
                ", buildRegionName='" + buildRegionName + '\'' +
                ", buildSpaceId='" + buildSpaceId + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", scanCodeTime='" + scanCodeTime + '\'' +
                ", buildSpaceName='" + buildSpaceName + '\'' +
                ", id=" + id +
                ", photoNum=" + photoNum +
                ", planId=" + planId +
                ", spaceWorkHour=" + spaceWorkHour +
                ", maintainPlan=" + maintainPlan +
                ", meterReadPlan=" + meterReadPlan +
                ", patrolPlan=" + patrolPlan +
                ", finishFlag=" + finishFlag +
                ", taskId=" + taskId +
                ", imgList=" + imgList +
                ", standardList=" + standardList +
                ", deviceList=" + deviceList +
                ", shotCutImg=" + shotCutImg +
                '}';
    }
}
