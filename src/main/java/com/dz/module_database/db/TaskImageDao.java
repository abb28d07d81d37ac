/*
 * Stores TaskImage objects in the TASK_IMAGE SQLite table through greenDAO's AbstractDao. The two
 * bindValues overloads turn an entity into statement parameters for writes, the readEntity
 * overloads rebuild it from a cursor row, and the key methods tie each object to its
 * auto-incremented _id. All 23 columns follow one fixed order, shared by the Properties ordinals,
 * the CREATE TABLE text, the bind indices (ordinal + 1) and the cursor offsets (offset + ordinal).
 * Fields of primitive type map to NOT NULL columns and are always written, while object fields are
 * written only when non-null. Two queries, each built lazily and copied per thread, list the
 * images that match a task id, a space id and a device id.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.TaskImage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "TASK_IMAGE".
*/
public class TaskImageDao extends AbstractDao<TaskImage, Long> {

    /**
     * Holds the same name as the literal in createTable and dropTable, but those SQL strings do
     * not read this constant, so a rename must be made in both places.
     */
    public static final String TABLENAME = "TASK_IMAGE";

    /**
     * Properties of entity TaskImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set stores keyId in _id; every later ordinal n is
         * read at cursor offset + n and bound at parameter n + 1.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property BuildFloorId = new Property(1, String.class, "buildFloorId", false, "BUILD_FLOOR_ID");
        public final static Property BuildFloorName = new Property(2, String.class, "buildFloorName", false, "BUILD_FLOOR_NAME");
        public final static Property BuildId = new Property(3, String.class, "buildId", false, "BUILD_ID");
        public final static Property BuildName = new Property(4, String.class, "buildName", false, "BUILD_NAME");
        public final static Property BuildRegionId = new Property(5, String.class, "buildRegionId", false, "BUILD_REGION_ID");
        public final static Property BuildRegionName = new Property(6, String.class, "buildRegionName", false, "BUILD_REGION_NAME");
        /**
         * The column name here is spelled buildSpaceId, unlike the upper-case names around it; it
         * has to match the spelling in createTable.
         */
        public final static Property BuildSpaceId = new Property(7, String.class, "buildSpaceId", false, "buildSpaceId");
        public final static Property BuildSpaceName = new Property(8, String.class, "buildSpaceName", false, "BUILD_SPACE_NAME");
        /**
         * A property typed int.class stands for a non-null field; its column is declared NOT NULL,
         * and it is bound and read without a null check.
         */
        public final static Property BusinessType = new Property(9, int.class, "businessType", false, "BUSINESS_TYPE");
        public final static Property CreateTime = new Property(10, String.class, "createTime", false, "CREATE_TIME");
        public final static Property CreatorId = new Property(11, int.class, "creatorId", false, "CREATOR_ID");
        public final static Property CreatorName = new Property(12, String.class, "creatorName", false, "CREATOR_NAME");
        /**
         * deviceId is a primitive long stored in a column named deviceId; it is NOT NULL like the
         * other primitive fields.
         */
        public final static Property DeviceId = new Property(13, long.class, "deviceId", false, "deviceId");
        /**
         * id is a nullable Long column named id; it is separate from the _id primary key.
         */
        public final static Property Id = new Property(14, Long.class, "id", false, "id");
        public final static Property ImgUrl = new Property(15, String.class, "imgUrl", false, "IMG_URL");
        public final static Property OriginUrl = new Property(16, String.class, "originUrl", false, "ORIGIN_URL");
        public final static Property PlanId = new Property(17, int.class, "planId", false, "PLAN_ID");
        public final static Property ProjectId = new Property(18, int.class, "projectId", false, "PROJECT_ID");
        public final static Property ProjectName = new Property(19, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property TaskId = new Property(20, long.class, "taskId", false, "TASK_ID");
        public final static Property TenantId = new Property(21, int.class, "tenantId", false, "TENANT_ID");
        public final static Property ThumbImgUrl = new Property(22, String.class, "thumbImgUrl", false, "THUMB_IMG_URL");
    }

    /**
     * Each cached query is built on the first call of its _query method and reused; creation is
     * guarded by this DAO's monitor.
     */
    private Query<TaskImage> device_ImgListQuery;
    /**
     * Kept separate from device_ImgListQuery even though both filter on the same three columns.
     */
    private Query<TaskImage> space_ImgListQuery;

    public TaskImageDao(DaoConfig config) {
        super(config);
    }
    
