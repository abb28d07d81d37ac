/*
 * Maps WorkOrder objects to rows of the WORK_ORDER SQLite table for the greenDAO runtime, which
 * calls these overrides when it saves, loads or refreshes an entity. The column layout appears in
 * four places that must stay in step: the Properties ordinals, the CREATE TABLE column order, the
 * 1-based bind indexes in both bindValues overloads, and the cursor offsets in both readEntity
 * methods. A field at ordinal n is bound at index n + 1 and read at column offset + n. Adding,
 * removing or reordering a column therefore means editing all four places. The row key is the
 * nullable Long keyId, stored in the autoincrement _id column and written back onto the entity by
 * updateKeyAfterInsert after an insert.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.work_order.WorkOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Long is the key type because keyId, a nullable Long, is the primary key. The String id field is
 * an ordinary TEXT column and plays no part in key lookups or in getKey and hasKey here.
 */
public class WorkOrderDao extends AbstractDao<WorkOrder, Long> {

    /**
     * Table name as it also appears, quoted, inside the create and drop statements below, so a
     * rename has to touch those strings as well.
     */
    public static final String TABLENAME = "WORK_ORDER";

    /**
     * Column descriptors for building queries through the greenDAO query API, for example a
     * where-condition on Status. Each Property takes its ordinal, Java type, entity field name, a
     * primary-key flag and the column name. The ordinal equals the column's position in
     * createTable and its offset in readEntity.
     */
    public static class Properties {
        /**
         * The only property whose primary-key flag is true. Its column is named _id rather than
         * KEY_ID, which lines up with the _id column that createTable declares.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Id is a plain TEXT column distinct from KeyId, so a query filtering on it is an ordinary
         * column match and does not use the primary key.
         */
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * Integer-typed properties (Level, Source, SourceType, Way, Status) map to INTEGER
         * columns. They are bound with bindLong and read back with getInt.
         */
        public final static Property Level = new Property(4, Integer.class, "level", false, "LEVEL");
        public final static Property Source = new Property(5, Integer.class, "source", false, "SOURCE");
        /**
         * The ordinals in these declarations run from 0 to 48 without gaps or repeats, one for
         * each of the 49 columns created below.
         */
        public final static Property Address= new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property BuildId= new Property(7, String.class, "buildId", false, "BUILD_ID");
        public final static Property BuildRegionId= new Property(8, String.class, "buildRegionId", false, "BUILD_REGION_ID");
        public final static Property BuildFloorId= new Property(9, String.class, "buildFloorId", false, "BUILD_FLOOR_ID");
        public final static Property BuildSpaceId= new Property(10, String.class, "buildSpaceId", false, "BUILD_SPACE_ID");
        public final static Property SourceType= new Property(11, Integer.class, "sourceType", false, "SOURCE_TYPE");

        public final static Property ClientId= new Property(12, String.class, "clientId", false, "CLIENT_ID");
        public final static Property ClientPhone= new Property(13, String.class, "clientPhone", false, "CLIENT_PHONE");
        public final static Property ClientName= new Property(14, String.class, "clientName", false, "CLIENT_NAME");
        public final static Property Way= new Property(15, Integer.class, "way", false, "WAY");
        public final static Property HandlerId= new Property(16, String.class, "handlerId", false, "HANDLER_ID");
        public final static Property HandlerName= new Property(17, String.class, "handlerName", false, "HANDLER_NAME");
        public final static Property HandlerDeptId= new Property(18, String.class, "handlerDeptId", false, "HANDLER_DEPT_ID");
        public final static Property HandlerDeptName= new Property(19, String.class, "handlerDeptName", false, "HANDLER_DEPT_NAME");
        public final static Property ProjectId= new Property(20, String.class, "projectId", false, "PROJECT_ID");
        public final static Property AddressType= new Property(21, String.class, "addressType", false, "ADDRESS_TYPE");
        public final static Property Status= new Property(22, Integer.class, "status", false, "STATUS");

