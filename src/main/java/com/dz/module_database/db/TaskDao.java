/*
 * Maps Task objects to rows of the SQLite table TASK for greenDAO. The Properties list names each
 * of the 59 columns with its ordinal, and createTable and dropTable manage the schema. The two
 * bindValues overloads copy an entity's fields into an insert or update statement, while readKey
 * and the two readEntity overloads turn a cursor row back into a key or a Task. The base
 * AbstractDao drives these calls: after an insert it passes the new row id to
 * updateKeyAfterInsert, and attachEntity gives each attached entity the DaoSession held here.
 * Column order is the shared contract: ordinal n is read from cursor column offset+n and bound at
 * parameter n+1.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.Task;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Long is the key type because the primary key is keyId, stored in the _id column. getKey, hasKey,
 * readKey and updateKeyAfterInsert all deal in that one value, never in id or taskId, even though
 * those two columns are also unique.
 */
public class TaskDao extends AbstractDao<Task, Long> {

    /**
     * The same table name appears as a literal inside createTable and dropTable rather than
     * through this constant, so renaming the table means changing all three places together.
     */
    public static final String TABLENAME = "TASK";

    /**
     * Properties of entity Task.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property whose primary-key flag, the fourth argument, is true; it maps
         * field keyId to column _id. Its boxed Long type lets it be null before insert, which is
         * how SQLite is left to choose the id.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal must equal the column's position in createTable, because readEntity reads
         * ordinal n at cursor column offset+n and bindValues binds it at parameter n+1. Here
         * businessType is ordinal 1, so it is read at offset+1 and bound at index 2.
         */
        public final static Property BusinessType = new Property(1, Integer.class, "businessType", false, "BUSINESS_TYPE");
        public final static Property DelFlag = new Property(2, Integer.class, "delFlag", false, "DEL_FLAG");
        /**
         * Declared with primitive long.class, unlike the boxed types around it, matching the NOT
         * NULL UNIQUE column. bindValues binds it without a null check and readEntity reads it
         * without isNull. The column name is lowercase id, not ID, and queries built from this
         * Property use it exactly as written.
         */
        public final static Property Id = new Property(3, long.class, "id", false, "id");
        /**
         * Follows the same pattern as Id: primitive, NOT NULL UNIQUE, with the lowercase column
         * name taskId. SQLite rejects a second row with an equal taskId unless the statement
         * resolves the conflict, for example with OR REPLACE.
         */
        public final static Property TaskId = new Property(4, long.class, "taskId", false, "taskId");
        public final static Property PlanId = new Property(5, Integer.class, "planId", false, "PLAN_ID");
        public final static Property ProjectId = new Property(6, Integer.class, "projectId", false, "PROJECT_ID");
        public final static Property ProjectName = new Property(7, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property ServerId = new Property(8, Integer.class, "serverId", false, "SERVER_ID");
        public final static Property ServerName = new Property(9, String.class, "serverName", false, "SERVER_NAME");
        /**
         * Declared String with a TEXT column, unlike ServerId and the other Integer ids near it.
         * The entity and any query condition on this Property therefore carry it as text.
         */
        public final static Property ServiceCategoryId = new Property(10, String.class, "serviceCategoryId", false, "SERVICE_CATEGORY_ID");
        public final static Property ServiceCategoryName = new Property(11, String.class, "serviceCategoryName", false, "SERVICE_CATEGORY_NAME");
        public final static Property TaskAssignId = new Property(12, Integer.class, "taskAssignId", false, "TASK_ASSIGN_ID");
        public final static Property TaskAssignName = new Property(13, String.class, "taskAssignName", false, "TASK_ASSIGN_NAME");
        public final static Property TaskAuditId = new Property(14, Integer.class, "taskAuditId", false, "TASK_AUDIT_ID");
        public final static Property TaskAuditName = new Property(15, String.class, "taskAuditName", false, "TASK_AUDIT_NAME");
        /**
         * A String over a TEXT column. Ordering by this property sorts by text, so the order
         * follows the time only when every stored value uses the same fixed-width format.
         */
        public final static Property TaskAuditTime = new Property(16, String.class, "taskAuditTime", false, "TASK_AUDIT_TIME");
        public final static Property Info = new Property(17, String.class, "info", false, "INFO");
        public final static Property TaskDate = new Property(18, String.class, "taskDate", false, "TASK_DATE");
        public final static Property ButtonFlag = new Property(19, Integer.class, "buttonFlag", false, "BUTTON_FLAG");
        public final static Property TaskExecuteRangeId = new Property(20, String.class, "taskExecuteRangeId", false, "TASK_EXECUTE_RANGE_ID");
        public final static Property TaskExecuteRangeName = new Property(21, String.class, "taskExecuteRangeName", false, "TASK_EXECUTE_RANGE_NAME");
        public final static Property TaskExecuteType = new Property(22, Integer.class, "taskExecuteType", false, "TASK_EXECUTE_TYPE");
        public final static Property TaskExecutorId = new Property(23, Integer.class, "taskExecutorId", false, "TASK_EXECUTOR_ID");
        public final static Property TaskExecutorName = new Property(24, String.class, "taskExecutorName", false, "TASK_EXECUTOR_NAME");
        public final static Property TaskFinishNum = new Property(25, Integer.class, "taskFinishNum", false, "TASK_FINISH_NUM");
        public final static Property TaskLimitEndTime = new Property(26, String.class, "taskLimitEndTime", false, "TASK_LIMIT_END_TIME");
        public final static Property TaskLimitStartTime = new Property(27, String.class, "taskLimitStartTime", false, "TASK_LIMIT_START_TIME");
        public final static Property TaskName = new Property(28, String.class, "taskName", false, "TASK_NAME");
        public final static Property TaskNo = new Property(29, String.class, "taskNo", false, "TASK_NO");
        public final static Property TaskOperationOrder = new Property(30, Integer.class, "taskOperationOrder", false, "TASK_OPERATION_ORDER");
        public final static Property TaskPushTime = new Property(31, String.class, "taskPushTime", false, "TASK_PUSH_TIME");
        public final static Property TaskSpaceNum = new Property(32, Integer.class, "taskSpaceNum", false, "TASK_SPACE_NUM");
        public final static Property TaskStatus = new Property(33, Integer.class, "taskStatus", false, "TASK_STATUS");
        public final static Property TaskSubmitTime = new Property(34, String.class, "taskSubmitTime", false, "TASK_SUBMIT_TIME");
        public final static Property TaskSyncTime = new Property(35, String.class, "taskSyncTime", false, "TASK_SYNC_TIME");
        public final static Property TaskType = new Property(36, Integer.class, "taskType", false, "TASK_TYPE");
        /**
         * An Integer over an INTEGER column, unlike the fractional ActualWorkHour and
         * SpaceWorkHour, so this field cannot hold a fraction.
         */
        public final static Property TaskWorkHour = new Property(37, Integer.class, "taskWorkHour", false, "TASK_WORK_HOUR");
        public final static Property TaskWorkContent = new Property(38, String.class, "taskWorkContent", false, "TASK_WORK_CONTENT");
        /**
         * A Double over a REAL column. bindValues uses bindDouble and readEntity uses getDouble,
         * so the value round-trips at full double precision.
         */
        public final static Property ActualWorkHour = new Property(39, Double.class, "actualWorkHour", false, "ACTUAL_WORK_HOUR");
        public final static Property TenantId = new Property(40, Integer.class, "tenantId", false, "TENANT_ID");
        public final static Property Frequency = new Property(41, String.class, "frequency", false, "FREQUENCY");
        public final static Property TaskFrequencyTypeName = new Property(42, String.class, "taskFrequencyTypeName", false, "TASK_FREQUENCY_TYPE_NAME");
        public final static Property TaskFrequencyType = new Property(43, String.class, "taskFrequencyType", false, "TASK_FREQUENCY_TYPE");
        public final static Property BusinessTypeName = new Property(44, String.class, "businessTypeName", false, "BUSINESS_TYPE_NAME");
        public final static Property TaskExecuteTypeName = new Property(45, String.class, "taskExecuteTypeName", false, "TASK_EXECUTE_TYPE_NAME");
        public final static Property TaskOperationOrderName = new Property(46, String.class, "taskOperationOrderName", false, "TASK_OPERATION_ORDER_NAME");
        public final static Property TaskStatusName = new Property(47, String.class, "taskStatusName", false, "TASK_STATUS_NAME");
        public final static Property TaskTypeName = new Property(48, String.class, "taskTypeName", false, "TASK_TYPE_NAME");
        public final static Property NullId = new Property(49, String.class, "nullId", false, "NULL_ID");
        /**
         * A Float over a REAL column. The float is widened to double when bound and narrowed back
         * by getFloat when read. For example, 1.1f is stored as 1.100000023841858 and comes back
         * as 1.1f.
         */
        public final static Property SpaceWorkHour = new Property(50, Float.class, "spaceWorkHour", false, "SPACE_WORK_HOUR");
        public final static Property AuditStatusName = new Property(51, String.class, "auditStatusName", false, "AUDIT_STATUS_NAME");
        public final static Property AuditStatus = new Property(52, Integer.class, "auditStatus", false, "AUDIT_STATUS");
        public final static Property IsPost = new Property(53, Integer.class, "isPost", false, "IS_POST");
        public final static Property SpecialCategoryId = new Property(54, Integer.class, "specialCategoryId", false, "SPECIAL_CATEGORY_ID");
        public final static Property SpecialCategoryName = new Property(55, String.class, "specialCategoryName", false, "SPECIAL_CATEGORY_NAME");
        public final static Property DelayButtonFlag = new Property(56, Integer.class, "delayButtonFlag", false, "DELAY_BUTTON_FLAG");
        public final static Property WithdrawDelayButtonFlag = new Property(57, Integer.class, "withdrawDelayButtonFlag", false, "WITHDRAW_DELAY_BUTTON_FLAG");
        /**
         * This is the last ordinal, 58, so the table has 59 columns and the highest bind index is
         * 59. Adding a column means updating this list, createTable, both bindValues overloads and
         * both readEntity overloads together, keeping the same position in each.
         */
        public final static Property StandardVersion = new Property(58, Integer.class, "standardVersion", false, "STANDARD_VERSION");
    }


