/*
 * Holds one device's record within a task space as a greenDAO entity. The full constructor sets
 * its scalar fields, and two child lists are loaded on demand. The meter item list and the image
 * list are each fetched from their own DAO by taskId, buildSpaceId and deviceId, then cached until
 * the matching reset method clears them. All database work goes through the session handed in by
 * __setDaoSession. Before that call, after a null session, or after deserialization, the lazy
 * getters and delete, refresh and update throw DaoException. PostDevice reads this entity through
 * its getters to build a flat copy.
 */
package com.dz.module_database.equipment;

import com.dz.module_database.db.DaoSession;
import com.dz.module_database.db.DeviceDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Device implements Serializable {
    /**
     * Fixed so the serialized form stays readable across builds while the fields stay compatible;
     * the two session fields are transient and are not part of it.
     */
    static final long serialVersionUID = -3900076360635819450L;
    public Long keyId;
    private String buildSpaceId;//空间（设备）ID
    private Long deviceId;//设备ID
    private String deviceName;//设备名称
    private String deviceCode;//设备编码
    private int maintainPlan;//保养计划ID
    private int meterReadPlan;//抄表计划ID
    private int patrolPlan;//巡更计划ID
    /**
     * Kept as Long so it can be null, but getTaskId unboxes it to long, so it must be set before
     * that getter is read; together with buildSpaceId and deviceId it keys both lazy child
     * queries.
     */
    private Long taskId;
    /**
     * Nullable Integer, yet getFinishFlag returns int, so reading it while null raises
     * NullPointerException from the unboxing.
     */
    private Integer finishFlag;
    private int photoNum; //图片的个数
    /**
     * Both status fields start set, so an entity built with the no-arg constructor already reports
     * status 1; the full constructor overwrites both with whatever it is given.
     */
    private int runStatus = 1;//运行状态，默认 1运行
    private String runStatusName = "\u8fd0\u884c";//运行状态名称
    private String submitTime;//提交时间

    /**
     * Null means not loaded yet; getTaskSpaceDeviceItemList fills it and
     * resetTaskSpaceDeviceItemList clears it again.
     */
    private List<DeviceMeter> taskSpaceDeviceItemList;

    private List<TaskImage> imgList;

    public Device() {
    }

    /**
     * Leaves the two lists and the session unset, so the result is detached until __setDaoSession
     * is called.
     */
    public Device(Long keyId, String buildSpaceId, Long deviceId, String deviceName, String deviceCode, int maintainPlan,
            int meterReadPlan, int patrolPlan, Long taskId, Integer finishFlag, int photoNum, int runStatus, String runStatusName,
            String submitTime) {
        this.keyId = keyId;
        this.buildSpaceId = buildSpaceId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceCode = deviceCode;
        this.maintainPlan = maintainPlan;
        this.meterReadPlan = meterReadPlan;
        this.patrolPlan = patrolPlan;
        this.taskId = taskId;
        this.finishFlag = finishFlag;
        this.photoNum = photoNum;
        this.runStatus = runStatus;
        this.runStatusName = runStatusName;
        this.submitTime = submitTime;
    }
    public Long getKeyId() {
        return keyId;
    }
    public void setKeyId(Long keyId) {
        this.keyId = keyId;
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

    /**
     * Primitive overload; the boxed setTaskId and setFinishFlag at the end of the class are the
     * ones that can store null.
     */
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

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DeviceMeter> getTaskSpaceDeviceItemList() {
        // The query runs outside the lock, so two threads may both query; the re-check under
        // synchronized keeps only the first result, and every caller then returns that same list.
        if (taskSpaceDeviceItemList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // A change to taskId, buildSpaceId or deviceId after loading is not reflected until
            // the reset method is called.
            List<DeviceMeter> taskSpaceDeviceItemListNew = daoSession.getDeviceMeterDao()
                    ._queryDevice_TaskSpaceDeviceItemList(taskId, buildSpaceId, deviceId);
            synchronized (this) {
                if (taskSpaceDeviceItemList == null) {
                    taskSpaceDeviceItemList = taskSpaceDeviceItemListNew;
                }
            }
        }
        return taskSpaceDeviceItemList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetTaskSpaceDeviceItemList() {
        // Takes the same monitor the getter holds while storing its result, so a reset cannot
        // interleave with that store.
        taskSpaceDeviceItemList = null;
    }

    /**
     * Loads images from the TaskImage DAO by the same three keys on first call, and throws
     * DaoException if no session is attached; the double check under the lock works as in the
     * meter list getter.
     */
    public List<TaskImage> getImgList() {
        if (imgList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<TaskImage> imgListNew = daoSession.getTaskImageDao()._queryDevice_ImgList(taskId, buildSpaceId, deviceId);
            synchronized (this) {
                if (imgList == null) {
                    imgList = imgListNew;
                }
            }
        }
        return imgList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetImgList() {
        imgList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, refresh and update each copy myDao to a local first, then fail with DaoException
        // when no session was attached.
        final DeviceDao myDao = this.myDao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        final DeviceDao myDao = this.myDao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        final DeviceDao myDao = this.myDao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: both fields become null and every DAO-backed method
        // throws until a session is set again.
        myDao = daoSession != null ? daoSession.getDeviceDao() : null;
    }

    @Override
    public String toString() {
        // Reads the list fields directly, so it never triggers a query; an unloaded list prints as
        // null.
        return "Device{" +
                "keyId=" + keyId +
                ", buildSpaceId='" + buildSpaceId + '\'' +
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
                ", taskSpaceDeviceItemList=" + taskSpaceDeviceItemList +
                ", imgList=" + imgList +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                '}';
    }
    /**
     * Transient, so a deserialized Device comes back without a session and must be reattached
     * before lazy loading or delete, refresh and update.
     */
    private transient DaoSession daoSession;
    private transient DeviceDao myDao;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setFinishFlag(Integer finishFlag) {
        this.finishFlag = finishFlag;
    }
}
