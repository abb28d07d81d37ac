/*
 * Models one building space inside a task as a greenDAO entity: location ids and names, plan and
 * flag values, timestamps, and lazily loaded related images, standards, devices and a shortcut
 * image. The relation getters query through the DaoSession stored by __setDaoSession, matching
 * rows on this object's taskId and buildSpaceId. The reset methods null a cached list so the next
 * getter call queries again. __setDaoSession must run before any relation getter or delete,
 * refresh or update, or those calls throw DaoException; the session, DAO and resolved key are
 * transient, so a deserialized copy starts detached.
 */
package com.dz.module_database.equipment;

import com.dz.module_database.db.DaoSession;
import com.dz.module_database.db.ShotCutImgDao;
import com.dz.module_database.db.SpaceDao;
import com.dz.module_database.db.TaskImageDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;

public class Space implements Serializable {
    /**
     * Fixed so serialized copies stay readable while the field layout is unchanged; adding or
     * removing fields without changing this can break deserialization silently.
     */
    static final long serialVersionUID = -6114760942437412025L;
    public Long keyId;
    private ShotCutImg shotCutImg;
    private int actionType;
    private int typeId;
    private String typeName;
    private String buildFloorId;
    private String buildFloorName;
    private String buildId;
    private String buildName;
    private String buildRegionId;
    private String buildRegionName;
    private String buildSpaceId;
    private String buildSpaceName;
    private int delFlag;
    private int id;
    private int photoNum;
    private int planId;
    private int sort;
    private double spaceWorkHour;
    private int maintainPlan;
    private int meterReadPlan;
    private int patrolPlan;

    /**
     * 完成标识
     */
    private int finishFlag;

    private long nullId;

    private boolean isPost;

    private String submitTime;

    private String scanCodeTime;

