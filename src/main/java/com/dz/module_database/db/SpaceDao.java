/*
 * Maps Space objects to rows of the SPACE SQLite table through the greenDAO AbstractDao base, and
 * back again. Writes go through the two bindValues overloads, which fill insert and update
 * parameters from the entity's getters. Reads go through readKey and the readEntity pair, which
 * take cursor columns by position. A lazily built, cached query lists the spaces of one task,
 * sorted by SORT. A deep-load path joins SHOT_CUT_IMG onto each space row and fills the entity's
 * ShotCutImg in the same pass.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.Space;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The key type is Long, so an entity whose keyId is null has not been inserted yet. The table name
 * SPACE is also written literally in createTable, dropTable and getSelectDeep, so a rename must
 * touch every one of those places.
 */
public class SpaceDao extends AbstractDao<Space, Long> {

    public static final String TABLENAME = "SPACE";

    /**
     * Properties of entity Space.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal must equal its column position in createTable, its cursor offset
         * in readEntity, and one less than its bind index in bindValues; adding or reordering a
         * column means editing all four in step. KeyId is the only primary key and maps to the
         * "_id" column.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property ActionType = new Property(1, int.class, "actionType", false, "ACTION_TYPE");
        public final static Property TypeId = new Property(2, int.class, "typeId", false, "TYPE_ID");
        public final static Property TypeName = new Property(3, String.class, "typeName", false, "TYPE_NAME");
        public final static Property BuildFloorId = new Property(4, String.class, "buildFloorId", false, "BUILD_FLOOR_ID");
        public final static Property BuildFloorName = new Property(5, String.class, "buildFloorName", false, "BUILD_FLOOR_NAME");
        public final static Property BuildId = new Property(6, String.class, "buildId", false, "BUILD_ID");
        public final static Property BuildName = new Property(7, String.class, "buildName", false, "BUILD_NAME");
        public final static Property BuildRegionId = new Property(8, String.class, "buildRegionId", false, "BUILD_REGION_ID");
        public final static Property BuildRegionName = new Property(9, String.class, "buildRegionName", false, "BUILD_REGION_NAME");
        /**
         * This column is named "buildSpaceId" with no upper-casing, unlike most columns here, so
         * raw SQL and the deep join must quote it exactly that way.
         */
        public final static Property BuildSpaceId = new Property(10, String.class, "buildSpaceId", false, "buildSpaceId");
        public final static Property BuildSpaceName = new Property(11, String.class, "buildSpaceName", false, "BUILD_SPACE_NAME");
        public final static Property DelFlag = new Property(12, int.class, "delFlag", false, "DEL_FLAG");
        public final static Property Id = new Property(13, int.class, "id", false, "ID");
        public final static Property PhotoNum = new Property(14, int.class, "photoNum", false, "PHOTO_NUM");
        public final static Property PlanId = new Property(15, int.class, "planId", false, "PLAN_ID");
        public final static Property Sort = new Property(16, int.class, "sort", false, "SORT");
        public final static Property SpaceWorkHour = new Property(17, double.class, "spaceWorkHour", false, "SPACE_WORK_HOUR");
        public final static Property MaintainPlan = new Property(18, int.class, "maintainPlan", false, "MAINTAIN_PLAN");
        public final static Property MeterReadPlan = new Property(19, int.class, "meterReadPlan", false, "METER_READ_PLAN");
        public final static Property PatrolPlan = new Property(20, int.class, "patrolPlan", false, "PATROL_PLAN");
        public final static Property FinishFlag = new Property(21, int.class, "finishFlag", false, "FINISH_FLAG");
        public final static Property NullId = new Property(22, long.class, "nullId", false, "NULL_ID");
        /**
         * Kept as an INTEGER column holding 1 or 0, because SQLite has no boolean type.
         */
        public final static Property IsPost = new Property(23, boolean.class, "isPost", false, "IS_POST");
        public final static Property SubmitTime = new Property(24, String.class, "submitTime", false, "SUBMIT_TIME");
        public final static Property ScanCodeTime = new Property(25, String.class, "scanCodeTime", false, "SCAN_CODE_TIME");
        /**
         * The column name is "taskId" in lower camel case, and _queryTask_TaskSpaceList filters on
         * it.
         */
        public final static Property TaskId = new Property(26, long.class, "taskId", false, "taskId");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and the deep-load methods read it, so
     * they need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryTask_TaskSpaceList and reused after that; each thread uses
     * its own copy through forCurrentThread.
     */
    private Query<Space> task_TaskSpaceListQuery;

