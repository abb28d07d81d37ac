/*
 * Maps MenuPower objects to rows of the MENU_POWER table for greenDAO. It holds the column list in
 * Properties, the CREATE and DROP statements, and the conversions in both directions. The base
 * AbstractDao calls bindValues to fill insert and update statements, readKey and readEntity to
 * turn cursor rows into objects, and updateKeyAfterInsert to copy the new row id back. All of
 * these share one column order: _id, PARENT_ID and CODE are positions 0 to 2 in Properties and in
 * cursors, and 1 to 3 as bind indexes, so a new column must take the same slot everywhere.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.home.MenuPower;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MENU_POWER".
*/
public class MenuPowerDao extends AbstractDao<MenuPower, Long> {

    public static final String TABLENAME = "MENU_POWER";

    /**
     * Properties of entity MenuPower.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; only KeyId is the key, and it maps onto SQLite's _id column.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property ParentId = new Property(1, Integer.class, "parentId", false, "PARENT_ID");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    }

    public MenuPowerDao(DaoConfig config) {
        super(config);
    }
    
    public MenuPowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_POWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"PARENT_ID\" INTEGER," + // 1: parentId
                "\"CODE\" TEXT);"); // 2: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MENU_POWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuPower entity) {
        // Statements are reused between entities, so old bindings are cleared first; a field
        // skipped below because it is null then goes in as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            // A null keyId leaves _id unbound, and therefore NULL, so SQLite assigns the next
            // AUTOINCREMENT id on insert.
            stmt.bindLong(1, keyId);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuPower entity) {
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin, so the key is at offset
        // itself; with offset 3, for example, CODE is read from index 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MenuPower readEntity(Cursor cursor, int offset) {
        MenuPower entity = new MenuPower( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // code
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MenuPower entity, int offset) {
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MenuPower entity, long rowId) {
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MenuPower entity) {
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MenuPower entity) {
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