    public TaskImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on a database that already has the
        // table, where a plain CREATE TABLE would fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are exactly the primitive properties: ordinals 9, 11, 13, 17, 18,
        // 20 and 21; every other column except _id accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"BUILD_FLOOR_ID\" TEXT," + // 1: buildFloorId
                "\"BUILD_FLOOR_NAME\" TEXT," + // 2: buildFloorName
                "\"BUILD_ID\" TEXT," + // 3: buildId
                "\"BUILD_NAME\" TEXT," + // 4: buildName
                "\"BUILD_REGION_ID\" TEXT," + // 5: buildRegionId
                "\"BUILD_REGION_NAME\" TEXT," + // 6: buildRegionName
                "\"buildSpaceId\" TEXT," + // 7: buildSpaceId
                "\"BUILD_SPACE_NAME\" TEXT," + // 8: buildSpaceName
                "\"BUSINESS_TYPE\" INTEGER NOT NULL ," + // 9: businessType
                "\"CREATE_TIME\" TEXT," + // 10: createTime
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 11: creatorId
                "\"CREATOR_NAME\" TEXT," + // 12: creatorName
                "\"deviceId\" INTEGER NOT NULL ," + // 13: deviceId
                "\"id\" INTEGER," + // 14: id
                "\"IMG_URL\" TEXT," + // 15: imgUrl
                "\"ORIGIN_URL\" TEXT," + // 16: originUrl
                "\"PLAN_ID\" INTEGER NOT NULL ," + // 17: planId
                "\"PROJECT_ID\" INTEGER NOT NULL ," + // 18: projectId
                "\"PROJECT_NAME\" TEXT," + // 19: projectName
                "\"TASK_ID\" INTEGER NOT NULL ," + // 20: taskId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 21: tenantId
                "\"THUMB_IMG_URL\" TEXT);"); // 22: thumbImgUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does nothing, where a plain DROP
        // TABLE would fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskImage entity) {
        // Bindings are cleared because the statement can be reused; every skipped null field then
        // stays NULL instead of carrying the previous entity's value.
        stmt.clearBindings();
 
        // When keyId is null, _id is left unbound so SQLite assigns the key on insert.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        // Each String field is bound only when non-null, at its ordinal plus one; for example,
        // buildFloorId at ordinal 1 goes to parameter 2.
        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(2, buildFloorId);
        }
 
        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(3, buildFloorName);
        }
 
        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(4, buildId);
        }
 
        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(5, buildName);
        }
 
        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(6, buildRegionId);
        }
 
        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(7, buildRegionName);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(8, buildSpaceId);
        }
 
        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(9, buildSpaceName);
        }
        // Primitive getters are bound unconditionally, which satisfies the NOT NULL column;
        // BusinessType at ordinal 9 becomes parameter 10.
        stmt.bindLong(10, entity.getBusinessType());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }
        stmt.bindLong(12, entity.getCreatorId());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(13, creatorName);
        }
        // deviceId is a long and is bound as is, at parameter 14 for ordinal 13.
        stmt.bindLong(14, entity.getDeviceId());
 
        // The optional id is bound at parameter 15 only when set; when it is null, the column
        // stays NULL.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(16, imgUrl);
        }
 
        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(17, originUrl);
        }
        stmt.bindLong(18, entity.getPlanId());
        stmt.bindLong(19, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(20, projectName);
        }
        // taskId (ordinal 20) and tenantId (ordinal 21) go to parameters 21 and 22, whatever their
        // values.
        stmt.bindLong(21, entity.getTaskId());
        stmt.bindLong(22, entity.getTenantId());
 
        // thumbImgUrl has the last ordinal, 22, so it fills the last parameter, 23.
        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(23, thumbImgUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskImage entity) {
        // Binds the same values at the same indices as the DatabaseStatement overload, for the
        // platform SQLiteStatement; the two must be kept in sync.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(2, buildFloorId);
        }
 
        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(3, buildFloorName);
        }
 
        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(4, buildId);
        }
 
        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(5, buildName);
        }
 
        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(6, buildRegionId);
        }
 
        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(7, buildRegionName);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(8, buildSpaceId);
        }
 
        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(9, buildSpaceName);
        }
        stmt.bindLong(10, entity.getBusinessType());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }
        stmt.bindLong(12, entity.getCreatorId());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(13, creatorName);
        }
        stmt.bindLong(14, entity.getDeviceId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(16, imgUrl);
        }
 
        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(17, originUrl);
        }
        stmt.bindLong(18, entity.getPlanId());
        stmt.bindLong(19, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(20, projectName);
        }
        stmt.bindLong(21, entity.getTaskId());
        stmt.bindLong(22, entity.getTenantId());
 
        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(23, thumbImgUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it is read at offset + 0; a NULL
        // _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskImage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; with offset 0, deviceId comes
        // from column 13, and with offset 5 it would come from column 18. NULL object columns
        // become null, while primitive columns are read directly.
        TaskImage entity = new TaskImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildFloorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildFloorName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // buildId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // buildName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // buildRegionId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // buildRegionName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // buildSpaceId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // buildSpaceName
            cursor.getInt(offset + 9), // businessType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createTime
            cursor.getInt(offset + 11), // creatorId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // creatorName
            cursor.getLong(offset + 13), // deviceId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // imgUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // originUrl
            cursor.getInt(offset + 17), // planId
            cursor.getInt(offset + 18), // projectId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // projectName
            cursor.getLong(offset + 20), // taskId
            cursor.getInt(offset + 21), // tenantId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // thumbImgUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskImage entity, int offset) {
        // Refills an existing instance in place, with the same offsets and null handling as the
        // constructing overload.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBuildFloorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBuildFloorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBuildId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBuildName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBuildRegionId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBuildRegionName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBuildSpaceId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBuildSpaceName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // The NOT NULL primitive columns are read without an isNull check, matching the
        // constructing overload.
        entity.setBusinessType(cursor.getInt(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatorId(cursor.getInt(offset + 11));
        entity.setCreatorName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceId(cursor.getLong(offset + 13));
        entity.setId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setImgUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOriginUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPlanId(cursor.getInt(offset + 17));
        entity.setProjectId(cursor.getInt(offset + 18));
        entity.setProjectName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTaskId(cursor.getLong(offset + 20));
        entity.setTenantId(cursor.getInt(offset + 21));
        entity.setThumbImgUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TaskImage entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid; the rowid from the insert is
        // written back as the entity's key.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskImage entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TaskImage entity) {
        // entity must be non-null here; the result is false while keyId is null, as it is until
        // updateKeyAfterInsert sets it.
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that TaskImage instances can be changed after they
        // are loaded.
        return true;
    }
    
    /** Internal query listing the images of a device by task, space and device id. */
    public List<TaskImage> _queryDevice_ImgList(long taskId, String buildSpaceId, long deviceId) {
        // Only the creation of the cached query is synchronized; later calls only read the field.
        synchronized (this) {
            if (device_ImgListQuery == null) {
                QueryBuilder<TaskImage> queryBuilder = queryBuilder();
                // The three where calls are combined with AND, and their order fixes the parameter
                // indices: TASK_ID is 0, buildSpaceId is 1 and deviceId is 2. The null values are
                // placeholders that each call replaces.
                queryBuilder.where(Properties.TaskId.eq(null));
                queryBuilder.where(Properties.BuildSpaceId.eq(null));
                queryBuilder.where(Properties.DeviceId.eq(null));
                device_ImgListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so the three
        // setParameter calls below cannot mix with those of another thread.
        Query<TaskImage> query = device_ImgListQuery.forCurrentThread();
        // The arguments are set in the same order as the where conditions, and all three are
        // always set, so no placeholder from the build remains.
        query.setParameter(0, taskId);
        query.setParameter(1, buildSpaceId);
        query.setParameter(2, deviceId);
        return query.list();
    }

    /** Internal query listing the images of a space by task, space and device id. */
    public List<TaskImage> _querySpace_ImgList(long taskId, String buildSpaceId, long deviceId) {
        // Builds the same three AND conditions in the same order as _queryDevice_ImgList, cached
        // in its own field.
        synchronized (this) {
            if (space_ImgListQuery == null) {
                QueryBuilder<TaskImage> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TaskId.eq(null));
                queryBuilder.where(Properties.BuildSpaceId.eq(null));
                queryBuilder.where(Properties.DeviceId.eq(null));
                space_ImgListQuery = queryBuilder.build();
            }
        }
        // Takes a per-thread copy so the parameters set below stay private to this call's thread.
        Query<TaskImage> query = space_ImgListQuery.forCurrentThread();
        // The indices 0, 1 and 2 follow the where order above: task id, space id, then device id.
        query.setParameter(0, taskId);
        query.setParameter(1, buildSpaceId);
        query.setParameter(2, deviceId);
        return query.list();
    }

}