        public final static Property SubmitterId= new Property(23, String.class, "submitterId", false, "SUBMITTER_ID");
        public final static Property SubmitterName= new Property(24, String.class, "submitterName", false, "SUBMITTER_NAME");
        public final static Property SubmitDeptId= new Property(25, String.class, "submitDeptId", false, "SUBMIT_DEPT_ID");
        /**
         * Time fields such as SubmitTime, FinishTime and CreateTime are String properties over
         * TEXT columns. Ordering or range conditions on them therefore compare text character by
         * character, not points in time.
         */
        public final static Property SubmitTime= new Property(26, String.class, "submitTime", false, "SUBMIT_TIME");
        public final static Property OrderTypeId= new Property(27, String.class, "orderTypeId", false, "ORDER_TYPE_ID");
        public final static Property RepairTypeId= new Property(28, String.class, "repairTypeId", false, "REPAIR_TYPE_ID");
        public final static Property RepairTypeName= new Property(29, String.class, "repairTypeName", false, "REPAIR_TYPE_NAME");
        public final static Property RepairTypeSubId= new Property(30, String.class, "repairTypeSubId", false, "REPAIR_TYPE_SUB_ID");
        public final static Property RepairTypeSubName= new Property(31, String.class, "repairTypeSubName", false, "REPAIR_TYPE_SUB_NAME");
        public final static Property ReturnVisitFlag= new Property(32, String.class, "returnVisitFlag", false, "RETURN_VISIT_FLAG");
        public final static Property PayFlag= new Property(33, String.class, "payFlag", false, "PAY_FLAG");
        public final static Property LatestVisitTime= new Property(34, String.class, "latestVisitTime", false, "LATEST_VISIT_TIME");
        public final static Property FinishTime= new Property(35, String.class, "finishTime", false, "FINISH_TIME");

