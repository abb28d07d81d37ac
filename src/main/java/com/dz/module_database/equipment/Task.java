/*
 * Holds one task row as a greenDAO entity that is also Serializable. The two lazy to-many getters
 * carry the behaviour: on their first call they ask the attached DaoSession for the spaces or
 * standards whose foreign key equals taskId, then cache the result. getStandardList(int) filters
 * those cached standards by businessRelation into a fresh list. __setDaoSession must run, and
 * taskId must hold its final value, before a lazy getter reaches an unloaded list. A loaded list
 * is never queried again.
 */
package com.dz.module_database.equipment;

import com.dz.module_database.db.DaoSession;
import com.dz.module_database.db.SpaceDao;
import com.dz.module_database.db.StandardDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * An equipment task (inspection, maintenance, meter reading or patrol). Filled by Gson from the
 * task responses, then stored with TaskManager.insertTaskIntoDB, which sets taskId to id. The
 * spaces and standards are lazy relations keyed by taskId; a Task from the network carries them
 * already, a Task loaded from the database queries them on first access.
 */
public class Task implements Serializable {
    /**
     * Serialization checks this value when reading a stream, so changing it breaks the reading of
     * Task objects serialized earlier.
     */
    static final long serialVersionUID = 4031769236120875124L;
    /**
     * keyId is independent of both id and taskId; neither relation getter uses it.
     */
    public Long keyId;
    private Integer businessType;
    private Integer delFlag;
    /**
     * Kept apart from taskId: the relation queries use taskId, so a task whose taskId was never
     * set (still 0) finds no spaces or standards, even if id is set.
     */
    private long id;
    /**
     * Primitive long, so it defaults to 0; both _queryTask_ calls below are keyed on this value.
     */
    private long taskId;
    private Integer planId;
    private Integer projectId;
    private String projectName;
    private Integer serverId;
    private String serverName;
    private String serviceCategoryId;
    private String serviceCategoryName;
    private Integer taskAssignId;
    private String taskAssignName;
    private Integer taskAuditId;
    private String taskAuditName;
    private String taskAuditTime;
    private String info;
    private String taskDate;
    private Integer buttonFlag;
    private String taskExecuteRangeId;
    private String taskExecuteRangeName;
    private Integer taskExecuteType;
    private Integer taskExecutorId;
    private String taskExecutorName;
    private Integer taskFinishNum;
    private String taskLimitEndTime;
    private String taskLimitStartTime;
    private String taskName;
    private String taskNo;
    private Integer taskOperationOrder;
    private String taskPushTime;
    private Integer taskSpaceNum;
    private Integer taskStatus;
    private String taskSubmitTime;
    private String taskSyncTime;
    private Integer taskType;
    private Integer taskWorkHour;
    private String taskWorkContent;
    private Double actualWorkHour;
    private Integer tenantId;
    private String frequency;
    private String taskFrequencyTypeName;
    private String taskFrequencyType;
    private String businessTypeName;
    private String taskExecuteTypeName;
    private String taskOperationOrderName;
    private String taskStatusName;
    private String taskTypeName;
    private String nullId;
    private Float spaceWorkHour;
    private String auditStatusName;
    private Integer auditStatus;
    private Integer isPost;
    private Integer specialCategoryId;
    private String specialCategoryName;
    private Integer delayButtonFlag;
    private Integer withdrawDelayButtonFlag;
    private Integer standardVersion;

    /**
     * null means "not loaded". Any non-null list, even an empty one, is returned by
     * getTaskSpaceList without a query.
     */
    private List<Space> taskSpaceList;
    /**
     * Same lazy rule as taskSpaceList. getStandardList(int) reads through getStandardList(), so it
     * sees whatever list is held here.
     */
    private List<Standard> standardList;

    /**
     * Transient, so a deserialized Task is detached; the relation getters then throw DaoException
     * unless the lists were already loaded.
     */
    private transient DaoSession daoSession;

    /**
     * Starts with both relation lists null and no session, so the first relation getter call
     * throws unless __setDaoSession ran before it.
     */
    public Task() {
    }