    public SpaceDao(DaoConfig config) {
        super(config);
    }

    public SpaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this again on a database that already has SPACE does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields are declared NOT NULL and object fields such as String stay nullable,
        // matching the null checks in bindValues. AUTOINCREMENT on "_id" lets SQLite assign the
        // key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SPACE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"ACTION_TYPE\" INTEGER NOT NULL ," + // 1: actionType
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 2: typeId
                "\"TYPE_NAME\" TEXT," + // 3: typeName
                "\"BUILD_FLOOR_ID\" TEXT," + // 4: buildFloorId
                "\"BUILD_FLOOR_NAME\" TEXT," + // 5: buildFloorName
                "\"BUILD_ID\" TEXT," + // 6: buildId
                "\"BUILD_NAME\" TEXT," + // 7: buildName
                "\"BUILD_REGION_ID\" TEXT," + // 8: buildRegionId
                "\"BUILD_REGION_NAME\" TEXT," + // 9: buildRegionName
                "\"buildSpaceId\" TEXT," + // 10: buildSpaceId
                "\"BUILD_SPACE_NAME\" TEXT," + // 11: buildSpaceName
                "\"DEL_FLAG\" INTEGER NOT NULL ," + // 12: delFlag
                "\"ID\" INTEGER NOT NULL ," + // 13: id
                "\"PHOTO_NUM\" INTEGER NOT NULL ," + // 14: photoNum
                "\"PLAN_ID\" INTEGER NOT NULL ," + // 15: planId
                "\"SORT\" INTEGER NOT NULL ," + // 16: sort
                "\"SPACE_WORK_HOUR\" REAL NOT NULL ," + // 17: spaceWorkHour
                "\"MAINTAIN_PLAN\" INTEGER NOT NULL ," + // 18: maintainPlan
                "\"METER_READ_PLAN\" INTEGER NOT NULL ," + // 19: meterReadPlan
                "\"PATROL_PLAN\" INTEGER NOT NULL ," + // 20: patrolPlan
                "\"FINISH_FLAG\" INTEGER NOT NULL ," + // 21: finishFlag
                "\"NULL_ID\" INTEGER NOT NULL ," + // 22: nullId
                "\"IS_POST\" INTEGER NOT NULL ," + // 23: isPost
                "\"SUBMIT_TIME\" TEXT," + // 24: submitTime
                "\"SCAN_CODE_TIME\" TEXT," + // 25: scanCodeTime
                "\"taskId\" INTEGER NOT NULL );"); // 26: taskId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPACE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Space entity) {
        // Statements are reused, so clearing first turns any field left unbound below into NULL
        // instead of a value left over from the previous entity.
        stmt.clearBindings();

        // A null keyId is left unbound, so an insert stores NULL in "_id" and SQLite assigns the
        // next rowid, which updateKeyAfterInsert then copies back.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        // Bind indexes are 1-based, so each index is the property ordinal plus one; for example
        // actionType has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getActionType());
        stmt.bindLong(3, entity.getTypeId());

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(4, typeName);
        }

        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(5, buildFloorId);
        }

        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(6, buildFloorName);
        }

        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(7, buildId);
        }

        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(8, buildName);
        }

        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(9, buildRegionId);
        }

        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(10, buildRegionName);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(11, buildSpaceId);
        }

        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(12, buildSpaceName);
        }
        stmt.bindLong(13, entity.getDelFlag());
        stmt.bindLong(14, entity.getId());
        stmt.bindLong(15, entity.getPhotoNum());
        stmt.bindLong(16, entity.getPlanId());
        stmt.bindLong(17, entity.getSort());
        // spaceWorkHour is the only REAL column, so it is the only value bound as a double.
        stmt.bindDouble(18, entity.getSpaceWorkHour());
        stmt.bindLong(19, entity.getMaintainPlan());
        stmt.bindLong(20, entity.getMeterReadPlan());
        stmt.bindLong(21, entity.getPatrolPlan());
        stmt.bindLong(22, entity.getFinishFlag());
        stmt.bindLong(23, entity.getNullId());
        // For example isPost true binds 1 and false binds 0; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(24, entity.getIsPost() ? 1L : 0L);

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(25, submitTime);
        }

        String scanCodeTime = entity.getScanCodeTime();
        if (scanCodeTime != null) {
            stmt.bindString(26, scanCodeTime);
        }
        // taskId is a primitive long, so it is always bound, 0 included, and the NOT NULL column
        // never gets NULL from this method.
        stmt.bindLong(27, entity.getTaskId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Space entity) {
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getActionType());
        stmt.bindLong(3, entity.getTypeId());

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(4, typeName);
        }

        String buildFloorId = entity.getBuildFloorId();
        if (buildFloorId != null) {
            stmt.bindString(5, buildFloorId);
        }

        String buildFloorName = entity.getBuildFloorName();
        if (buildFloorName != null) {
            stmt.bindString(6, buildFloorName);
        }

        String buildId = entity.getBuildId();
        if (buildId != null) {
            stmt.bindString(7, buildId);
        }

        String buildName = entity.getBuildName();
        if (buildName != null) {
            stmt.bindString(8, buildName);
        }

        String buildRegionId = entity.getBuildRegionId();
        if (buildRegionId != null) {
            stmt.bindString(9, buildRegionId);
        }

        String buildRegionName = entity.getBuildRegionName();
        if (buildRegionName != null) {
            stmt.bindString(10, buildRegionName);
        }

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(11, buildSpaceId);
        }

        String buildSpaceName = entity.getBuildSpaceName();
        if (buildSpaceName != null) {
            stmt.bindString(12, buildSpaceName);
        }
        stmt.bindLong(13, entity.getDelFlag());
        stmt.bindLong(14, entity.getId());
        stmt.bindLong(15, entity.getPhotoNum());
        stmt.bindLong(16, entity.getPlanId());
        stmt.bindLong(17, entity.getSort());
        stmt.bindDouble(18, entity.getSpaceWorkHour());
        stmt.bindLong(19, entity.getMaintainPlan());
        stmt.bindLong(20, entity.getMeterReadPlan());
        stmt.bindLong(21, entity.getPatrolPlan());
        stmt.bindLong(22, entity.getFinishFlag());
        stmt.bindLong(23, entity.getNullId());
        stmt.bindLong(24, entity.getIsPost() ? 1L : 0L);

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(25, submitTime);
        }

        String scanCodeTime = entity.getScanCodeTime();
        if (scanCodeTime != null) {
            stmt.bindString(26, scanCodeTime);
        }
        stmt.bindLong(27, entity.getTaskId());
    }

    @Override
    protected final void attachEntity(Space entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, this hands it the DAO's session so the entity
        // shares the session this DAO belongs to.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at position offset + 0; a NULL "_id" is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Space readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so the same code works when the Space
        // columns do not start at index 0. Nullable columns become null when the cursor holds
        // NULL, and isPost is true for any nonzero value.
        Space entity = new Space( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
                cursor.getInt(offset + 1), // actionType
                cursor.getInt(offset + 2), // typeId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // typeName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // buildFloorId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // buildFloorName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // buildId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // buildName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // buildRegionId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // buildRegionName
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // buildSpaceId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // buildSpaceName
                cursor.getInt(offset + 12), // delFlag
                cursor.getInt(offset + 13), // id
                cursor.getInt(offset + 14), // photoNum
                cursor.getInt(offset + 15), // planId
                cursor.getInt(offset + 16), // sort
                cursor.getDouble(offset + 17), // spaceWorkHour
                cursor.getInt(offset + 18), // maintainPlan
                cursor.getInt(offset + 19), // meterReadPlan
                cursor.getInt(offset + 20), // patrolPlan
                cursor.getInt(offset + 21), // finishFlag
                cursor.getLong(offset + 22), // nullId
                cursor.getShort(offset + 23) != 0, // isPost
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // submitTime
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // scanCodeTime
                cursor.getLong(offset + 26) // taskId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Space entity, int offset) {
        // Refreshes an existing instance in place with the same column positions as the
        // constructor-based readEntity, so the two methods must stay in step.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActionType(cursor.getInt(offset + 1));
        entity.setTypeId(cursor.getInt(offset + 2));
        entity.setTypeName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBuildFloorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBuildFloorName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBuildId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBuildName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBuildRegionId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBuildRegionName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBuildSpaceId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBuildSpaceName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDelFlag(cursor.getInt(offset + 12));
        entity.setId(cursor.getInt(offset + 13));
        entity.setPhotoNum(cursor.getInt(offset + 14));
        entity.setPlanId(cursor.getInt(offset + 15));
        entity.setSort(cursor.getInt(offset + 16));
        entity.setSpaceWorkHour(cursor.getDouble(offset + 17));
        entity.setMaintainPlan(cursor.getInt(offset + 18));
        entity.setMeterReadPlan(cursor.getInt(offset + 19));
        entity.setPatrolPlan(cursor.getInt(offset + 20));
        entity.setFinishFlag(cursor.getInt(offset + 21));
        entity.setNullId(cursor.getLong(offset + 22));
        // Any nonzero stored value reads back as true, matching the 1 or 0 written by bindValues.
        entity.setIsPost(cursor.getShort(offset + 23) != 0);
        entity.setSubmitTime(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setScanCodeTime(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setTaskId(cursor.getLong(offset + 26));
    }

    @Override
    protected final Long updateKeyAfterInsert(Space entity, long rowId) {
        // Copies the SQLite rowid into keyId, so the caller's object carries its new key right
        // after insert.
        entity.setKeyId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Space entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Space entity) {
        // An entity counts as keyed once keyId is non-null, whether it was set by hand or by
        // updateKeyAfterInsert.
        return entity.getKeyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes on Space rows.
        return true;
    }


    /**
     * Internal query returning the spaces of the given task, ordered by sort.
     */
    public List<Space> _queryTask_TaskSpaceList(long taskId) {
        // The lock covers only the lazy build, so a single Query object is created even when
        // several threads make their first call together.
        synchronized (this) {
            if (task_TaskSpaceListQuery == null) {
                QueryBuilder<Space> queryBuilder = queryBuilder();
                // eq(null) only leaves a placeholder as parameter 0; the real taskId is set on
                // each call below.
                queryBuilder.where(Properties.TaskId.eq(null));
                // The raw order clause uses the alias T that the query builder gives the SPACE
                // table.
                queryBuilder.orderRaw("T.'SORT' ASC");
                task_TaskSpaceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter does not
        // change the copy another thread is running.
        Query<Space> query = task_TaskSpaceListQuery.forCurrentThread();
        query.setParameter(0, taskId);
        // Returns the matching spaces in ascending SORT order, or an empty list when the task has
        // none.
        return query.list();
    }


    /**
     * Caches the deep SELECT prefix after the first build.
     */
    private String selectDeep;

    /**
     * Builds "SELECT <T columns>,<T0 columns> FROM SPACE T LEFT JOIN SHOT_CUT_IMG T0 ON ..." with
     * a trailing space, so callers can append a WHERE clause directly. The Space columns come
     * first, and loadCurrentDeep depends on that order.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getShotCutImgDao().getAllColumns());
            builder.append(" FROM SPACE T");
            // The LEFT JOIN keeps a space row even when no SHOT_CUT_IMG row matches; the T0
            // columns are then NULL.
            builder.append(" LEFT JOIN SHOT_CUT_IMG T0 ON T.\"buildSpaceId\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Space loadCurrentDeep(Cursor cursor, boolean lock) {
        // Space columns start at index 0 of the joined row because getSelectDeep lists them first.
        Space entity = loadCurrent(cursor, 0, lock);
        // The ShotCutImg columns start just after the Space columns; with the 27 properties above,
        // that is index 27.
        int offset = getAllColumns().length;

        // Reads the joined ShotCutImg columns through that DAO, starting at the computed offset,
        // and stores the result on the space.
        entity.setShotCutImg(loadCurrentOther(daoSession.getShotCutImgDao(), cursor, offset));

        return entity;
    }

    public Space loadDeep(Long key) {
        // Deep loading by key requires a single primary-key column, which "_id" is here.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? so the key is bound as a parameter, not pasted into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // rawQuery takes only string arguments, so the Long key goes in as its decimal text, for
        // example 42L becomes "42".
        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows gives null; more than one row throws, with the actual row count in the
            // message.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single load is not inside the locked batch that
            // loadAllDeepFromCursor uses.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every exit, including a null result and the exception above.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new Space objects. */
    public List<Space> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the list up front and is also the room reserved in the identity
        // scope.
        int count = cursor.getCount();
        List<Space> list = new ArrayList<Space>(count);

        // An empty cursor skips the loop and the locking and returns an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, which is why each row loads with
            // lock false. The unlock runs in finally, so an exception cannot leave the scope
            // locked.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even when reading a row throws, so callers never close it themselves.
     */
    protected List<Space> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Space> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the deep SELECT prefix. It must therefore
        // begin with its own keyword, such as WHERE, and can refer to the aliases T and T0, for
        // example "WHERE T.\"taskId\"=?" with the argument "5". Each ? is bound from selectionArg
        // in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
