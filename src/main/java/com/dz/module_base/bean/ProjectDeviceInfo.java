/*
 * Holds one project device record (its code, name, category, building, floor and space location,
 * plan flags, status and creator) and passes it between Android components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in a fixed sequence. CREATOR rebuilds an object
 * by handing that Parcel to the protected constructor, which reads the same sequence back. The two
 * lists must stay aligned field for field and type for type, while the getters and setters only
 * store and return values.
 */
package com.dz.module_base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only declared constructor takes a Parcel, so Java adds no no-argument constructor; outside
 * this package and its subclasses, instances come only through CREATOR.
 */
public class ProjectDeviceInfo implements Parcelable {

    private String deviceCode;//设备唯一编码
    private int id;

    private String codePrefix;
    private long code;
    private String userCode;
    private String name;//设备名称
    private int categoryDetailId;//设备类型
    private String  categoryDetailName;
    private int projectId;
    private String projectName;
    private int grade;
    private int managementStatus;//管理状态
    private int patrolPlan;
    private int maintainPlan;
    private int meterReadPlan;
    private String buildId;
    private String buildName;
    private String buildFloorId;//楼层Id
    private String buildFloorName;//楼层
    private String buildSpaceId;
    private String buildSpaceName;//区域
    private int tenantId;
    private String createTime;//创建时间

    private long creatorId;
    private String creatorName;//创建人
    private int delFlag;
    private int isImport;
    private int runStatus;
    private String runStatusName;

    /**
     * A Parcel carries no field names, so each read must match the type and position of its write;
     * reading id before deviceCode, for example, would misread the string's bytes as an int and
     * shift every later field.
     */
    protected ProjectDeviceInfo(Parcel in) {
        deviceCode = in.readString();
        id = in.readInt();
        codePrefix = in.readString();
        code = in.readLong();
        name = in.readString();
        categoryDetailId = in.readInt();
        categoryDetailName = in.readString();
        projectId = in.readInt();
        projectName = in.readString();
        grade = in.readInt();
        managementStatus = in.readInt();
        patrolPlan = in.readInt();
        maintainPlan = in.readInt();
        meterReadPlan = in.readInt();
        buildId = in.readString();
        buildName = in.readString();
        buildFloorId = in.readString();
        buildFloorName = in.readString();
        buildSpaceId = in.readString();
        buildSpaceName = in.readString();
        tenantId = in.readInt();
        // creatorId is a long, so it must be read with readLong here and written with writeLong;
        // reading it with readInt would take only part of the value and misalign everything after
        // it.
        creatorId = in.readLong();
        creatorName = in.readString();
        delFlag = in.readInt();
        isImport = in.readInt();
        runStatus = in.readInt();
        runStatusName = in.readString();
    }

    /**
     * Android finds this public static field by the exact name CREATOR when it unmarshals the
     * class, so renaming or removing it stops objects of this type from being rebuilt from a
     * Parcel.
     */
    public static final Creator<ProjectDeviceInfo> CREATOR = new Creator<ProjectDeviceInfo>() {
        @Override
        public ProjectDeviceInfo createFromParcel(Parcel in) {
            return new ProjectDeviceInfo(in);
        }

        @Override
        public ProjectDeviceInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the caller to fill
            // when an array of these records is read.
            return new ProjectDeviceInfo[size];
        }
    };

    /**
     * The setters and getters store and return values exactly as given, with no checks, so null
     * strings and zero or negative numbers are kept unchanged.
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /**
     * userCode has a setter and getter but is neither written in writeToParcel nor read in the
     * Parcel constructor, so an object rebuilt from a Parcel has userCode null.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCategoryDetailId(int categoryDetailId) {
        this.categoryDetailId = categoryDetailId;
    }

    public int getCategoryDetailId() {
        return categoryDetailId;
    }

    public void setCategoryDetailName(String categoryDetailName) {
        this.categoryDetailName = categoryDetailName;
    }

    public String getCategoryDetailName() {
        return categoryDetailName;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setManagementStatus(int managementStatus) {
        this.managementStatus = managementStatus;
    }

    public int getManagementStatus() {
        return managementStatus;
    }

    public void setPatrolPlan(int patrolPlan) {
        this.patrolPlan = patrolPlan;
    }

    public int getPatrolPlan() {
        return patrolPlan;
    }

    public void setMaintainPlan(int maintainPlan) {
        this.maintainPlan = maintainPlan;
    }

    public int getMaintainPlan() {
        return maintainPlan;
    }

    public void setMeterReadPlan(int meterReadPlan) {
        this.meterReadPlan = meterReadPlan;
    }

    public int getMeterReadPlan() {
        return meterReadPlan;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildFloorId(String buildFloorId) {
        this.buildFloorId = buildFloorId;
    }

    public String getBuildFloorId() {
        return buildFloorId;
    }

    public void setBuildFloorName(String buildFloorName) {
        this.buildFloorName = buildFloorName;
    }

    public String getBuildFloorName() {
        return buildFloorName;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceName(String buildSpaceName) {
        this.buildSpaceName = buildSpaceName;
    }

    public String getBuildSpaceName() {
        return buildSpaceName;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public int getTenantId() {
        return tenantId;
    }

    /**
     * Like userCode, createTime is not part of the Parcel layout, so it is null on any copy
     * created through CREATOR.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setIsImport(int isImport) {
        this.isImport = isImport;
    }

    public int getIsImport() {
        return isImport;
    }

    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void setRunStatusName(String runStatusName) {
        this.runStatusName = runStatusName;
    }

    public String getRunStatusName() {
        return runStatusName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceCode);
        dest.writeInt(id);
        dest.writeString(codePrefix);
        dest.writeLong(code);
        dest.writeString(name);
        dest.writeInt(categoryDetailId);
        dest.writeString(categoryDetailName);
        dest.writeInt(projectId);
        dest.writeString(projectName);
        dest.writeInt(grade);
        dest.writeInt(managementStatus);
        dest.writeInt(patrolPlan);
        dest.writeInt(maintainPlan);
        dest.writeInt(meterReadPlan);
        dest.writeString(buildId);
        dest.writeString(buildName);
        dest.writeString(buildFloorId);
        dest.writeString(buildFloorName);
        dest.writeString(buildSpaceId);
        dest.writeString(buildSpaceName);
        dest.writeInt(tenantId);
        dest.writeLong(creatorId);
        dest.writeString(creatorName);
        dest.writeInt(delFlag);
        dest.writeInt(isImport);
        dest.writeInt(runStatus);
        // runStatusName is the last value both written and read, so appending new fields after it
        // keeps the positions of all earlier fields unchanged.
        dest.writeString(runStatusName);
    }
}