    /**
     * Set only by the two-argument constructor and read only in attachEntity, which passes it to
     * each entity the base DAO attaches. With the one-argument constructor it stays null, and
     * entities receive null.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null. The base DAO still gets the table name, properties and prepared
     * statements from the DaoConfig.
     */
    public TaskDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class and also keeps a reference for attachEntity, the only
     * place this class reads the field.
     */
    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The clause carries its own trailing space. With ifNotExists true the statement reads
        // CREATE TABLE IF NOT EXISTS "TASK" (...; with false it reads CREATE TABLE "TASK" (...,
        // which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the ordinals used everywhere else in the class. AUTOINCREMENT on
        // _id makes SQLite hand out ids above any it has used before for this table, so an id
        // freed by a delete is not reused. id and taskId carry NOT NULL UNIQUE, so SQLite keeps a
        // unique index for each.
        db.execSQL("CREATE TABLE " + constraint + "\"TASK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"BUSINESS_TYPE\" INTEGER," + // 1: businessType
                "\"DEL_FLAG\" INTEGER," + // 2: delFlag
                "\"id\" INTEGER NOT NULL UNIQUE ," + // 3: id
                "\"taskId\" INTEGER NOT NULL UNIQUE ," + // 4: taskId
                "\"PLAN_ID\" INTEGER," + // 5: planId
                "\"PROJECT_ID\" INTEGER," + // 6: projectId
                "\"PROJECT_NAME\" TEXT," + // 7: projectName
                "\"SERVER_ID\" INTEGER," + // 8: serverId
                "\"SERVER_NAME\" TEXT," + // 9: serverName
                "\"SERVICE_CATEGORY_ID\" TEXT," + // 10: serviceCategoryId
                "\"SERVICE_CATEGORY_NAME\" TEXT," + // 11: serviceCategoryName
                "\"TASK_ASSIGN_ID\" INTEGER," + // 12: taskAssignId
                "\"TASK_ASSIGN_NAME\" TEXT," + // 13: taskAssignName
                "\"TASK_AUDIT_ID\" INTEGER," + // 14: taskAuditId
                "\"TASK_AUDIT_NAME\" TEXT," + // 15: taskAuditName
                "\"TASK_AUDIT_TIME\" TEXT," + // 16: taskAuditTime
                "\"INFO\" TEXT," + // 17: info
                "\"TASK_DATE\" TEXT," + // 18: taskDate
                "\"BUTTON_FLAG\" INTEGER," + // 19: buttonFlag
                "\"TASK_EXECUTE_RANGE_ID\" TEXT," + // 20: taskExecuteRangeId
                "\"TASK_EXECUTE_RANGE_NAME\" TEXT," + // 21: taskExecuteRangeName
                "\"TASK_EXECUTE_TYPE\" INTEGER," + // 22: taskExecuteType
                "\"TASK_EXECUTOR_ID\" INTEGER," + // 23: taskExecutorId
                "\"TASK_EXECUTOR_NAME\" TEXT," + // 24: taskExecutorName
                "\"TASK_FINISH_NUM\" INTEGER," + // 25: taskFinishNum
                "\"TASK_LIMIT_END_TIME\" TEXT," + // 26: taskLimitEndTime
                "\"TASK_LIMIT_START_TIME\" TEXT," + // 27: taskLimitStartTime
                "\"TASK_NAME\" TEXT," + // 28: taskName
                "\"TASK_NO\" TEXT," + // 29: taskNo
                "\"TASK_OPERATION_ORDER\" INTEGER," + // 30: taskOperationOrder
                "\"TASK_PUSH_TIME\" TEXT," + // 31: taskPushTime
                "\"TASK_SPACE_NUM\" INTEGER," + // 32: taskSpaceNum
                "\"TASK_STATUS\" INTEGER," + // 33: taskStatus
                "\"TASK_SUBMIT_TIME\" TEXT," + // 34: taskSubmitTime
                "\"TASK_SYNC_TIME\" TEXT," + // 35: taskSyncTime
                "\"TASK_TYPE\" INTEGER," + // 36: taskType
                "\"TASK_WORK_HOUR\" INTEGER," + // 37: taskWorkHour
                "\"TASK_WORK_CONTENT\" TEXT," + // 38: taskWorkContent
                "\"ACTUAL_WORK_HOUR\" REAL," + // 39: actualWorkHour
                "\"TENANT_ID\" INTEGER," + // 40: tenantId
                "\"FREQUENCY\" TEXT," + // 41: frequency
                "\"TASK_FREQUENCY_TYPE_NAME\" TEXT," + // 42: taskFrequencyTypeName
                "\"TASK_FREQUENCY_TYPE\" TEXT," + // 43: taskFrequencyType
                "\"BUSINESS_TYPE_NAME\" TEXT," + // 44: businessTypeName
                "\"TASK_EXECUTE_TYPE_NAME\" TEXT," + // 45: taskExecuteTypeName
                "\"TASK_OPERATION_ORDER_NAME\" TEXT," + // 46: taskOperationOrderName
                "\"TASK_STATUS_NAME\" TEXT," + // 47: taskStatusName
                "\"TASK_TYPE_NAME\" TEXT," + // 48: taskTypeName
                "\"NULL_ID\" TEXT," + // 49: nullId
                "\"SPACE_WORK_HOUR\" REAL," + // 50: spaceWorkHour
                "\"AUDIT_STATUS_NAME\" TEXT," + // 51: auditStatusName
                "\"AUDIT_STATUS\" INTEGER," + // 52: auditStatus
                "\"IS_POST\" INTEGER," + // 53: isPost
                "\"SPECIAL_CATEGORY_ID\" INTEGER," + // 54: specialCategoryId
                "\"SPECIAL_CATEGORY_NAME\" TEXT," + // 55: specialCategoryName
                "\"DELAY_BUTTON_FLAG\" INTEGER," + // 56: delayButtonFlag
                "\"WITHDRAW_DELAY_BUTTON_FLAG\" INTEGER," + // 57: withdrawDelayButtonFlag
                "\"STANDARD_VERSION\" INTEGER);"); // 58: standardVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement fails when TASK is absent; with true it does nothing
        // in that case. A successful drop removes every stored Task row along with the schema.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into a prepared insert or update statement through greenDAO's Database
     * abstraction. Parameter indices are 1-based, one above each property's ordinal, and follow
     * the createTable column order. A shifted index stores a value in the neighbouring column
     * rather than raising an error whenever SQLite accepts the type.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Task entity) {
        // The statement object is reused across entities, and null fields are skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a null field cannot inherit the
        // previous entity's value at the same index.
        stmt.clearBindings();
 
        // A null keyId leaves parameter 1 as NULL, and SQLite then assigns a fresh _id for the
        // INTEGER PRIMARY KEY column. A non-null keyId is written as given, which on insert fails
        // if that _id is already taken.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        // Integer fields are widened to long for bindLong. Every nullable field after this follows
        // the same pattern, so a null field becomes SQL NULL only because of the clearBindings
        // call above.
        Integer businessType = entity.getBusinessType();
        if (businessType != null) {
            stmt.bindLong(2, businessType);
        }
 
        Integer delFlag = entity.getDelFlag();
        if (delFlag != null) {
            stmt.bindLong(3, delFlag);
        }
        // Bound with no null check because the Property is declared long.class. This fits the NOT
        // NULL column: an entity whose id was never set is stored with the default value instead
        // of NULL.
        stmt.bindLong(4, entity.getId());
        // taskId is likewise bound unconditionally. Because the column is UNIQUE, a plain insert
        // of two entities that both have taskId 0 fails on the second one.
        stmt.bindLong(5, entity.getTaskId());
 
        Integer planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindLong(6, planId);
        }
 
        Integer projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(7, projectId);
        }
 
        // Strings go through bindString. An empty string is bound as empty text, which is a
        // different stored value from the NULL left for a null projectName.
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(8, projectName);
        }
 
        Integer serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(9, serverId);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(10, serverName);
        }
 
        String serviceCategoryId = entity.getServiceCategoryId();
        if (serviceCategoryId != null) {
            stmt.bindString(11, serviceCategoryId);
        }
 
        String serviceCategoryName = entity.getServiceCategoryName();
        if (serviceCategoryName != null) {
            stmt.bindString(12, serviceCategoryName);
        }
 
        Integer taskAssignId = entity.getTaskAssignId();
        if (taskAssignId != null) {
            stmt.bindLong(13, taskAssignId);
        }
 
        String taskAssignName = entity.getTaskAssignName();
        if (taskAssignName != null) {
            stmt.bindString(14, taskAssignName);
        }
 
        Integer taskAuditId = entity.getTaskAuditId();
        if (taskAuditId != null) {
            stmt.bindLong(15, taskAuditId);
        }
 
        String taskAuditName = entity.getTaskAuditName();
        if (taskAuditName != null) {
            stmt.bindString(16, taskAuditName);
        }
 
        String taskAuditTime = entity.getTaskAuditTime();
        if (taskAuditTime != null) {
            stmt.bindString(17, taskAuditTime);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(18, info);
        }
 
        String taskDate = entity.getTaskDate();
        if (taskDate != null) {
            stmt.bindString(19, taskDate);
        }
 
        Integer buttonFlag = entity.getButtonFlag();
        if (buttonFlag != null) {
            stmt.bindLong(20, buttonFlag);
        }
 
        String taskExecuteRangeId = entity.getTaskExecuteRangeId();
        if (taskExecuteRangeId != null) {
            stmt.bindString(21, taskExecuteRangeId);
        }
 
        String taskExecuteRangeName = entity.getTaskExecuteRangeName();
        if (taskExecuteRangeName != null) {
            stmt.bindString(22, taskExecuteRangeName);
        }
 
        Integer taskExecuteType = entity.getTaskExecuteType();
        if (taskExecuteType != null) {
            stmt.bindLong(23, taskExecuteType);
        }
 
        Integer taskExecutorId = entity.getTaskExecutorId();
        if (taskExecutorId != null) {
            stmt.bindLong(24, taskExecutorId);
        }
 
        String taskExecutorName = entity.getTaskExecutorName();
        if (taskExecutorName != null) {
            stmt.bindString(25, taskExecutorName);
        }
 
        Integer taskFinishNum = entity.getTaskFinishNum();
        if (taskFinishNum != null) {
            stmt.bindLong(26, taskFinishNum);
        }
 
        String taskLimitEndTime = entity.getTaskLimitEndTime();
        if (taskLimitEndTime != null) {
            stmt.bindString(27, taskLimitEndTime);
        }
 
        String taskLimitStartTime = entity.getTaskLimitStartTime();
        if (taskLimitStartTime != null) {
            stmt.bindString(28, taskLimitStartTime);
        }
 
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(29, taskName);
        }
 
        String taskNo = entity.getTaskNo();
        if (taskNo != null) {
            stmt.bindString(30, taskNo);
        }
 
        Integer taskOperationOrder = entity.getTaskOperationOrder();
        if (taskOperationOrder != null) {
            stmt.bindLong(31, taskOperationOrder);
        }
 
        String taskPushTime = entity.getTaskPushTime();
        if (taskPushTime != null) {
            stmt.bindString(32, taskPushTime);
        }
 
        Integer taskSpaceNum = entity.getTaskSpaceNum();
        if (taskSpaceNum != null) {
            stmt.bindLong(33, taskSpaceNum);
        }
 
        Integer taskStatus = entity.getTaskStatus();
        if (taskStatus != null) {
            stmt.bindLong(34, taskStatus);
        }
 
        String taskSubmitTime = entity.getTaskSubmitTime();
        if (taskSubmitTime != null) {
            stmt.bindString(35, taskSubmitTime);
        }
 
        String taskSyncTime = entity.getTaskSyncTime();
        if (taskSyncTime != null) {
            stmt.bindString(36, taskSyncTime);
        }
 
        Integer taskType = entity.getTaskType();
        if (taskType != null) {
            stmt.bindLong(37, taskType);
        }
 
        Integer taskWorkHour = entity.getTaskWorkHour();
        if (taskWorkHour != null) {
            stmt.bindLong(38, taskWorkHour);
        }
 
        String taskWorkContent = entity.getTaskWorkContent();
        if (taskWorkContent != null) {
            stmt.bindString(39, taskWorkContent);
        }
 
        // actualWorkHour is the only Double field and uses bindDouble at index 40, one above its
        // ordinal 39.
        Double actualWorkHour = entity.getActualWorkHour();
        if (actualWorkHour != null) {
            stmt.bindDouble(40, actualWorkHour);
        }
 
        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(41, tenantId);
        }
 
        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(42, frequency);
        }
 
        String taskFrequencyTypeName = entity.getTaskFrequencyTypeName();
        if (taskFrequencyTypeName != null) {
            stmt.bindString(43, taskFrequencyTypeName);
        }
 
        String taskFrequencyType = entity.getTaskFrequencyType();
        if (taskFrequencyType != null) {
            stmt.bindString(44, taskFrequencyType);
        }
 
        String businessTypeName = entity.getBusinessTypeName();
        if (businessTypeName != null) {
            stmt.bindString(45, businessTypeName);
        }
 
        String taskExecuteTypeName = entity.getTaskExecuteTypeName();
        if (taskExecuteTypeName != null) {
            stmt.bindString(46, taskExecuteTypeName);
        }
 
        String taskOperationOrderName = entity.getTaskOperationOrderName();
        if (taskOperationOrderName != null) {
            stmt.bindString(47, taskOperationOrderName);
        }
 
        String taskStatusName = entity.getTaskStatusName();
        if (taskStatusName != null) {
            stmt.bindString(48, taskStatusName);
        }
 
        String taskTypeName = entity.getTaskTypeName();
        if (taskTypeName != null) {
            stmt.bindString(49, taskTypeName);
        }
 
        String nullId = entity.getNullId();
        if (nullId != null) {
            stmt.bindString(50, nullId);
        }
 
        // bindDouble takes a double, so the Float is unboxed and widened. Widening adds no digits
        // the float did not already have; 0.5f binds as exactly 0.5.
        Float spaceWorkHour = entity.getSpaceWorkHour();
        if (spaceWorkHour != null) {
            stmt.bindDouble(51, spaceWorkHour);
        }
 
        String auditStatusName = entity.getAuditStatusName();
        if (auditStatusName != null) {
            stmt.bindString(52, auditStatusName);
        }
 
        Integer auditStatus = entity.getAuditStatus();
        if (auditStatus != null) {
            stmt.bindLong(53, auditStatus);
        }
 
        Integer isPost = entity.getIsPost();
        if (isPost != null) {
            stmt.bindLong(54, isPost);
        }
 
        Integer specialCategoryId = entity.getSpecialCategoryId();
        if (specialCategoryId != null) {
            stmt.bindLong(55, specialCategoryId);
        }
 
        String specialCategoryName = entity.getSpecialCategoryName();
        if (specialCategoryName != null) {
            stmt.bindString(56, specialCategoryName);
        }
 
        Integer delayButtonFlag = entity.getDelayButtonFlag();
        if (delayButtonFlag != null) {
            stmt.bindLong(57, delayButtonFlag);
        }
 
        Integer withdrawDelayButtonFlag = entity.getWithdrawDelayButtonFlag();
        if (withdrawDelayButtonFlag != null) {
            stmt.bindLong(58, withdrawDelayButtonFlag);
        }
 
        // standardVersion, ordinal 58, is the last parameter at index 59. Every index from 1 to 59
        // is either bound in this method or left NULL by clearBindings.
        Integer standardVersion = entity.getStandardVersion();
        if (standardVersion != null) {
            stmt.bindLong(59, standardVersion);
        }
    }

    /**
     * Uses the same mapping as the DatabaseStatement overload, but against Android's
     * SQLiteStatement directly. The two must bind identical indices, or rows written through one
     * path would read back differently from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Task entity) {
        // Needed here for the same reason as in the other overload: a reused SQLiteStatement keeps
        // earlier bindings until they are cleared.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        Integer businessType = entity.getBusinessType();
        if (businessType != null) {
            stmt.bindLong(2, businessType);
        }
 
        Integer delFlag = entity.getDelFlag();
        if (delFlag != null) {
            stmt.bindLong(3, delFlag);
        }
        // id and taskId are bound unconditionally at indices 4 and 5, exactly as in the
        // DatabaseStatement overload.
        stmt.bindLong(4, entity.getId());
        stmt.bindLong(5, entity.getTaskId());
 
        Integer planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindLong(6, planId);
        }
 
        Integer projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(7, projectId);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(8, projectName);
        }
 
        Integer serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(9, serverId);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(10, serverName);
        }
 
        String serviceCategoryId = entity.getServiceCategoryId();
        if (serviceCategoryId != null) {
            stmt.bindString(11, serviceCategoryId);
        }
 
        String serviceCategoryName = entity.getServiceCategoryName();
        if (serviceCategoryName != null) {
            stmt.bindString(12, serviceCategoryName);
        }
 
        Integer taskAssignId = entity.getTaskAssignId();
        if (taskAssignId != null) {
            stmt.bindLong(13, taskAssignId);
        }
 
        String taskAssignName = entity.getTaskAssignName();
        if (taskAssignName != null) {
            stmt.bindString(14, taskAssignName);
        }
 
        Integer taskAuditId = entity.getTaskAuditId();
        if (taskAuditId != null) {
            stmt.bindLong(15, taskAuditId);
        }
 
        String taskAuditName = entity.getTaskAuditName();
        if (taskAuditName != null) {
            stmt.bindString(16, taskAuditName);
        }
 
        String taskAuditTime = entity.getTaskAuditTime();
        if (taskAuditTime != null) {
            stmt.bindString(17, taskAuditTime);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(18, info);
        }
 
        String taskDate = entity.getTaskDate();
        if (taskDate != null) {
            stmt.bindString(19, taskDate);
        }
 
        Integer buttonFlag = entity.getButtonFlag();
        if (buttonFlag != null) {
            stmt.bindLong(20, buttonFlag);
        }
 
        String taskExecuteRangeId = entity.getTaskExecuteRangeId();
        if (taskExecuteRangeId != null) {
            stmt.bindString(21, taskExecuteRangeId);
        }
 
        String taskExecuteRangeName = entity.getTaskExecuteRangeName();
        if (taskExecuteRangeName != null) {
            stmt.bindString(22, taskExecuteRangeName);
        }
 
        Integer taskExecuteType = entity.getTaskExecuteType();
        if (taskExecuteType != null) {
            stmt.bindLong(23, taskExecuteType);
        }
 
        Integer taskExecutorId = entity.getTaskExecutorId();
        if (taskExecutorId != null) {
            stmt.bindLong(24, taskExecutorId);
        }
 
        String taskExecutorName = entity.getTaskExecutorName();
        if (taskExecutorName != null) {
            stmt.bindString(25, taskExecutorName);
        }
 
        Integer taskFinishNum = entity.getTaskFinishNum();
        if (taskFinishNum != null) {
            stmt.bindLong(26, taskFinishNum);
        }
 
        String taskLimitEndTime = entity.getTaskLimitEndTime();
        if (taskLimitEndTime != null) {
            stmt.bindString(27, taskLimitEndTime);
        }
 
        String taskLimitStartTime = entity.getTaskLimitStartTime();
        if (taskLimitStartTime != null) {
            stmt.bindString(28, taskLimitStartTime);
        }
 
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(29, taskName);
        }
 
        String taskNo = entity.getTaskNo();
        if (taskNo != null) {
            stmt.bindString(30, taskNo);
        }
 
        Integer taskOperationOrder = entity.getTaskOperationOrder();
        if (taskOperationOrder != null) {
            stmt.bindLong(31, taskOperationOrder);
        }
 
        String taskPushTime = entity.getTaskPushTime();
        if (taskPushTime != null) {
            stmt.bindString(32, taskPushTime);
        }
 
        Integer taskSpaceNum = entity.getTaskSpaceNum();
        if (taskSpaceNum != null) {
            stmt.bindLong(33, taskSpaceNum);
        }
 
        Integer taskStatus = entity.getTaskStatus();
        if (taskStatus != null) {
            stmt.bindLong(34, taskStatus);
        }
 
        String taskSubmitTime = entity.getTaskSubmitTime();
        if (taskSubmitTime != null) {
            stmt.bindString(35, taskSubmitTime);
        }
 
        String taskSyncTime = entity.getTaskSyncTime();
        if (taskSyncTime != null) {
            stmt.bindString(36, taskSyncTime);
        }
 
        Integer taskType = entity.getTaskType();
        if (taskType != null) {
            stmt.bindLong(37, taskType);
        }
 
        Integer taskWorkHour = entity.getTaskWorkHour();
        if (taskWorkHour != null) {
            stmt.bindLong(38, taskWorkHour);
        }
 
        String taskWorkContent = entity.getTaskWorkContent();
        if (taskWorkContent != null) {
            stmt.bindString(39, taskWorkContent);
        }
 
        Double actualWorkHour = entity.getActualWorkHour();
        if (actualWorkHour != null) {
            stmt.bindDouble(40, actualWorkHour);
        }
 
        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(41, tenantId);
        }
 
        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(42, frequency);
        }
 
        String taskFrequencyTypeName = entity.getTaskFrequencyTypeName();
        if (taskFrequencyTypeName != null) {
            stmt.bindString(43, taskFrequencyTypeName);
        }
 
        String taskFrequencyType = entity.getTaskFrequencyType();
        if (taskFrequencyType != null) {
            stmt.bindString(44, taskFrequencyType);
        }
 
        String businessTypeName = entity.getBusinessTypeName();
        if (businessTypeName != null) {
            stmt.bindString(45, businessTypeName);
        }
 
        String taskExecuteTypeName = entity.getTaskExecuteTypeName();
        if (taskExecuteTypeName != null) {
            stmt.bindString(46, taskExecuteTypeName);
        }
 
        String taskOperationOrderName = entity.getTaskOperationOrderName();
        if (taskOperationOrderName != null) {
            stmt.bindString(47, taskOperationOrderName);
        }
 
        String taskStatusName = entity.getTaskStatusName();
        if (taskStatusName != null) {
            stmt.bindString(48, taskStatusName);
        }
 
        String taskTypeName = entity.getTaskTypeName();
        if (taskTypeName != null) {
            stmt.bindString(49, taskTypeName);
        }
 
        String nullId = entity.getNullId();
        if (nullId != null) {
            stmt.bindString(50, nullId);
        }
 
        // Float is widened to double at index 51, matching the DatabaseStatement overload.
        Float spaceWorkHour = entity.getSpaceWorkHour();
        if (spaceWorkHour != null) {
            stmt.bindDouble(51, spaceWorkHour);
        }
 
        String auditStatusName = entity.getAuditStatusName();
        if (auditStatusName != null) {
            stmt.bindString(52, auditStatusName);
        }
 
        Integer auditStatus = entity.getAuditStatus();
        if (auditStatus != null) {
            stmt.bindLong(53, auditStatus);
        }
 
        Integer isPost = entity.getIsPost();
        if (isPost != null) {
            stmt.bindLong(54, isPost);
        }
 
        Integer specialCategoryId = entity.getSpecialCategoryId();
        if (specialCategoryId != null) {
            stmt.bindLong(55, specialCategoryId);
        }
 
        String specialCategoryName = entity.getSpecialCategoryName();
        if (specialCategoryName != null) {
            stmt.bindString(56, specialCategoryName);
        }
 
        Integer delayButtonFlag = entity.getDelayButtonFlag();
        if (delayButtonFlag != null) {
            stmt.bindLong(57, delayButtonFlag);
        }
 
        Integer withdrawDelayButtonFlag = entity.getWithdrawDelayButtonFlag();
        if (withdrawDelayButtonFlag != null) {
            stmt.bindLong(58, withdrawDelayButtonFlag);
        }
 
        // The final bind at 59 closes the list. The insert statement prepared for this table must
        // expose the 59 columns in this same order.
        Integer standardVersion = entity.getStandardVersion();
        if (standardVersion != null) {
            stmt.bindLong(59, standardVersion);
        }
    }

    /**
     * Runs the base attach logic first, then hands the entity this DAO's session through
     * __setDaoSession. When the one-argument constructor was used, the value handed over is null.
     */
    @Override
    protected final void attachEntity(Task entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads only the primary key, from column offset+0. The isNull check is what turns SQL NULL
     * into a Java null, since getLong alone cannot return null. The base DAO can use this key to
     * look for an already loaded entity before reading the rest of the row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Task from the 59 columns starting at offset. offset is 0 for a plain query on
     * TASK and larger when these columns follow others in a wider row. With offset 10, for
     * example, taskStatus (ordinal 33) is read from cursor column 43.
     */
    @Override
    public Task readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order and must line up with the Task constructor's parameters.
        // Nullable columns go through isNull so SQL NULL becomes a Java null. id and taskId, at
        // offset+3 and offset+4, are read as plain longs because their columns are NOT NULL.
        Task entity = new Task(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // businessType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // delFlag
            cursor.getLong(offset + 3), // id
            cursor.getLong(offset + 4), // taskId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // planId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // projectId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // projectName
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // serverId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // serverName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // serviceCategoryId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // serviceCategoryName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // taskAssignId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // taskAssignName
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // taskAuditId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // taskAuditName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // taskAuditTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // info
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // taskDate
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // buttonFlag
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // taskExecuteRangeId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // taskExecuteRangeName
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // taskExecuteType
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // taskExecutorId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // taskExecutorName
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // taskFinishNum
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // taskLimitEndTime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // taskLimitStartTime
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // taskName
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // taskNo
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // taskOperationOrder
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // taskPushTime
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // taskSpaceNum
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // taskStatus
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // taskSubmitTime
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // taskSyncTime
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // taskType
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // taskWorkHour
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // taskWorkContent
            cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39), // actualWorkHour
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // tenantId
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // frequency
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // taskFrequencyTypeName
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // taskFrequencyType
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // businessTypeName
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // taskExecuteTypeName
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // taskOperationOrderName
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // taskStatusName
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // taskTypeName
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // nullId
            cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50), // spaceWorkHour
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // auditStatusName
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52), // auditStatus
            cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53), // isPost
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // specialCategoryId
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // specialCategoryName
            cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56), // delayButtonFlag
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57), // withdrawDelayButtonFlag
            cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58) // standardVersion
        );
        // The entity is returned without being attached; attaching it is left to the caller.
        return entity;
    }
     
    /**
     * Overwrites an existing Task in place instead of creating one, so an object already held
     * elsewhere can be refreshed from the row. Every field is set, including to null, so no value
     * from the old state survives.
     */
    @Override
    public void readEntity(Cursor cursor, Task entity, int offset) {
        // keyId is reloaded too, so refreshing an entity from a row with a different _id also
        // changes the entity's key.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBusinessType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDelFlag(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // No isNull check for id and taskId, matching the constructor-based readEntity above.
        entity.setId(cursor.getLong(offset + 3));
        entity.setTaskId(cursor.getLong(offset + 4));
        entity.setPlanId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setProjectId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setProjectName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setServerId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setServerName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServiceCategoryId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setServiceCategoryName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTaskAssignId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTaskAssignName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTaskAuditId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setTaskAuditName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTaskAuditTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setInfo(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTaskDate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setButtonFlag(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setTaskExecuteRangeId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTaskExecuteRangeName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTaskExecuteType(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setTaskExecutorId(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setTaskExecutorName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTaskFinishNum(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setTaskLimitEndTime(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setTaskLimitStartTime(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTaskName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTaskNo(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTaskOperationOrder(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setTaskPushTime(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTaskSpaceNum(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setTaskStatus(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setTaskSubmitTime(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setTaskSyncTime(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTaskType(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setTaskWorkHour(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setTaskWorkContent(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setActualWorkHour(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setTenantId(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setFrequency(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setTaskFrequencyTypeName(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setTaskFrequencyType(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setBusinessTypeName(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setTaskExecuteTypeName(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setTaskOperationOrderName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setTaskStatusName(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setTaskTypeName(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setNullId(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        // getFloat narrows the stored REAL back to float, undoing the widening done in bindValues.
        entity.setSpaceWorkHour(cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50));
        entity.setAuditStatusName(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setAuditStatus(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52));
        entity.setIsPost(cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53));
        entity.setSpecialCategoryId(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setSpecialCategoryName(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setDelayButtonFlag(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56));
        entity.setWithdrawDelayButtonFlag(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57));
        // The cursor must supply all 59 columns from offset onward in createTable order; this is
        // the last of them, at offset+58.
        entity.setStandardVersion(cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58));
     }
    
    /**
     * Called by the base DAO after an insert with the row id SQLite returned. Since _id is an
     * INTEGER PRIMARY KEY it is the rowid, so the value is both written into the entity and
     * returned as the key. For example, inserting an entity with keyId null into a newly created
     * table gives rowId 1, and keyId becomes 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(Task entity, long rowId) {
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's keyId, or null both for a null entity and for one not yet inserted.
     * Callers cannot tell those two cases apart from the result alone.
     */
    @Override
    public Long getKey(Task entity) {
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /**
     * True once keyId is set, whether by the caller or by updateKeyAfterInsert. An entity built
     * with an explicit keyId counts as having a key even if no row with that _id exists.
     */
    @Override
    public boolean hasKey(Task entity) {
        return entity.getKeyId() != null;
    }

    /**
     * Returns true for every Task; nothing in this DAO or in the entity changes the answer.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
