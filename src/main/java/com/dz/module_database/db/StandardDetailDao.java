/*
 * Maps StandardDetail objects to rows of the STANDARD_DETAIL SQLite table for greenDAO's
 * AbstractDao. The base class calls the bind methods when writing, the read methods for each
 * cursor row, and the key methods to track each object by its auto-incremented _id. Four things
 * share one fixed column order: the Properties ordinals, the CREATE TABLE text, the bind indices
 * and the cursor offsets, so a change to one must be made in all of them. A query is built lazily
 * and copied per thread; it lists the details whose STANDARD_NEW_ID equals a given value.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.StandardDetail;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "STANDARD_DETAIL".
*/
public class StandardDetailDao extends AbstractDao<StandardDetail, Long> {

    /**
     * Holds the same name as the literal in createTable and dropTable, but those SQL strings do
     * not read this constant, so renaming the table means editing them too.
     */
    public static final String TABLENAME = "STANDARD_DETAIL";

    /**
     * Properties of entity StandardDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set stores keyId in _id; a property with ordinal n
         * is read at cursor offset + n and bound at SQL parameter n + 1.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        /**
         * Id is its own nullable INTEGER column and is not the row key.
         */
        public final static Property Id = new Property(1, Integer.class, "id", false, "ID");
        public final static Property StandardNewId = new Property(2, Integer.class, "standardNewId", false, "STANDARD_NEW_ID");
        public final static Property Detail = new Property(3, String.class, "detail", false, "DETAIL");
        public final static Property CheckFlag = new Property(4, Integer.class, "checkFlag", false, "CHECK_FLAG");
    }

    /**
     * Built on the first call of _queryStandard_DetailList and reused afterwards; its creation is
     * guarded by this DAO's monitor.
     */
    private Query<StandardDetail> standard_DetailListQuery;

    public StandardDetailDao(DaoConfig config) {
        super(config);
    }
    
    public StandardDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on a database that already has the
        // table, where a plain CREATE TABLE would fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STANDARD_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"ID\" INTEGER," + // 1: id
                "\"STANDARD_NEW_ID\" INTEGER," + // 2: standardNewId
                "\"DETAIL\" TEXT," + // 3: detail
                "\"CHECK_FLAG\" INTEGER);"); // 4: checkFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STANDARD_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StandardDetail entity) {
        // The statement can be reused for several entities, so its bindings are cleared first; a
        // null field is then skipped and its parameter stays NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // When keyId is null, _id is left unbound so SQLite picks the key on insert.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Integer standardNewId = entity.getStandardNewId();
        if (standardNewId != null) {
            stmt.bindLong(3, standardNewId);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(4, detail);
        }
 
        Integer checkFlag = entity.getCheckFlag();
        if (checkFlag != null) {
            stmt.bindLong(5, checkFlag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StandardDetail entity) {
        // Binds the same values as the DatabaseStatement overload, for the platform
        // SQLiteStatement; both must keep the same index order.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Integer standardNewId = entity.getStandardNewId();
        if (standardNewId != null) {
            stmt.bindLong(3, standardNewId);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(4, detail);
        }
 
        Integer checkFlag = entity.getCheckFlag();
        if (checkFlag != null) {
            stmt.bindLong(5, checkFlag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the row, so it is read at offset +
        // 0; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StandardDetail readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; for example, offset 3
        // reads keyId from column 3 and checkFlag from column 7, and each NULL column becomes a
        // null field.
        StandardDetail entity = new StandardDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // standardNewId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // detail
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // checkFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StandardDetail entity, int offset) {
        // Refills an existing instance in place, using the same column-to-field mapping as the
        // constructing overload.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStandardNewId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckFlag(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StandardDetail entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid; the rowid returned by the
        // insert is written back as the entity's key.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StandardDetail entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StandardDetail entity) {
        // entity must be non-null here; the result is false while keyId is null, as it is before
        // updateKeyAfterInsert sets it.
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that StandardDetail instances can be changed after
        // they are loaded.
        return true;
    }
    
    /** Internal query listing the details that belong to the given standardNewId. */
    public List<StandardDetail> _queryStandard_DetailList(Integer standardNewId) {
        // Only the creation of the shared query is synchronized; the null placeholder passed to eq
        // is replaced on every call by setParameter.
        synchronized (this) {
            if (standard_DetailListQuery == null) {
                QueryBuilder<StandardDetail> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.StandardNewId.eq(null));
                standard_DetailListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a query instance for the calling thread, so setting its
        // parameter does not disturb other threads that use the same template.
        Query<StandardDetail> query = standard_DetailListQuery.forCurrentThread();
        // Parameter 0 belongs to the first and only where condition, STANDARD_NEW_ID.
        query.setParameter(0, standardNewId);
        return query.list();
    }

}
