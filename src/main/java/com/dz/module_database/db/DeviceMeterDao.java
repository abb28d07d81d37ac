/*
 * Maps DeviceMeter objects to the eleven-column DEVICE_METER table. createTable and dropTable
 * manage the table. The bindValues overloads write an entity's fields into statement parameters by
 * 1-based index, and the readEntity overloads read a cursor row starting at a given offset. The
 * Properties ordinals, the column order, the bind indices and the cursor offsets must stay
 * aligned. _queryDevice_TaskSpaceDeviceItemList answers Device's taskSpaceDeviceItemList relation
 * by matching task, build space and device together. Unlike DeviceDao, this class keeps no
 * DaoSession field of its own.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.DeviceMeter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DEVICE_METER".
*/
public class DeviceMeterDao extends AbstractDao<DeviceMeter, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DEVICE_METER";

    /**
     * Properties of entity DeviceMeter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every property here is a wrapper type or a String, so no column is NOT NULL and each
         * bind and read below checks for null. Ordinal 0 maps keyId onto the rowid column "_id".
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property TaskId = new Property(1, Long.class, "taskId", false, "TASK_ID");
        public final static Property BuildSpaceId = new Property(2, String.class, "buildSpaceId", false, "BUILD_SPACE_ID");
        public final static Property DeviceId = new Property(3, Long.class, "deviceId", false, "DEVICE_ID");
        public final static Property MeterId = new Property(4, Long.class, "meterId", false, "METER_ID");
        public final static Property MeterName = new Property(5, String.class, "meterName", false, "METER_NAME");
        public final static Property ItemName = new Property(6, String.class, "itemName", false, "ITEM_NAME");
        public final static Property ItemValue = new Property(7, String.class, "itemValue", false, "ITEM_VALUE");
        /**
         * StartRange and EndRange are Double fields stored in REAL columns, bound with bindDouble
         * and read with getDouble.
         */
        public final static Property StartRange = new Property(8, Double.class, "startRange", false, "START_RANGE");
        public final static Property EndRange = new Property(9, Double.class, "endRange", false, "END_RANGE");
        public final static Property UnitName = new Property(10, String.class, "unitName", false, "UNIT_NAME");
    }

    /**
     * Built lazily under the DAO's lock and reused by every later call.
     */
    private Query<DeviceMeter> device_TaskSpaceDeviceItemListQuery;

    public DeviceMeterDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceMeterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_METER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"TASK_ID\" INTEGER," + // 1: taskId
                "\"BUILD_SPACE_ID\" TEXT," + // 2: buildSpaceId
                "\"DEVICE_ID\" INTEGER," + // 3: deviceId
                "\"METER_ID\" INTEGER," + // 4: meterId
                "\"METER_NAME\" TEXT," + // 5: meterName
                "\"ITEM_NAME\" TEXT," + // 6: itemName
                "\"ITEM_VALUE\" TEXT," + // 7: itemValue
                "\"START_RANGE\" REAL," + // 8: startRange
                "\"END_RANGE\" REAL," + // 9: endRange
                "\"UNIT_NAME\" TEXT);"); // 10: unitName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_METER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceMeter entity) {
        // Clearing first sets all eleven parameters to NULL. Any null field skipped by its check
        // below then stores NULL instead of a value left on the reused statement by an earlier
        // entity.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        // Leaving _id unbound on insert lets SQLite assign the next AUTOINCREMENT rowid.
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(2, taskId);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(4, deviceId);
        }

        Long meterId = entity.getMeterId();
        if (meterId != null) {
            stmt.bindLong(5, meterId);
        }

        String meterName = entity.getMeterName();
        if (meterName != null) {
            stmt.bindString(6, meterName);
        }

        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(7, itemName);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(8, itemValue);
        }

        // The Double is unboxed only after the null check; passing a null Double to bindDouble
        // would throw NullPointerException.
        Double startRange = entity.getStartRange();
        if (startRange != null) {
            stmt.bindDouble(9, startRange);
        }

        Double endRange = entity.getEndRange();
        if (endRange != null) {
            stmt.bindDouble(10, endRange);
        }

        String unitName = entity.getUnitName();
        if (unitName != null) {
            stmt.bindString(11, unitName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceMeter entity) {
        // Mirrors the overload above for Android's SQLiteStatement; a change to one must be made
        // to both.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(2, taskId);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(4, deviceId);
        }

        Long meterId = entity.getMeterId();
        if (meterId != null) {
            stmt.bindLong(5, meterId);
        }

        String meterName = entity.getMeterName();
        if (meterName != null) {
            stmt.bindString(6, meterName);
        }

        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(7, itemName);
        }

        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(8, itemValue);
        }

        Double startRange = entity.getStartRange();
        if (startRange != null) {
            stmt.bindDouble(9, startRange);
        }

        Double endRange = entity.getEndRange();
        if (endRange != null) {
            stmt.bindDouble(10, endRange);
        }

        String unitName = entity.getUnitName();
        if (unitName != null) {
            stmt.bindString(11, unitName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, so the base class can reuse a cached DeviceMeter with that
        // key before reading the rest of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceMeter readEntity(Cursor cursor, int offset) {
        // Column offset+k feeds constructor argument k; with offset 0, for example, column 8 is
        // startRange and column 9 is endRange. Each column is checked with isNull because the
        // numeric getters cannot return null.
        DeviceMeter entity = new DeviceMeter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildSpaceId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // deviceId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // meterId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // meterName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // itemName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // itemValue
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // startRange
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // endRange
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // unitName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceMeter entity, int offset) {
        // Refills an existing entity in place, reading the columns in the same order as the
        // constructor call above.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBuildSpaceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMeterId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMeterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setItemName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setItemValue(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartRange(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setEndRange(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setUnitName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceMeter entity, long rowId) {
        // Stores the new rowid in keyId and returns it as the entity's key. For example, the first
        // row inserted into a table that has never held rows gets 1.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceMeter entity) {
        // Accepts a null entity; hasKey below does not.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceMeter entity) {
        // A null keyId marks an entity that has not been stored yet.
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "taskSpaceDeviceItemList" to-many relationship of Device. */
    public List<DeviceMeter> _queryDevice_TaskSpaceDeviceItemList(Long taskId, String buildSpaceId, Long deviceId) {
        // Synchronizing on the DAO keeps two first callers from each building a query.
        synchronized (this) {
            if (device_TaskSpaceDeviceItemListQuery == null) {
                // The three where() conditions are joined with AND, and eq(null) only reserves
                // their parameter slots.
                QueryBuilder<DeviceMeter> queryBuilder = queryBuilder();
                // Placeholders 0, 1 and 2 are taskId, buildSpaceId and deviceId, in where() order.
                queryBuilder.where(Properties.TaskId.eq(null));
                queryBuilder.where(Properties.BuildSpaceId.eq(null));
                queryBuilder.where(Properties.DeviceId.eq(null));
                device_TaskSpaceDeviceItemListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so concurrent callers can set different parameters
        // without overwriting each other's values.
        Query<DeviceMeter> query = device_TaskSpaceDeviceItemListQuery.forCurrentThread();
        // taskId and deviceId are Long here. A null one binds SQL NULL, and a comparison such as
        // TASK_ID = NULL is never true, so such a call returns an empty list.
        query.setParameter(0, taskId);
        query.setParameter(1, buildSpaceId);
        query.setParameter(2, deviceId);
        // Returns a new list of every DeviceMeter whose task, build space and device columns all
        // match.
        return query.list();
    }

}
