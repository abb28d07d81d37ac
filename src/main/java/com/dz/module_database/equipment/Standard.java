/*
 * Holds one inspection standard row as a greenDAO entity that is also Serializable. Apart from the
 * getters and setters, its only behaviour is getDetailList. On its first call, that method uses
 * the attached DaoSession to query the detail rows keyed by this standard's id, then caches the
 * result. __setDaoSession must run before that first call or it throws; after the list is cached,
 * later calls return it without touching the session again.
 */
package com.dz.module_database.equipment;

import com.dz.module_database.db.DaoSession;
import com.dz.module_database.db.StandardDetailDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * An inspection standard of a task, either task-level (businessRelation 1, see Task#getStandardList(int))
 * or attached to one space (Space#getStandardList). Its check items are the StandardDetail rows whose
 * standardNewId equals id.
 */
public class Standard implements Serializable {
    /**
     * Java serialization compares this value when reading a stream, so changing it makes
     * previously serialized Standard objects fail to deserialize.
     */
    static final long serialVersionUID = -7265305911728345317L;
    /**
     * keyId is separate from id: getDetailList looks up detail rows by id, never by keyId.
     */
    public Long keyId;
    private String action;
    private String buildSpaceId;
    private Integer businessRelation;
    private Integer categoryDetailId;
    private String categoryDetailName;
    private Integer checkFlag;
    private Integer delFlag;
    private String description;
    /**
     * getDetailList passes this value to the detail query, so it must hold its final value before
     * the first call; a later change does not reload an already cached list.
     */
    private Integer id;
    private Integer level;
    private String name;
    private Integer planId;
    private Integer score;
    private Integer serviceTypeId;
    private String serviceTypeName;
    private String target;
    /**
     * A primitive long, so an unset taskId reads as 0 rather than null; Task's standard relation
     * matches rows on this value.
     */
    private long taskId;
    private Integer tenantId;
    private Integer type;
    private String versionNo;
    private String applicableBusinessTypeName;
    private String applicableBusinessTypes;
    private Long standardId;
    private String standardCode;

    /**
     * null means "not loaded yet". Any non-null value, including an empty list, is kept and
     * returned as is, because getDetailList only queries while this is null and no setter for it
     * exists in this class.
     */
    private List<StandardDetail> detailList;

    /**
     * Transient, so a deserialized Standard is detached and getDetailList throws until
     * __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    public Standard() {
    }

    /**
     * Takes every persisted field in declared order but neither detailList nor daoSession, so an
     * object built here starts detached with an unloaded list.
     */
    public Standard(Long keyId, String action, String buildSpaceId, Integer businessRelation, Integer categoryDetailId, String categoryDetailName, Integer checkFlag, Integer delFlag, String description, Integer id, Integer level, String name, Integer planId, Integer score, Integer serviceTypeId, String serviceTypeName, String target, long taskId, Integer tenantId, Integer type, String versionNo, String applicableBusinessTypeName, String applicableBusinessTypes, Long standardId, String standardCode) {
        this.keyId = keyId;
        this.action = action;
        this.buildSpaceId = buildSpaceId;
        this.businessRelation = businessRelation;
        this.categoryDetailId = categoryDetailId;
        this.categoryDetailName = categoryDetailName;
        this.checkFlag = checkFlag;
        this.delFlag = delFlag;
        this.description = description;
        this.id = id;
        this.level = level;
        this.name = name;
        this.planId = planId;
        this.score = score;
        this.serviceTypeId = serviceTypeId;
        this.serviceTypeName = serviceTypeName;
        this.target = target;
        this.taskId = taskId;
        this.tenantId = tenantId;
        this.type = type;
        this.versionNo = versionNo;
        this.applicableBusinessTypeName = applicableBusinessTypeName;
        this.applicableBusinessTypes = applicableBusinessTypes;
        this.standardId = standardId;
        this.standardCode = standardCode;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBuildSpaceId() {
        return buildSpaceId;
    }

    public void setBuildSpaceId(String buildSpaceId) {
        this.buildSpaceId = buildSpaceId;
    }

    public Integer getBusinessRelation() {
        return businessRelation;
    }

    public void setBusinessRelation(Integer businessRelation) {
        this.businessRelation = businessRelation;
    }

    public Integer getCategoryDetailId() {
        return categoryDetailId;
    }

    public void setCategoryDetailId(Integer categoryDetailId) {
        this.categoryDetailId = categoryDetailId;
    }

    public String getCategoryDetailName() {
        return categoryDetailName;
    }

    public void setCategoryDetailName(String categoryDetailName) {
        this.categoryDetailName = categoryDetailName;
    }

    public Integer getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(Integer serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Integer getTenantId() {
        return tenantId;
    }

    public void setTenantId(Integer tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getApplicableBusinessTypeName() {
        return applicableBusinessTypeName;
    }

    public void setApplicableBusinessTypeName(String applicableBusinessTypeName) {
        this.applicableBusinessTypeName = applicableBusinessTypeName;
    }

    public String getApplicableBusinessTypes() {
        return applicableBusinessTypes;
    }

    public void setApplicableBusinessTypes(String applicableBusinessTypes) {
        this.applicableBusinessTypes = applicableBusinessTypes;
    }

    public Long getStandardId() {
        return standardId;
    }

    public void setStandardId(Long standardId) {
        this.standardId = standardId;
    }

    public String getStandardCode() {
        return standardCode;
    }

    public void setStandardCode(String standardCode) {
        this.standardCode = standardCode;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<StandardDetail> getDetailList() {
        // Unsynchronized fast path: once the list is set, callers skip both the session check and
        // the lock.
        if (detailList == null) {
            // Reading the field once into a local keeps the null check and the DAO lookup on the
            // same session, even if __setDaoSession runs concurrently.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StandardDetailDao targetDao = daoSession.getStandardDetailDao();
            // The query runs outside the lock, so two threads that both see null may both query;
            // the lock below only decides whose result is kept.
            List<StandardDetail> detailListNew = targetDao._queryStandard_DetailList(id);
            synchronized (this) {
                // Re-check under the lock: the first thread to get here stores its list, and a
                // later thread's result is dropped. All callers then get the same list instance.
                if (detailList == null) {
                    detailList = detailListNew;
                }
            }
        }
        return detailList;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Replacing or clearing the session does not reset detailList, so a list loaded through an
        // earlier session keeps being returned.
        this.daoSession = daoSession;
    }
}