        public final static Property AppointTime= new Property(36, String.class, "appointTime", false, "APPOINT_TIME");
        public final static Property CreateTime= new Property(37, String.class, "createTime", false, "CREATE_TIME");
        public final static Property RelWorkOrderId= new Property(38, String.class, "relWorkOrderId", false, "REL_WORK_ORDER_ID");
        public final static Property TenantId= new Property(39, String.class, "tenantId", false, "TENANT_ID");
        public final static Property Info= new Property(40, String.class, "info", false, "INFO");
        public final static Property BuildName= new Property(41, String.class, "buildName", false, "BUILD_NAME");
        public final static Property ThumbImgUrl= new Property(42, String.class, "thumbImgUrl", false, "THUMB_IMG_URL");
        public final static Property ImgUrl= new Property(43, String.class, "imgUrl", false, "IMG_URL");
        public final static Property AudioUrl= new Property(44, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property VideoUrl= new Property(45, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property BuildFloorName= new Property(46, String.class, "buildFloorName", false, "BUILD_FLOOR_NAME");
        public final static Property BuildRegionName= new Property(47, String.class, "buildRegionName", false, "BUILD_REGION_NAME");
        public final static Property BuildSpaceName= new Property(48, String.class, "buildSpaceName", false, "BUILD_SPACE_NAME");
    }


    /**
     * Takes only the table configuration, so no DaoSession is handed to the superclass.
     */
    public WorkOrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning session to the superclass together with the table configuration.
     */
    public WorkOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "WORK_ORDER" (...).
        // Running it against a database that already has the table then does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because both readEntity methods
        // read columns by position. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted
        // with _id unbound gets a new rowid that SQLite does not reuse from deleted rows. Every
        // other column is nullable and has no default.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_ORDER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"ID\" TEXT," + // 2: id
                "\"TITLE\" TEXT," + // 3: title
                "\"LEVEL\" INTEGER," + // 4: level
                "\"SOURCE\" INTEGER," + // 5: source
                "\"ADDRESS\" TEXT," + // 6: address
                "\"BUILD_ID\" TEXT," + // 7: buildId
                "\"BUILD_REGION_ID\" TEXT," + // 8: buildRegionId
                "\"BUILD_FLOOR_ID\" TEXT," + // 9: buildFloorId
                "\"BUILD_SPACE_ID\" TEXT," + // 10: buildSpaceId
                "\"SOURCE_TYPE\" INTEGER," + // 11: sourceType
                "\"CLIENT_ID\" TEXT," + // 12: clientId
                "\"CLIENT_PHONE\" TEXT," + // 13: clientPhone
                "\"CLIENT_NAME\" TEXT," + // 14: clientName
                "\"WAY\" INTEGER," + // 15: way
                "\"HANDLER_ID\" TEXT," + // 16: handlerId
                "\"HANDLER_NAME\" TEXT," + // 17: handlerName
                "\"HANDLER_DEPT_ID\" TEXT," + // 18: handlerDeptId
                "\"HANDLER_DEPT_NAME\" TEXT," + // 19: handlerDeptName
                "\"PROJECT_ID\" TEXT," + // 20: projectId
                "\"ADDRESS_TYPE\" TEXT," + // 21: addressType
                "\"STATUS\" INTEGER," + // 22: status
                "\"SUBMITTER_ID\" TEXT," + // 23: submitterId
                "\"SUBMITTER_NAME\" TEXT," + // 24: submitterName
                "\"SUBMIT_DEPT_ID\" TEXT," + // 25: submitDeptId
                "\"SUBMIT_TIME\" TEXT," + // 26: submitTime
                "\"ORDER_TYPE_ID\" TEXT," + // 27: orderTypeId
                "\"REPAIR_TYPE_ID\" TEXT," + // 28: repairTypeId
                "\"REPAIR_TYPE_NAME\" TEXT," + // 29: repairTypeName
                "\"REPAIR_TYPE_SUB_ID\" TEXT," + // 30: repairTypeSubId
                "\"REPAIR_TYPE_SUB_NAME\" TEXT," + // 31: repairTypeSubName
                "\"RETURN_VISIT_FLAG\" TEXT," + // 32: returnVisitFlag
                "\"PAY_FLAG\" TEXT," + // 33: payFlag
                "\"LATEST_VISIT_TIME\" TEXT," + // 34: latestVisitTime
                "\"FINISH_TIME\" TEXT," + // 35: finishTime
                "\"APPOINT_TIME\" TEXT," + // 36: appointTime
                "\"CREATE_TIME\" TEXT," + // 37: createTime
                "\"REL_WORK_ORDER_ID\" TEXT," + // 38: relWorkOrderId
                "\"TENANT_ID\" TEXT," + // 39: tenantId
                "\"INFO\" TEXT," + // 40: info
                "\"BUILD_NAME\" TEXT," + // 41: buildName
                "\"THUMB_IMG_URL\" TEXT," + // 42: thumbImgUrl
                "\"IMG_URL\" TEXT," + // 43: imgUrl
                "\"AUDIO_URL\" TEXT," + // 44: audioUrl
                "\"VIDEO_URL\" TEXT," + // 45: videoUrl
                "\"BUILD_FLOOR_NAME\" TEXT," + // 46: buildFloorName
                "\"BUILD_REGION_NAME\" TEXT," + // 47: buildRegionName
                "\"BUILD_SPACE_NAME\" TEXT);"); // 48: buildSpaceName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "WORK_ORDER", which fails when the table
        // is missing. With true it becomes a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_ORDER\"";
        // execSQL runs the statement at once. Dropping the table deletes every stored work order,
        // and createTable must run again before this DAO can read or write.
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity through greenDAO's Database
     * abstraction. Placeholder i receives the field with ordinal i - 1. For example, status
     * (ordinal 22) goes to placeholder 23 and buildSpaceName (ordinal 48) to placeholder 49.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkOrder entity) {
        // The statement object is reused between rows, so earlier values are cleared first. A
        // field that is null on this entity then stays NULL instead of inheriting the previous
        // row's value, since nulls are expressed only by leaving a placeholder unbound.
        stmt.clearBindings();
 
        // When keyId is null, placeholder 1 stays NULL and SQLite assigns the _id on insert. When
        // it is set, the row is written with that exact _id.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        // Strings are bound with bindString. An empty string is stored as an empty TEXT value,
        // which differs from the NULL left for a null field and reads back as an empty string, not
        // null.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        // The Integer is unboxed and widened to long for bindLong. SQLite stores it as INTEGER
        // either way, and getInt reads it back unchanged.
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(5, level);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(6, source);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(8, buildId);
        }
 
        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(9, buildRegionId);
        }
 
        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(10, buildFloorId);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(11, buildSpaceId);
        }
 
        // sourceType has ordinal 11, so it goes to placeholder 12 and is read back at offset + 11.
        Integer sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindLong(12, sourceType);
        }
 
        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(13, clientId);
        }
 
        String clientPhone = entity.getClientPhone();
        if (clientPhone != null) {
            stmt.bindString(14, clientPhone);
        }
 
        String clientName = entity.getClientName();
        if (clientName != null) {
            stmt.bindString(15, clientName);
        }
 
        Integer way = entity.getWay();
        if (way != null) {
            stmt.bindLong(16, way);
        }
 
        String handlerId = entity.getHandlerId();
        if (handlerId != null) {
            stmt.bindString(17, handlerId);
        }
 
        String handlerName = entity.getHandlerName();
        if (handlerName != null) {
            stmt.bindString(18, handlerName);
        }
 
        String handlerDeptId = entity.getHandlerDeptId();
        if (handlerDeptId != null) {
            stmt.bindString(19, handlerDeptId);
        }
 
        String handlerDeptName = entity.getHandlerDeptName();
        if (handlerDeptName != null) {
            stmt.bindString(20, handlerDeptName);
        }
 
        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(21, projectId);
        }
 
        String addressType = entity.getAddressType();
        if (addressType != null) {
            stmt.bindString(22, addressType);
        }
 
        // status has ordinal 22, so it goes to placeholder 23 and is read back at offset + 22,
        // matching Properties.Status.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(23, status);
        }
 
        String submitterId = entity.getSubmitterId();
        if (submitterId != null) {
            stmt.bindString(24, submitterId);
        }
 
        String submitterName = entity.getSubmitterName();
        if (submitterName != null) {
            stmt.bindString(25, submitterName);
        }
 
        String submitDeptId = entity.getSubmitDeptId();
        if (submitDeptId != null) {
            stmt.bindString(26, submitDeptId);
        }
 
        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(27, submitTime);
        }
 
        String orderTypeId = entity.getOrderTypeId();
        if (orderTypeId != null) {
            stmt.bindString(28, orderTypeId);
        }
 
        String repairTypeId = entity.getRepairTypeId();
        if (repairTypeId != null) {
            stmt.bindString(29, repairTypeId);
        }
 
        String repairTypeName = entity.getRepairTypeName();
        if (repairTypeName != null) {
            stmt.bindString(30, repairTypeName);
        }
 
        String repairTypeSubId = entity.getRepairTypeSubId();
        if (repairTypeSubId != null) {
            stmt.bindString(31, repairTypeSubId);
        }
 
        String repairTypeSubName = entity.getRepairTypeSubName();
        if (repairTypeSubName != null) {
            stmt.bindString(32, repairTypeSubName);
        }
 
        String returnVisitFlag = entity.getReturnVisitFlag();
        if (returnVisitFlag != null) {
            stmt.bindString(33, returnVisitFlag);
        }
 
        String payFlag = entity.getPayFlag();
        if (payFlag != null) {
            stmt.bindString(34, payFlag);
        }
 
        String latestVisitTime = entity.getLatestVisitTime();
        if (latestVisitTime != null) {
            stmt.bindString(35, latestVisitTime);
        }
 
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(36, finishTime);
        }
 
        String appointTime = entity.getAppointTime();
        if (appointTime != null) {
            stmt.bindString(37, appointTime);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(38, createTime);
        }
 
        String relWorkOrderId = entity.getRelWorkOrderId();
        if (relWorkOrderId != null) {
            stmt.bindString(39, relWorkOrderId);
        }
 
        String tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindString(40, tenantId);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(41, info);
        }
 
        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(42, buildName);
        }
 
        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(43, thumbImgUrl);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(44, imgUrl);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(45, audioUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(46, videoUrl);
        }
 
        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(47, buildFloorName);
        }
 
        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(48, buildRegionName);
        }
 
        // Placeholder 49 is the last one, matching the 49 table columns. A new column would take
        // placeholder 50 here and in the SQLiteStatement overload alike.
        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(49, buildSpaceName);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement directly.
     * The two overloads must bind identical indexes, or rows written through one path would put
     * values in different columns than rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkOrder entity) {
        // Cleared for the same reason as in the other overload: a null field must leave its
        // placeholder NULL, not keep the last row's value.
        stmt.clearBindings();
 
        // A null keyId leaves _id to SQLite. updateKeyAfterInsert later copies the resulting rowid
        // onto the entity.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(5, level);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(6, source);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(8, buildId);
        }
 
        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(9, buildRegionId);
        }
 
        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(10, buildFloorId);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(11, buildSpaceId);
        }
 
        Integer sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindLong(12, sourceType);
        }
 
        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(13, clientId);
        }
 
        String clientPhone = entity.getClientPhone();
        if (clientPhone != null) {
            stmt.bindString(14, clientPhone);
        }
 
        String clientName = entity.getClientName();
        if (clientName != null) {
            stmt.bindString(15, clientName);
        }
 
        Integer way = entity.getWay();
        if (way != null) {
            stmt.bindLong(16, way);
        }
 
        String handlerId = entity.getHandlerId();
        if (handlerId != null) {
            stmt.bindString(17, handlerId);
        }
 
        String handlerName = entity.getHandlerName();
        if (handlerName != null) {
            stmt.bindString(18, handlerName);
        }
 
        String handlerDeptId = entity.getHandlerDeptId();
        if (handlerDeptId != null) {
            stmt.bindString(19, handlerDeptId);
        }
 
        String handlerDeptName = entity.getHandlerDeptName();
        if (handlerDeptName != null) {
            stmt.bindString(20, handlerDeptName);
        }
 
        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(21, projectId);
        }
 
        String addressType = entity.getAddressType();
        if (addressType != null) {
            stmt.bindString(22, addressType);
        }
 
        // Status is unboxed here, so it must be checked for null first, as done above; bindLong
        // takes a primitive long.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(23, status);
        }
 
        String submitterId = entity.getSubmitterId();
        if (submitterId != null) {
            stmt.bindString(24, submitterId);
        }
 
        String submitterName = entity.getSubmitterName();
        if (submitterName != null) {
            stmt.bindString(25, submitterName);
        }
 
        String submitDeptId = entity.getSubmitDeptId();
        if (submitDeptId != null) {
            stmt.bindString(26, submitDeptId);
        }
 
        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(27, submitTime);
        }
 
        String orderTypeId = entity.getOrderTypeId();
        if (orderTypeId != null) {
            stmt.bindString(28, orderTypeId);
        }
 
        String repairTypeId = entity.getRepairTypeId();
        if (repairTypeId != null) {
            stmt.bindString(29, repairTypeId);
        }
 
        String repairTypeName = entity.getRepairTypeName();
        if (repairTypeName != null) {
            stmt.bindString(30, repairTypeName);
        }
 
        String repairTypeSubId = entity.getRepairTypeSubId();
        if (repairTypeSubId != null) {
            stmt.bindString(31, repairTypeSubId);
        }
 
        String repairTypeSubName = entity.getRepairTypeSubName();
        if (repairTypeSubName != null) {
            stmt.bindString(32, repairTypeSubName);
        }
 
        String returnVisitFlag = entity.getReturnVisitFlag();
        if (returnVisitFlag != null) {
            stmt.bindString(33, returnVisitFlag);
        }
 
        String payFlag = entity.getPayFlag();
        if (payFlag != null) {
            stmt.bindString(34, payFlag);
        }
 
        String latestVisitTime = entity.getLatestVisitTime();
        if (latestVisitTime != null) {
            stmt.bindString(35, latestVisitTime);
        }
 
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(36, finishTime);
        }
 
        String appointTime = entity.getAppointTime();
        if (appointTime != null) {
            stmt.bindString(37, appointTime);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(38, createTime);
        }
 
        String relWorkOrderId = entity.getRelWorkOrderId();
        if (relWorkOrderId != null) {
            stmt.bindString(39, relWorkOrderId);
        }
 
        // tenantId has ordinal 39, so it goes to placeholder 40; every String field follows the
        // same ordinal-plus-one rule.
        String tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindString(40, tenantId);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(41, info);
        }
 
        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(42, buildName);
        }
 
        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(43, thumbImgUrl);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(44, imgUrl);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(45, audioUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(46, videoUrl);
        }
 
        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(47, buildFloorName);
        }
 
        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(48, buildRegionName);
        }
 
        // The final binding again uses placeholder 49, identical to the DatabaseStatement
        // overload.
        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(49, buildSpaceName);
        }
    }

    /**
     * Reads only the key column at offset + 0 and returns null when the cursor holds SQL NULL
     * there, so finding the key of a row does not require building a full entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong cannot return null. Without the check, a
        // NULL column would come back as a number and look like a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkOrder readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 49 column values to the WorkOrder constructor in
        // ordinal order, from keyId to buildSpaceName, each read at offset plus its ordinal.
        // offset is the index of this entity's first column in the cursor. With offset 0,
        // buildSpaceName is column 48; with offset 10, keyId is column 10 and buildSpaceName is
        // column 58.
        WorkOrder entity = new WorkOrder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // level
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // source
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // buildId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // buildRegionId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // buildFloorId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // buildSpaceId
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sourceType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // clientId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // clientPhone
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // clientName
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // way
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // handlerId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // handlerName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // handlerDeptId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // handlerDeptName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // projectId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // addressType
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // status
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // submitterId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // submitterName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // submitDeptId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // submitTime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // orderTypeId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // repairTypeId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // repairTypeName
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // repairTypeSubId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // repairTypeSubName
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // returnVisitFlag
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // payFlag
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // latestVisitTime
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // finishTime
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // appointTime
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // createTime
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // relWorkOrderId
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // tenantId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // info
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // buildName
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // thumbImgUrl
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // imgUrl
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // audioUrl
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // videoUrl
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // buildFloorName
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // buildRegionName
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48) // buildSpaceName
        );
        // Every NULL column has become null rather than 0 or an empty string. Callers must
        // therefore null-check numeric fields such as level and status as well as the String
        // fields.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkOrder entity, int offset) {
        // Refreshes an existing entity in place from the current cursor row, using the same
        // offsets as the constructor-based readEntity. Every field is overwritten, set to null
        // where the column is NULL, so none of the object's earlier state survives.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBuildId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBuildRegionId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBuildFloorId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBuildSpaceId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Integer columns are read with getInt, matching the Integer fields that bindValues wrote
        // with bindLong.
        entity.setSourceType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setClientId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setClientPhone(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setClientName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWay(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setHandlerId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHandlerName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setHandlerDeptId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setHandlerDeptName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setProjectId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAddressType(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // status is read at offset + 22, the same ordinal that Properties.Status carries and one
        // less than its bind index 23.
        entity.setStatus(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setSubmitterId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSubmitterName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSubmitDeptId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setSubmitTime(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setOrderTypeId(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setRepairTypeId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRepairTypeName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRepairTypeSubId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setRepairTypeSubName(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setReturnVisitFlag(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPayFlag(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLatestVisitTime(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setFinishTime(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setAppointTime(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setCreateTime(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // relWorkOrderId is a TEXT column like the entity's own id. It holds a string reference
        // and is not tied to the _id key by any constraint in createTable.
        entity.setRelWorkOrderId(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setTenantId(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setInfo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setBuildName(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setThumbImgUrl(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setImgUrl(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setAudioUrl(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setVideoUrl(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setBuildFloorName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setBuildRegionName(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        // Last column, at offset + 48. It must agree with bind index 49 and Property ordinal 48; a
        // new column would be read at offset + 49.
        entity.setBuildSpaceName(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WorkOrder entity, long rowId) {
        // Called after an insert with the rowid SQLite returned. Storing it in keyId gives the
        // in-memory object the _id of its new row, so getKey now returns that value. For example,
        // inserting into an empty table with keyId null yields rowId 1, and keyId becomes 1.
        entity.setKeyId(rowId);
        // The returned Long is the entity's key as seen by the caller, equal to the keyId just
        // set.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkOrder entity) {
        // Tolerates null: a null entity yields a null key rather than an exception.
        if(entity != null) {
            // Still null for an entity built without a keyId that has not yet been inserted.
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already carries a primary key value. Unlike getKey, it
     * dereferences entity directly, so the argument must be non-null.
     */
    @Override
    public boolean hasKey(WorkOrder entity) {
        // A keyId of 0 or a negative number still counts as present; only null means no key.
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the superclass that WorkOrder objects can be changed after construction. The
        // setter-based readEntity and updateKeyAfterInsert both rely on this.
        return true;
    }
    
}
