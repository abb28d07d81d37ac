/*
 * Maps Standard objects to rows of the STANDARD SQLite table through greenDAO and back again. The
 * framework calls createTable once, then bindValues to fill insert and update statements,
 * readEntity and readKey to turn cursor rows into objects, and updateKeyAfterInsert to copy the
 * generated row id back. Every one of these methods relies on the ordinals declared in Properties.
 * The binder uses ordinal plus one as the SQL parameter, and the readers use offset plus ordinal
 * as the cursor column, so all three must list the 25 fields in the same order. The two underscore
 * query methods lazily build and cache parameterized queries that load the Standard rows belonging
 * to a Task, or to a Task plus a Space, and they share this instance's lock.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.Standard;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "STANDARD".
*/
public class StandardDao extends AbstractDao<Standard, Long> {

    /**
     * Table name used by dropTable and by greenDAO's generated SQL; it must match the quoted name
     * in createTable.
     */
    public static final String TABLENAME = "STANDARD";

    /**
     * Properties of entity Standard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal fixes the bind index (ordinal + 1) and the cursor column (offset +
         * ordinal) used throughout this class. KeyId is the only primary key and maps to SQLite's
         * "_id" column.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        /**
         * The column name here is "buildSpaceId", which differs from the BUILD_SPACE_ID column of
         * the BuildSpaceId property below. A condition on Action and a condition on BuildSpaceId
         * therefore test different columns.
         */
        public final static Property Action = new Property(1, String.class, "action", false, "buildSpaceId");
        public final static Property BuildSpaceId = new Property(2, String.class, "buildSpaceId", false, "BUILD_SPACE_ID");
        public final static Property BusinessRelation = new Property(3, Integer.class, "businessRelation", false, "BUSINESS_RELATION");
        public final static Property CategoryDetailId = new Property(4, Integer.class, "categoryDetailId", false, "CATEGORY_DETAIL_ID");
        public final static Property CategoryDetailName = new Property(5, String.class, "categoryDetailName", false, "CATEGORY_DETAIL_NAME");
        public final static Property CheckFlag = new Property(6, Integer.class, "checkFlag", false, "CHECK_FLAG");
        public final static Property DelFlag = new Property(7, Integer.class, "delFlag", false, "DEL_FLAG");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Id = new Property(9, Integer.class, "id", false, "ID");
        public final static Property Level = new Property(10, Integer.class, "level", false, "LEVEL");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property PlanId = new Property(12, Integer.class, "planId", false, "PLAN_ID");
        public final static Property Score = new Property(13, Integer.class, "score", false, "SCORE");
        public final static Property ServiceTypeId = new Property(14, Integer.class, "serviceTypeId", false, "SERVICE_TYPE_ID");
        public final static Property ServiceTypeName = new Property(15, String.class, "serviceTypeName", false, "SERVICE_TYPE_NAME");
        public final static Property Target = new Property(16, String.class, "target", false, "TARGET");
        /**
         * TaskId is the only property with a primitive type (long). This matches the NOT NULL
         * constraint in createTable and the unconditional bind and read of column 17.
         */
        public final static Property TaskId = new Property(17, long.class, "taskId", false, "TASK_ID");
        public final static Property TenantId = new Property(18, Integer.class, "tenantId", false, "TENANT_ID");
        public final static Property Type = new Property(19, Integer.class, "type", false, "TYPE");
        public final static Property VersionNo = new Property(20, String.class, "versionNo", false, "VERSION_NO");
        public final static Property ApplicableBusinessTypeName = new Property(21, String.class, "applicableBusinessTypeName", false, "APPLICABLE_BUSINESS_TYPE_NAME");
        public final static Property ApplicableBusinessTypes = new Property(22, String.class, "applicableBusinessTypes", false, "APPLICABLE_BUSINESS_TYPES");
        /**
         * Unlike most columns, this one is named in camel case ("standardId"), so raw SQL has to
         * use that exact spelling.
         */
        public final static Property StandardId = new Property(23, Long.class, "standardId", false, "standardId");
        public final static Property StandardCode = new Property(24, String.class, "standardCode", false, "STANDARD_CODE");
    }

    /**
     * Kept so attachEntity can hand the session to every entity this DAO loads or inserts. It
     * stays null when the single-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Cached query templates, built on first use inside synchronized (this) and then reused. Each
     * call works on a per-thread copy, so the cached object is never given parameters directly.
     */
    private Query<Standard> space_StandardListQuery;
    private Query<Standard> task_StandardListQuery;

    /**
     * No session is stored here, so entities attached through this constructor receive a null
     * session.
     */
    public StandardDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the superclass and also kept locally for attachEntity.
     */
    public StandardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the clause makes the statement a no-op when the table already
        // exists. Otherwise creating an existing table raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals, since greenDAO builds its
        // statements by property order and this class binds and reads by position. The "_id"
        // column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids when "_id" is left
        // NULL. TASK_ID is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"STANDARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"buildSpaceId\" TEXT," + // 1: action
                "\"BUILD_SPACE_ID\" TEXT," + // 2: buildSpaceId
                "\"BUSINESS_RELATION\" INTEGER," + // 3: businessRelation
                "\"CATEGORY_DETAIL_ID\" INTEGER," + // 4: categoryDetailId
                "\"CATEGORY_DETAIL_NAME\" TEXT," + // 5: categoryDetailName
                "\"CHECK_FLAG\" INTEGER," + // 6: checkFlag
                "\"DEL_FLAG\" INTEGER," + // 7: delFlag
                "\"DESCRIPTION\" TEXT," + // 8: description
                "\"ID\" INTEGER," + // 9: id
                "\"LEVEL\" INTEGER," + // 10: level
                "\"NAME\" TEXT," + // 11: name
                "\"PLAN_ID\" INTEGER," + // 12: planId
                "\"SCORE\" INTEGER," + // 13: score
                "\"SERVICE_TYPE_ID\" INTEGER," + // 14: serviceTypeId
                "\"SERVICE_TYPE_NAME\" TEXT," + // 15: serviceTypeName
                "\"TARGET\" TEXT," + // 16: target
                "\"TASK_ID\" INTEGER NOT NULL ," + // 17: taskId
                "\"TENANT_ID\" INTEGER," + // 18: tenantId
                "\"TYPE\" INTEGER," + // 19: type
                "\"VERSION_NO\" TEXT," + // 20: versionNo
                "\"APPLICABLE_BUSINESS_TYPE_NAME\" TEXT," + // 21: applicableBusinessTypeName
                "\"APPLICABLE_BUSINESS_TYPES\" TEXT," + // 22: applicableBusinessTypes
                "\"standardId\" INTEGER," + // 23: standardId
                "\"STANDARD_CODE\" TEXT);"); // 24: standardCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws instead of being ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STANDARD\"";
        db.execSQL(sql);
    }

    /**
     * Fills greenDAO's statement wrapper for insert or update. Parameter n holds the field with
     * ordinal n - 1; for example, name has ordinal 11 and is bound to parameter 12.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Standard entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // therefore stores NULL instead of the value left over from the previous entity bound to
        // this reused statement.
        stmt.clearBindings();
 
        // A null keyId leaves parameter 1 NULL, so on insert SQLite generates the id. For example,
        // it might assign 42, which updateKeyAfterInsert then stores in the entity.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }
 
        Integer businessRelation = entity.getBusinessRelation();
        if (businessRelation != null) {
            stmt.bindLong(4, businessRelation);
        }
 
        Integer categoryDetailId = entity.getCategoryDetailId();
        if (categoryDetailId != null) {
            stmt.bindLong(5, categoryDetailId);
        }
 
        String categoryDetailName = entity.getCategoryDetailName();
        if (categoryDetailName != null) {
            stmt.bindString(6, categoryDetailName);
        }
 
        Integer checkFlag = entity.getCheckFlag();
        if (checkFlag != null) {
            stmt.bindLong(7, checkFlag);
        }
 
        Integer delFlag = entity.getDelFlag();
        if (delFlag != null) {
            stmt.bindLong(8, delFlag);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(10, id);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(11, level);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        Integer planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindLong(13, planId);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(14, score);
        }
 
        Integer serviceTypeId = entity.getServiceTypeId();
        if (serviceTypeId != null) {
            stmt.bindLong(15, serviceTypeId);
        }
 
        String serviceTypeName = entity.getServiceTypeName();
        if (serviceTypeName != null) {
            stmt.bindString(16, serviceTypeName);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(17, target);
        }
        // Bound without a null check because getTaskId returns a primitive long; an unset task id
        // is written as its value 0.
        stmt.bindLong(18, entity.getTaskId());
 
        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(19, tenantId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(20, type);
        }
 
        String versionNo = entity.getVersionNo();
        if (versionNo != null) {
            stmt.bindString(21, versionNo);
        }
 
        String applicableBusinessTypeName = entity.getApplicableBusinessTypeName();
        if (applicableBusinessTypeName != null) {
            stmt.bindString(22, applicableBusinessTypeName);
        }
 
        String applicableBusinessTypes = entity.getApplicableBusinessTypes();
        if (applicableBusinessTypes != null) {
            stmt.bindString(23, applicableBusinessTypes);
        }
 
        // standardId is a Long and goes through bindLong, whereas the Integer fields are widened
        // to long when bound.
        Long standardId = entity.getStandardId();
        if (standardId != null) {
            stmt.bindLong(24, standardId);
        }
 
        String standardCode = entity.getStandardCode();
        if (standardCode != null) {
            stmt.bindString(25, standardCode);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, applied directly to the platform
     * SQLiteStatement. Indexes and null handling must stay identical in both, or rows would differ
     * depending on which path greenDAO takes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Standard entity) {
        // Same reason as in the other overload: unbound parameters must read as NULL rather than
        // keep stale values.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }
 
        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }
 
        Integer businessRelation = entity.getBusinessRelation();
        if (businessRelation != null) {
            stmt.bindLong(4, businessRelation);
        }
 
        Integer categoryDetailId = entity.getCategoryDetailId();
        if (categoryDetailId != null) {
            stmt.bindLong(5, categoryDetailId);
        }
 
        String categoryDetailName = entity.getCategoryDetailName();
        if (categoryDetailName != null) {
            stmt.bindString(6, categoryDetailName);
        }
 
        Integer checkFlag = entity.getCheckFlag();
        if (checkFlag != null) {
            stmt.bindLong(7, checkFlag);
        }
 
        Integer delFlag = entity.getDelFlag();
        if (delFlag != null) {
            stmt.bindLong(8, delFlag);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(10, id);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(11, level);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        Integer planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindLong(13, planId);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(14, score);
        }
 
        Integer serviceTypeId = entity.getServiceTypeId();
        if (serviceTypeId != null) {
            stmt.bindLong(15, serviceTypeId);
        }
 
        String serviceTypeName = entity.getServiceTypeName();
        if (serviceTypeName != null) {
            stmt.bindString(16, serviceTypeName);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(17, target);
        }
        stmt.bindLong(18, entity.getTaskId());
 
        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(19, tenantId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(20, type);
        }
 
        String versionNo = entity.getVersionNo();
        if (versionNo != null) {
            stmt.bindString(21, versionNo);
        }
 
        String applicableBusinessTypeName = entity.getApplicableBusinessTypeName();
        if (applicableBusinessTypeName != null) {
            stmt.bindString(22, applicableBusinessTypeName);
        }
 
        String applicableBusinessTypes = entity.getApplicableBusinessTypes();
        if (applicableBusinessTypes != null) {
            stmt.bindString(23, applicableBusinessTypes);
        }
 
        Long standardId = entity.getStandardId();
        if (standardId != null) {
            stmt.bindLong(24, standardId);
        }
 
        String standardCode = entity.getStandardCode();
        if (standardCode != null) {
            stmt.bindString(25, standardCode);
        }
    }

    /**
     * Runs when greenDAO attaches a loaded or inserted entity. After registering it through super,
     * it gives the entity the session so it can resolve its relations later.
     */
    @Override
    protected final void attachEntity(Standard entity) {
        super.attachEntity(entity);
        // Passes whatever session this DAO holds, which is null when it was built without one.
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads only the primary key, found at the first column of this entity's slice of the cursor.
     * A NULL there yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points to where this entity's 25 columns begin in the cursor row, which lets the
        // same code read rows whose columns follow another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Standard from cursor columns offset through offset + 24, in
     * constructor-argument order, which is the Properties order. Each nullable column is checked
     * with isNull, so SQL NULL becomes a Java null instead of a default 0 or similar.
     */
    @Override
    public Standard readEntity(Cursor cursor, int offset) {
        // The argument order must match the Standard constructor's parameter order exactly.
        // Swapping two same-typed arguments would compile but store values in the wrong fields.
        // For example, offset 3 reads taskId from cursor column 20.
        Standard entity = new Standard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildSpaceId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // businessRelation
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // categoryDetailId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // categoryDetailName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // checkFlag
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // delFlag
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // level
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // planId
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // score
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // serviceTypeId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // serviceTypeName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // target
            cursor.getLong(offset + 17), // taskId
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // tenantId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // versionNo
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // applicableBusinessTypeName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // applicableBusinessTypes
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // standardId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // standardCode
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place from the cursor, column by column, using the same
     * offsets as the constructing readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Standard entity, int offset) {
        // Overwrites keyId too, so a NULL "_id" column would clear the entity's key.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBuildSpaceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBusinessRelation(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCategoryDetailId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCategoryDetailName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCheckFlag(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDelFlag(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLevel(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPlanId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setScore(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setServiceTypeId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setServiceTypeName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTarget(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // TASK_ID is read with no isNull check, matching its NOT NULL column and primitive field.
        entity.setTaskId(cursor.getLong(offset + 17));
        entity.setTenantId(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setVersionNo(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setApplicableBusinessTypeName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setApplicableBusinessTypes(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setStandardId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setStandardCode(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    /**
     * Called after an insert with the row id SQLite produced. For an INTEGER PRIMARY KEY table,
     * that row id equals "_id", so it becomes the entity's key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Standard entity, long rowId) {
        // Writing the id back lets later updates and deletes of this same object address its row.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /**
     * Tolerates a null entity by returning null rather than throwing.
     */
    @Override
    public Long getKey(Standard entity) {
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already has a primary key. Unlike getKey, it calls getKeyId on
     * the argument directly.
     */
    @Override
    public boolean hasKey(Standard entity) {
        return entity.getKeyId() != null;
    }

    /**
     * Returning true allows greenDAO to perform update operations on this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "standardList" to-many relationship of Space. */
    public List<Standard> _querySpace_StandardList(long taskId, String buildSpaceId) {
        // Locking on this DAO ensures only one thread builds the template. The built query is then
        // published in the field that other callers read inside the same lock.
        synchronized (this) {
            if (space_StandardListQuery == null) {
                QueryBuilder<Standard> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder. Parameter 0 is the task id, filled in per
                // call below, and the where order fixes the parameter indexes.
                queryBuilder.where(Properties.TaskId.eq(null));
                // Parameter 1 compares against the BUILD_SPACE_ID column, because that is
                // BuildSpaceId's column name. A null buildSpaceId passed in becomes "= NULL" in
                // SQL, which matches no row.
                queryBuilder.where(Properties.BuildSpaceId.eq(null));
                // Built once and cached. Later calls skip the builder and only set new parameters.
                space_StandardListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so concurrent callers
        // setting different parameters do not overwrite each other.
        Query<Standard> query = space_StandardListQuery.forCurrentThread();
        // Index 0 is the first where clause, TaskId; index 1 is the second, BuildSpaceId.
        // Reordering the where calls above would swap these bindings.
        query.setParameter(0, taskId);
        query.setParameter(1, buildSpaceId);
        // Runs the query and loads every matching row through readEntity. The result is an empty
        // list when nothing matches.
        return query.list();
    }

    /** Internal query to resolve the "standardList" to-many relationship of Task. */
    public List<Standard> _queryTask_StandardList(long taskId) {
        // Same lazy build as the Space query, under the same lock, but with a single condition on
        // TASK_ID.
        synchronized (this) {
            if (task_StandardListQuery == null) {
                QueryBuilder<Standard> queryBuilder = queryBuilder();
                // Placeholder for parameter 0, set to taskId on each call.
                queryBuilder.where(Properties.TaskId.eq(null));
                task_StandardListQuery = queryBuilder.build();
            }
        }
        // Uses a per-thread copy so parallel callers with different task ids do not share
        // parameter state.
        Query<Standard> query = task_StandardListQuery.forCurrentThread();
        query.setParameter(0, taskId);
        // Returns every Standard whose TASK_ID equals taskId, for example all rows with TASK_ID 7
        // when called with 7. The list is empty when there are none.
        return query.list();
    }

}