    private long taskId;
    /**
     * Cached relation lists; null means not yet loaded, which makes the matching getter query the
     * database.
     */
    private List<TaskImage> imgList;
    private List<Standard> standardList;
    private List<Device> taskSpaceDeviceList;
    /**
     * Transient session handles are set only by __setDaoSession and are dropped on serialization,
     * so they must be attached again after deserializing.
     */
    private transient DaoSession daoSession;
    private transient SpaceDao myDao;
    /**
     * Compared by reference in getShotCutImg but never assigned in this class, so it stays null
     * and the check always passes.
     */
    private transient String shotCutImg__resolvedKey;
    /**
     * Fills every persisted column in one call; the relation lists and session stay null, so
     * relations load lazily once a session is attached.
     */
    public Space(Long keyId, int actionType, int typeId, String typeName,
            String buildFloorId, String buildFloorName, String buildId,
            String buildName, String buildRegionId, String buildRegionName,
            String buildSpaceId, String buildSpaceName, int delFlag, int id,
            int photoNum, int planId, int sort, double spaceWorkHour,
            int maintainPlan, int meterReadPlan, int patrolPlan, int finishFlag,
            long nullId, boolean isPost, String submitTime, String scanCodeTime,
            long taskId) {
        this.keyId = keyId;
        this.actionType = actionType;
        this.typeId = typeId;
        this.typeName = typeName;
        this.buildFloorId = buildFloorId;
        this.buildFloorName = buildFloorName;
        this.buildId = buildId;
        this.buildName = buildName;
        this.buildRegionId = buildRegionId;
        this.buildRegionName = buildRegionName;
        this.buildSpaceId = buildSpaceId;
        this.buildSpaceName = buildSpaceName;
        this.delFlag = delFlag;
        this.id = id;
        this.photoNum = photoNum;
        this.planId = planId;
        this.sort = sort;
        this.spaceWorkHour = spaceWorkHour;
        this.maintainPlan = maintainPlan;
        this.meterReadPlan = meterReadPlan;
        this.patrolPlan = patrolPlan;
        this.finishFlag = finishFlag;
        this.nullId = nullId;
        this.isPost = isPost;
        this.submitTime = submitTime;
        this.scanCodeTime = scanCodeTime;
        this.taskId = taskId;
    }
    /**
     * Leaves every field at its default, so relation getters throw until __setDaoSession supplies
     * a session.
     */
    public Space() {
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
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

    public String getBuildSpaceName() {
        return buildSpaceName;
    }

    public void setBuildSpaceName(String buildSpaceName) {
        this.buildSpaceName = buildSpaceName;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Int overload of the setter; it widens to double, so setSpaceWorkHour(5) picks this overload
     * and stores 5.0, while 2.5 goes to the double overload.
     */
    public void setSpaceWorkHour(int spaceWorkHour) {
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

    public long getNullId() {
        return nullId;
    }

    public void setNullId(long nullId) {
        this.nullId = nullId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public List<TaskImage> getImgList() {
        // The query result is never stored in imgList, so while imgList is null every call runs
        // the query again and returns a new list.
        if (imgList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TaskImageDao taskImageDao = daoSession.getTaskImageDao();
            QueryBuilder<TaskImage> queryBuilder = taskImageDao.queryBuilder();
            // Only images for this space and task whose DeviceId is 0 match, so images with a
            // nonzero device id are left out.
            queryBuilder.where(
                    TaskImageDao.Properties.BuildSpaceId.eq(buildSpaceId),
                    TaskImageDao.Properties.TaskId.eq(taskId),
                    TaskImageDao.Properties.DeviceId.eq(0));
            // Clearing the DAO's identity scope makes list() build fresh TaskImage objects instead
            // of returning instances cached from earlier loads.
            taskImageDao.detachAll();
            return queryBuilder.list();
        } else {
            return imgList;
        }
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetImgList() {
        imgList = null;
    }

    public List<Standard> getStandardList() {
        if (standardList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; if two threads race, the synchronized check below
            // keeps whichever list was stored first and discards the other.
            List<Standard> standardListNew = daoSession.getStandardDao()._querySpace_StandardList(taskId, buildSpaceId);
            synchronized (this) {
                if (standardList == null) {
                    standardList = standardListNew;
                }
            }
        }
        return standardList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetStandardList() {
        standardList = null;
    }

    public List<Device> getTaskSpaceDeviceList() {
        if (taskSpaceDeviceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Devices are matched on the same taskId and buildSpaceId pair as the standards, with
            // the same store-once locking.
            List<Device> taskSpaceDeviceListNew = daoSession.getDeviceDao()._querySpace_TaskSpaceDeviceList(taskId,
                    buildSpaceId);
            synchronized (this) {
                if (taskSpaceDeviceList == null) {
                    taskSpaceDeviceList = taskSpaceDeviceListNew;
                }
            }
        }
        return taskSpaceDeviceList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetTaskSpaceDeviceList() {
        taskSpaceDeviceList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is non-null only after __setDaoSession received a session, so this guard rejects
        // detached or deserialized instances before touching the database.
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
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity; myDao is derived from the session so the two are
        // always set or cleared together.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSpaceDao() : null;
    }

    public String getScanCodeTime() {
        return scanCodeTime;
    }

    public void setScanCodeTime(String scanCodeTime) {
        this.scanCodeTime = scanCodeTime;
    }

    public double getSpaceWorkHour() {
        return spaceWorkHour;
    }

    public void setSpaceWorkHour(double spaceWorkHour) {
        this.spaceWorkHour = spaceWorkHour;
    }

    /**
     * Queries the last shortcut image of this space within the task; the result is not cached.
     */
    public ShotCutImg getShotCutImg() {
        String __key = buildSpaceId;
        // buildSpaceId is compared by reference, not equals; with the key never stored, the query
        // runs on every call whenever a session is present.
        if (shotCutImg__resolvedKey == null || shotCutImg__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ShotCutImgDao targetDao = daoSession.getShotCutImgDao();
            QueryBuilder<ShotCutImg> builder = targetDao.queryBuilder();
            builder.where(ShotCutImgDao.Properties.TaskId.eq(taskId),
                    ShotCutImgDao.Properties.BuildSpaceId.eq(buildSpaceId));
            // Detaching first forces fresh ShotCutImg objects from the query.
            targetDao.detachAll();
            List<ShotCutImg> shotCutImgList = builder.list();
            // Picks the last row in the order the query returns; with three matches, index 2 is
            // returned, and with none the method falls through to null.
            if (shotCutImgList != null && shotCutImgList.size() > 0) {
                return shotCutImgList.get(shotCutImgList.size() - 1);
            }
        }
        return null;
    }

    /**
     * Does nothing; the shortcut image is always queried by {@link #getShotCutImg()}.
     */
    public void setShotCutImg(ShotCutImg shotCutImg) {

    }

    public boolean getIsPost() {
        return isPost;
    }

    public void setIsPost(boolean isPost) {
        this.isPost = isPost;
    }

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
}
