/*
 * Maps Device objects to rows of the DEVICE table through greenDAO's AbstractDao. createTable and
 * dropTable manage the table. The two bindValues overloads copy an entity's fields into statement
 * parameters for inserts and updates, and the two readEntity overloads copy a cursor row back out.
 * The Properties ordinals, the CREATE TABLE column order, the bind indices (ordinal plus one) and
 * the cursor offsets all follow one fourteen-column order, so a column that is added or moved must
 * change in every one of them. attachEntity hands the DaoSession to the entities this DAO
 * attaches, and _querySpace_TaskSpaceDeviceList serves Space's device list from a cached query.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.Device;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Must stay equal to the quoted table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and maps keyId onto SQLite's "_id" rowid
         * column. Each later ordinal is also the column's position in the table and in a cursor
         * row read at offset 0.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property BuildSpaceId = new Property(1, String.class, "buildSpaceId", false, "BUILD_SPACE_ID");
        public final static Property DeviceId = new Property(2, Long.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceCode = new Property(4, String.class, "deviceCode", false, "DEVICE_CODE");
        /**
         * The int properties (maintainPlan, meterReadPlan, patrolPlan, photoNum, runStatus) back
         * NOT NULL columns, while the Long, Integer and String ones may hold NULL.
         */
        public final static Property MaintainPlan = new Property(5, int.class, "maintainPlan", false, "MAINTAIN_PLAN");
        public final static Property MeterReadPlan = new Property(6, int.class, "meterReadPlan", false, "METER_READ_PLAN");
        public final static Property PatrolPlan = new Property(7, int.class, "patrolPlan", false, "PATROL_PLAN");
        public final static Property TaskId = new Property(8, Long.class, "taskId", false, "TASK_ID");
        public final static Property FinishFlag = new Property(9, Integer.class, "finishFlag", false, "FINISH_FLAG");
        public final static Property PhotoNum = new Property(10, int.class, "photoNum", false, "PHOTO_NUM");
        public final static Property RunStatus = new Property(11, int.class, "runStatus", false, "RUN_STATUS");
        public final static Property RunStatusName = new Property(12, String.class, "runStatusName", false, "RUN_STATUS_NAME");
        public final static Property SubmitTime = new Property(13, String.class, "submitTime", false, "SUBMIT_TIME");
    }

    /**
     * Set only by the two-argument constructor. attachEntity passes it to each entity this DAO
     * attaches, so entities attached through a DAO built with the one-argument constructor receive
     * null.
     */
    private DaoSession daoSession;

    /**
     * Built once, on the first call, and then shared by all threads; each call works on a
     * per-thread copy taken through forCurrentThread.
     */
    private Query<Device> space_TaskSpaceDeviceListQuery;

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"BUILD_SPACE_ID\" TEXT," + // 1: buildSpaceId
                "\"DEVICE_ID\" INTEGER," + // 2: deviceId
                "\"DEVICE_NAME\" TEXT," + // 3: deviceName
                "\"DEVICE_CODE\" TEXT," + // 4: deviceCode
                "\"MAINTAIN_PLAN\" INTEGER NOT NULL ," + // 5: maintainPlan
                "\"METER_READ_PLAN\" INTEGER NOT NULL ," + // 6: meterReadPlan
                "\"PATROL_PLAN\" INTEGER NOT NULL ," + // 7: patrolPlan
                "\"TASK_ID\" INTEGER," + // 8: taskId
                "\"FINISH_FLAG\" INTEGER," + // 9: finishFlag
                "\"PHOTO_NUM\" INTEGER NOT NULL ," + // 10: photoNum
                "\"RUN_STATUS\" INTEGER NOT NULL ," + // 11: runStatus
                "\"RUN_STATUS_NAME\" TEXT," + // 12: runStatusName
                "\"SUBMIT_TIME\" TEXT);"); // 13: submitTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // The statement can be reused for several entities. Clearing first sets every parameter to
        // NULL, so a field skipped below because it is null stores NULL rather than the previous
        // entity's value.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        // A null keyId leaves _id unbound, so on insert SQLite picks a new rowid, and
        // AUTOINCREMENT never reuses a rowid even after deletes.
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(2, buildSpaceId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(3, deviceId);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String deviceCode = entity.getDeviceCode();
        if (deviceCode != null) {
            stmt.bindString(5, deviceCode);
        }
        // The maintainPlan, meterReadPlan and patrolPlan columns, and photoNum and runStatus
        // further down, are NOT NULL, so their values are bound with no null check.
        stmt.bindLong(6, entity.getMaintainPlan());
        stmt.bindLong(7, entity.getMeterReadPlan());
        stmt.bindLong(8, entity.getPatrolPlan());

        // Device.getTaskId() and getFinishFlag() return primitives, so a Device whose taskId or
        // finishFlag is still null throws NullPointerException here instead of storing NULL.
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(9, taskId);
        }

        Integer finishFlag = entity.getFinishFlag();
        if (finishFlag != null) {
            stmt.bindLong(10, finishFlag);
        }
        stmt.bindLong(11, entity.getPhotoNum());
        stmt.bindLong(12, entity.getRunStatus());

        String runStatusName = entity.getRunStatusName();
        if (runStatusName != null) {
            stmt.bindString(13, runStatusName);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(14, submitTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // Makes the same bindings as the DatabaseStatement overload, but on Android's own
        // SQLiteStatement. Both overloads must use identical indices and null checks, or rows
        // written through one path would differ from rows written through the other.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(2, buildSpaceId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(3, deviceId);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String deviceCode = entity.getDeviceCode();
        if (deviceCode != null) {
            stmt.bindString(5, deviceCode);
        }
        stmt.bindLong(6, entity.getMaintainPlan());
        stmt.bindLong(7, entity.getMeterReadPlan());
        stmt.bindLong(8, entity.getPatrolPlan());

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(9, taskId);
        }

        Integer finishFlag = entity.getFinishFlag();
        if (finishFlag != null) {
            stmt.bindLong(10, finishFlag);
        }
        stmt.bindLong(11, entity.getPhotoNum());
        stmt.bindLong(12, entity.getRunStatus());

        String runStatusName = entity.getRunStatusName();
        if (runStatusName != null) {
            stmt.bindString(13, runStatusName);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(14, submitTime);
        }
    }

    @Override
    protected final void attachEntity(Device entity) {
        // The base class first registers the entity. The session is then stored on the entity so
        // the entity can reach the DAOs later, for example to load the DeviceMeter rows of its
        // taskSpaceDeviceItemList relation.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the base class can return an already cached Device for
        // that key before it builds a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new Device from columns offset through offset+13. offset is 0 for a plain query
        // and larger when this table's columns follow another table's in a joined row; for
        // example, with offset 5 keyId comes from column 5. Nullable columns go through isNull
        // because getLong and getInt cannot return null. The NOT NULL int columns skip that check.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildSpaceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceCode
            cursor.getInt(offset + 5), // maintainPlan
            cursor.getInt(offset + 6), // meterReadPlan
            cursor.getInt(offset + 7), // patrolPlan
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // taskId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // finishFlag
            cursor.getInt(offset + 10), // photoNum
            cursor.getInt(offset + 11), // runStatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // runStatusName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // submitTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing Device, as when an entity is refreshed in place.
        // It must read the same column positions as the constructor path above.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBuildSpaceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaintainPlan(cursor.getInt(offset + 5));
        entity.setMeterReadPlan(cursor.getInt(offset + 6));
        entity.setPatrolPlan(cursor.getInt(offset + 7));
        entity.setTaskId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFinishFlag(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPhotoNum(cursor.getInt(offset + 10));
        entity.setRunStatus(cursor.getInt(offset + 11));
        entity.setRunStatusName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubmitTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity. For example, a Device inserted
        // with a null keyId gets keyId 42 when 42 is the new rowid. The returned value is the key
        // the base class attaches the entity under.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // Accepts a null entity, unlike hasKey below, which needs a non-null one.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // A Device built with a null keyId counts as not yet stored.
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "taskSpaceDeviceList" to-many relationship of Space. */
    public List<Device> _querySpace_TaskSpaceDeviceList(long taskId, String buildSpaceId) {
        // Locking on the DAO means two threads that call at the same time build only one shared
        // query.
        synchronized (this) {
            if (space_TaskSpaceDeviceListQuery == null) {
                // eq(null) only reserves a parameter slot; the real values are set on each call
                // below.
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // Placeholder 0 is taskId and 1 is buildSpaceId, in where() order.
                queryBuilder.where(Properties.TaskId.eq(null));
                queryBuilder.where(Properties.BuildSpaceId.eq(null));
                space_TaskSpaceDeviceListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting parameters here cannot change a query that
        // another thread is running.
        Query<Device> query = space_TaskSpaceDeviceListQuery.forCurrentThread();
        // taskId is a primitive here, so it always binds a value. A null buildSpaceId would
        // compare BUILD_SPACE_ID = NULL, which SQL never treats as true, so the call would return
        // no rows.
        query.setParameter(0, taskId);
        query.setParameter(1, buildSpaceId);
        // Runs the query and loads each matching row into the returned list through readKey and
        // readEntity.
        return query.list();
    }

}