    /**
     * Sets every persisted field in declared order but neither relation list nor the session, so
     * the object starts detached and unloaded.
     */
    public Task(Long keyId, Integer businessType, Integer delFlag, long id, long taskId, Integer planId, Integer projectId, String projectName, Integer serverId, String serverName, String serviceCategoryId, String serviceCategoryName, Integer taskAssignId, String taskAssignName, Integer taskAuditId, String taskAuditName, String taskAuditTime, String info, String taskDate, Integer buttonFlag, String taskExecuteRangeId, String taskExecuteRangeName, Integer taskExecuteType, Integer taskExecutorId, String taskExecutorName, Integer taskFinishNum, String taskLimitEndTime, String taskLimitStartTime, String taskName, String taskNo, Integer taskOperationOrder, String taskPushTime, Integer taskSpaceNum, Integer taskStatus, String taskSubmitTime, String taskSyncTime, Integer taskType, Integer taskWorkHour, String taskWorkContent, Double actualWorkHour, Integer tenantId, String frequency, String taskFrequencyTypeName, String taskFrequencyType, String businessTypeName, String taskExecuteTypeName, String taskOperationOrderName, String taskStatusName, String taskTypeName, String nullId, Float spaceWorkHour, String auditStatusName, Integer auditStatus, Integer isPost, Integer specialCategoryId, String specialCategoryName, Integer delayButtonFlag, Integer withdrawDelayButtonFlag, Integer standardVersion) {
        this.keyId = keyId;
        this.businessType = businessType;
        this.delFlag = delFlag;
        this.id = id;
        this.taskId = taskId;
        this.planId = planId;
        this.projectId = projectId;
        this.projectName = projectName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.serviceCategoryId = serviceCategoryId;
        this.serviceCategoryName = serviceCategoryName;
        this.taskAssignId = taskAssignId;
        this.taskAssignName = taskAssignName;
        this.taskAuditId = taskAuditId;
        this.taskAuditName = taskAuditName;
        this.taskAuditTime = taskAuditTime;
        this.info = info;
        this.taskDate = taskDate;
        this.buttonFlag = buttonFlag;
        this.taskExecuteRangeId = taskExecuteRangeId;
        this.taskExecuteRangeName = taskExecuteRangeName;
        this.taskExecuteType = taskExecuteType;
        this.taskExecutorId = taskExecutorId;
        this.taskExecutorName = taskExecutorName;
        this.taskFinishNum = taskFinishNum;
        this.taskLimitEndTime = taskLimitEndTime;
        this.taskLimitStartTime = taskLimitStartTime;
        this.taskName = taskName;
        this.taskNo = taskNo;
        this.taskOperationOrder = taskOperationOrder;
        this.taskPushTime = taskPushTime;
        this.taskSpaceNum = taskSpaceNum;
        this.taskStatus = taskStatus;
        this.taskSubmitTime = taskSubmitTime;
        this.taskSyncTime = taskSyncTime;
        this.taskType = taskType;
        this.taskWorkHour = taskWorkHour;
        this.taskWorkContent = taskWorkContent;
        this.actualWorkHour = actualWorkHour;
        this.tenantId = tenantId;
        this.frequency = frequency;
        this.taskFrequencyTypeName = taskFrequencyTypeName;
        this.taskFrequencyType = taskFrequencyType;
        this.businessTypeName = businessTypeName;
        this.taskExecuteTypeName = taskExecuteTypeName;
        this.taskOperationOrderName = taskOperationOrderName;
        this.taskStatusName = taskStatusName;
        this.taskTypeName = taskTypeName;
        this.nullId = nullId;
        this.spaceWorkHour = spaceWorkHour;
        this.auditStatusName = auditStatusName;
        this.auditStatus = auditStatus;
        this.isPost = isPost;
        this.specialCategoryId = specialCategoryId;
        this.specialCategoryName = specialCategoryName;
        this.delayButtonFlag = delayButtonFlag;
        this.withdrawDelayButtonFlag = withdrawDelayButtonFlag;
        this.standardVersion = standardVersion;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * id is not used by any relation query here; only taskId is.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This value is the foreign key for both relation queries.
     */
    public long getTaskId() {
        return taskId;
    }

    /**
     * Changing taskId after a relation list is loaded does not reload it; the cached list still
     * belongs to the old taskId.
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServiceCategoryId() {
        return serviceCategoryId;
    }

    public void setServiceCategoryId(String serviceCategoryId) {
        this.serviceCategoryId = serviceCategoryId;
    }

    public String getServiceCategoryName() {
        return serviceCategoryName;
    }

    public void setServiceCategoryName(String serviceCategoryName) {
        this.serviceCategoryName = serviceCategoryName;
    }

    public Integer getTaskAssignId() {
        return taskAssignId;
    }

    public void setTaskAssignId(Integer taskAssignId) {
        this.taskAssignId = taskAssignId;
    }

    public String getTaskAssignName() {
        return taskAssignName;
    }

    public void setTaskAssignName(String taskAssignName) {
        this.taskAssignName = taskAssignName;
    }

    public Integer getTaskAuditId() {
        return taskAuditId;
    }

    public void setTaskAuditId(Integer taskAuditId) {
        this.taskAuditId = taskAuditId;
    }

    public String getTaskAuditName() {
        return taskAuditName;
    }

    public void setTaskAuditName(String taskAuditName) {
        this.taskAuditName = taskAuditName;
    }

    public String getTaskAuditTime() {
        return taskAuditTime;
    }

    public void setTaskAuditTime(String taskAuditTime) {
        this.taskAuditTime = taskAuditTime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public Integer getButtonFlag() {
        return buttonFlag;
    }

    public void setButtonFlag(Integer buttonFlag) {
        this.buttonFlag = buttonFlag;
    }

    public String getTaskExecuteRangeId() {
        return taskExecuteRangeId;
    }

    public void setTaskExecuteRangeId(String taskExecuteRangeId) {
        this.taskExecuteRangeId = taskExecuteRangeId;
    }

    public String getTaskExecuteRangeName() {
        return taskExecuteRangeName;
    }

    public void setTaskExecuteRangeName(String taskExecuteRangeName) {
        this.taskExecuteRangeName = taskExecuteRangeName;
    }

    public Integer getTaskExecuteType() {
        return taskExecuteType;
    }

    public void setTaskExecuteType(Integer taskExecuteType) {
        this.taskExecuteType = taskExecuteType;
    }

    public Integer getTaskExecutorId() {
        return taskExecutorId;
    }

    public void setTaskExecutorId(Integer taskExecutorId) {
        this.taskExecutorId = taskExecutorId;
    }

    public String getTaskExecutorName() {
        return taskExecutorName;
    }

    public void setTaskExecutorName(String taskExecutorName) {
        this.taskExecutorName = taskExecutorName;
    }

    public Integer getTaskFinishNum() {
        return taskFinishNum;
    }

    public void setTaskFinishNum(Integer taskFinishNum) {
        this.taskFinishNum = taskFinishNum;
    }

    public String getTaskLimitEndTime() {
        return taskLimitEndTime;
    }

    public void setTaskLimitEndTime(String taskLimitEndTime) {
        this.taskLimitEndTime = taskLimitEndTime;
    }

    public String getTaskLimitStartTime() {
        return taskLimitStartTime;
    }

    public void setTaskLimitStartTime(String taskLimitStartTime) {
        this.taskLimitStartTime = taskLimitStartTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public Integer getTaskOperationOrder() {
        return taskOperationOrder;
    }

    public void setTaskOperationOrder(Integer taskOperationOrder) {
        this.taskOperationOrder = taskOperationOrder;
    }

    public String getTaskPushTime() {
        return taskPushTime;
    }

    public void setTaskPushTime(String taskPushTime) {
        this.taskPushTime = taskPushTime;
    }

    public Integer getTaskSpaceNum() {
        return taskSpaceNum;
    }

    public void setTaskSpaceNum(Integer taskSpaceNum) {
        this.taskSpaceNum = taskSpaceNum;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskSubmitTime() {
        return taskSubmitTime;
    }

    public void setTaskSubmitTime(String taskSubmitTime) {
        this.taskSubmitTime = taskSubmitTime;
    }

    public String getTaskSyncTime() {
        return taskSyncTime;
    }

    public void setTaskSyncTime(String taskSyncTime) {
        this.taskSyncTime = taskSyncTime;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Integer getTaskWorkHour() {
        return taskWorkHour;
    }

    public void setTaskWorkHour(Integer taskWorkHour) {
        this.taskWorkHour = taskWorkHour;
    }

    public String getTaskWorkContent() {
        return taskWorkContent;
    }

    public void setTaskWorkContent(String taskWorkContent) {
        this.taskWorkContent = taskWorkContent;
    }

    public Double getActualWorkHour() {
        return actualWorkHour;
    }

    public void setActualWorkHour(Double actualWorkHour) {
        this.actualWorkHour = actualWorkHour;
    }

    public Integer getTenantId() {
        return tenantId;
    }

    public void setTenantId(Integer tenantId) {
        this.tenantId = tenantId;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getTaskFrequencyTypeName() {
        return taskFrequencyTypeName;
    }

    public void setTaskFrequencyTypeName(String taskFrequencyTypeName) {
        this.taskFrequencyTypeName = taskFrequencyTypeName;
    }

    public String getTaskFrequencyType() {
        return taskFrequencyType;
    }

    public void setTaskFrequencyType(String taskFrequencyType) {
        this.taskFrequencyType = taskFrequencyType;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public String getTaskExecuteTypeName() {
        return taskExecuteTypeName;
    }

    public void setTaskExecuteTypeName(String taskExecuteTypeName) {
        this.taskExecuteTypeName = taskExecuteTypeName;
    }

    public String getTaskOperationOrderName() {
        return taskOperationOrderName;
    }

    public void setTaskOperationOrderName(String taskOperationOrderName) {
        this.taskOperationOrderName = taskOperationOrderName;
    }

    public String getTaskStatusName() {
        return taskStatusName;
    }

    public void setTaskStatusName(String taskStatusName) {
        this.taskStatusName = taskStatusName;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    public String getNullId() {
        return nullId;
    }

    public void setNullId(String nullId) {
        this.nullId = nullId;
    }

    public Float getSpaceWorkHour() {
        return spaceWorkHour;
    }

    public void setSpaceWorkHour(Float spaceWorkHour) {
        this.spaceWorkHour = spaceWorkHour;
    }

    public String getAuditStatusName() {
        return auditStatusName;
    }

    public void setAuditStatusName(String auditStatusName) {
        this.auditStatusName = auditStatusName;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
    }

    public Integer getIsPost() {
        return isPost;
    }

    public void setIsPost(Integer isPost) {
        this.isPost = isPost;
    }

    public Integer getSpecialCategoryId() {
        return specialCategoryId;
    }

    public void setSpecialCategoryId(Integer specialCategoryId) {
        this.specialCategoryId = specialCategoryId;
    }

    public String getSpecialCategoryName() {
        return specialCategoryName;
    }

    public void setSpecialCategoryName(String specialCategoryName) {
        this.specialCategoryName = specialCategoryName;
    }

    public Integer getDelayButtonFlag() {
        return delayButtonFlag;
    }

    public void setDelayButtonFlag(Integer delayButtonFlag) {
        this.delayButtonFlag = delayButtonFlag;
    }

    public Integer getWithdrawDelayButtonFlag() {
        return withdrawDelayButtonFlag;
    }

    public void setWithdrawDelayButtonFlag(Integer withdrawDelayButtonFlag) {
        this.withdrawDelayButtonFlag = withdrawDelayButtonFlag;
    }

    public Integer getStandardVersion() {
        return standardVersion;
    }

    public void setStandardVersion(Integer standardVersion) {
        this.standardVersion = standardVersion;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Space> getTaskSpaceList() {
        // Unsynchronized fast path: a loaded list is returned without a session check or lock.
        if (taskSpaceList == null) {
            // A single read of the field, so the null check and the DAO lookup use the same
            // session even if __setDaoSession runs concurrently.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Thrown only while the list is still null; a detached Task whose list is already
                // loaded returns it normally.
                throw new DaoException("Entity is detached from DAO context");
            }
            SpaceDao targetDao = daoSession.getSpaceDao();
            // The query runs outside the lock, so concurrent first callers may each query the
            // database.
            List<Space> taskSpaceListNew = targetDao._queryTask_TaskSpaceList(taskId);
            synchronized (this) {
                // Double-checked under the lock: the first stored result wins and later ones are
                // discarded, so every caller ends up with the same list instance.
                if (taskSpaceList == null) {
                    taskSpaceList = taskSpaceListNew;
                }
            }
        }
        // The list is the cached one, not a copy, so changes made to it show up on every later
        // call but are not written to the database.
        return taskSpaceList;
    }

    /**
     * To-many relationship, resolved on first access. Holds every standard with this taskId,
     * including the ones attached to spaces.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Standard> getStandardList() {
        // Same lazy pattern as getTaskSpaceList: once set, the list is returned without a query or
        // lock.
        if (standardList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Reached only if the list is still unloaded; for example, a Task read back from a
                // serialized stream throws here unless its standards were loaded before it was
                // written.
                throw new DaoException("Entity is detached from DAO context");
            }
            StandardDao targetDao = daoSession.getStandardDao();
            // The standards are matched on taskId alone, so the result mixes task-level and
            // space-level standards; getStandardList(int) separates them by businessRelation.
            List<Standard> standardListNew = targetDao._queryTask_StandardList(taskId);
            synchronized (this) {
                // First stored result wins; a second concurrent query's result is dropped.
                if (standardList == null) {
                    standardList = standardListNew;
                }
            }
        }
        return standardList;
    }

    /**
     * The standards of {@link #getStandardList()} whose businessRelation equals the argument
     * (1 is the task-level "project" standard). Returns a new list; it may be empty, never null.
     */
    public List<Standard> getStandardList(int businessRelation) {
        // A new list is built on each call, so changing it leaves standardList unchanged.
        List<Standard> result = new ArrayList<>();
        // May trigger the first database query or throw DaoException when detached and unloaded;
        // this method does not catch it.
        List<Standard> all = getStandardList();
        // If the relation list is null, the method returns the empty result instead of throwing.
        if (all != null) {
            for (Standard standard : all) {
                // Read as a boxed Integer because rows may have no businessRelation.
                Integer relation = standard.getBusinessRelation();
                // The null check runs before the comparison, because == unboxes relation to an int
                // and a null value would otherwise throw. Example: for relations [1, 2, null, 1]
                // and argument 1, the first and last standards are returned in their original
                // order.
                if (relation != null && relation == businessRelation) {
                    result.add(standard);
                }
            }
        }
        // Never null; it is empty when nothing matches or the relation list is null.
        return result;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Setting a new session, or null, does not clear lists that are already loaded. Only lists
        // still null will use the new session.
        this.daoSession = daoSession;
    }
}
