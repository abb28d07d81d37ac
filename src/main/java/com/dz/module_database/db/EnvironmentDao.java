/*
 * Maps Environment objects, each with a name, url and loginMode text, to the four-column
 * ENVIRONMENT table, with keyId kept in the "_id" rowid column. The bindValues overloads write the
 * fields to statement parameters in Properties order, the readEntity overloads read them back from
 * a cursor at an offset, and after an insert the new rowid is copied into keyId.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.home.Environment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ENVIRONMENT".
*/
public class EnvironmentDao extends AbstractDao<Environment, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "ENVIRONMENT";

    /**
     * Properties of entity Environment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column "_id". Ordinals 1 to 3 are text columns, bound at
         * indices 2 to 4.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property LoginMode = new Property(3, String.class, "loginMode", false, "LOGIN_MODE");
    }

    public EnvironmentDao(DaoConfig config) {
        super(config);
    }
    
    public EnvironmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENVIRONMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"NAME\" TEXT," + // 1: name
                "\"URL\" TEXT," + // 2: url
                "\"LOGIN_MODE\" TEXT);"); // 3: loginMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENVIRONMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Environment entity) {
        // Resets all four parameters to NULL, so a null field skipped below is stored as NULL
        // rather than as an earlier entity's value.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        // When keyId is null on insert, SQLite assigns the next AUTOINCREMENT rowid.
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String loginMode = entity.getLoginMode();
        if (loginMode != null) {
            stmt.bindString(4, loginMode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Environment entity) {
        // Makes the same bindings as the overload above, for Android's SQLiteStatement; both
        // overloads must change together.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String loginMode = entity.getLoginMode();
        if (loginMode != null) {
            stmt.bindString(4, loginMode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives the base class only the key, so it can return an already cached Environment for
        // that row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Environment readEntity(Cursor cursor, int offset) {
        // Columns offset through offset+3 map to keyId, name, url and loginMode. offset is nonzero
        // only when this table's columns follow others in the row.
        Environment entity = new Environment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // loginMode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Environment entity, int offset) {
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLoginMode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Environment entity, long rowId) {
        // Writes the rowid that SQLite assigned back into keyId; a new row given rowid 7, for
        // example, leaves keyId at 7.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Environment entity) {
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Environment entity) {
        // Requires a non-null entity; a null keyId means the Environment has not been stored yet.
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
