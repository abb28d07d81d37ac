/*
 * Maps Advertisement objects to rows of the ADVERTISEMENT table for greenDAO. Properties fixes
 * each field's column index and name, createTable and dropTable issue the DDL, bindValues writes
 * an entity into a prepared statement, and the readEntity methods rebuild an entity from a cursor
 * row. All of these share one column order, from keyId at index 0 to adImgTitle at index 10, so
 * the CREATE TABLE text, the bind positions and the cursor offsets must always change together.
 * The row key is the SQLite "_id" column, not the separate "ID" value, and updateKeyAfterInsert
 * copies the assigned row id back into the entity after each insert.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.home.Advertisement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ADVERTISEMENT".
*/
public class AdvertisementDao extends AbstractDao<Advertisement, Long> {

    /**
     * Must match the name written into createTable and dropTable, which spell it out literally
     * instead of reading this constant.
     */
    public static final String TABLENAME = "ADVERTISEMENT";

    /**
     * Properties of entity Advertisement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only KeyId passes true as the primary-key flag, which is why the DAO's key type is Long;
         * its column "_id" is separate from the Integer "ID" column of Id, which is plain data
         * that may be null or repeat across rows.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        /**
         * Each ordinal equals the cursor offset used in readEntity and is one less than the bind
         * position in bindValues; for example AdImgTitle, ordinal 10, is read at offset + 10 and
         * bound at position 11.
         */
        public final static Property Id = new Property(1, Integer.class, "id", false, "ID");
        public final static Property AdCode = new Property(2, String.class, "adCode", false, "AD_CODE");
        public final static Property AdName = new Property(3, String.class, "adName", false, "AD_NAME");
        public final static Property AdTitle = new Property(4, String.class, "adTitle", false, "AD_TITLE");
        public final static Property AdImgUrl = new Property(5, String.class, "adImgUrl", false, "AD_IMG_URL");
        public final static Property AdImgLink = new Property(6, String.class, "adImgLink", false, "AD_IMG_LINK");
        public final static Property AdStartTime = new Property(7, String.class, "adStartTime", false, "AD_START_TIME");
        public final static Property AdEndTime = new Property(8, String.class, "adEndTime", false, "AD_END_TIME");
        public final static Property IsEnabled = new Property(9, String.class, "isEnabled", false, "IS_ENABLED");
        public final static Property AdImgTitle = new Property(10, String.class, "adImgTitle", false, "AD_IMG_TITLE");
    }


    public AdvertisementDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, passing itself and its own cloned config so that the DAO works
     * inside that session's identity scope.
     */
    public AdvertisementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement begins "CREATE TABLE IF NOT EXISTS", so it does nothing on an
        // existing table; with false SQLite raises an error if the table is already there, which
        // is how OpenHelper.onCreate calls it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on "_id" makes SQLite hand out ids that are not reused after deletes; no
        // column is NOT NULL, which matches bindValues leaving null fields unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"ADVERTISEMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"ID\" INTEGER," + // 1: id
                "\"AD_CODE\" TEXT," + // 2: adCode
                "\"AD_NAME\" TEXT," + // 3: adName
                "\"AD_TITLE\" TEXT," + // 4: adTitle
                "\"AD_IMG_URL\" TEXT," + // 5: adImgUrl
                "\"AD_IMG_LINK\" TEXT," + // 6: adImgLink
                "\"AD_START_TIME\" TEXT," + // 7: adStartTime
                "\"AD_END_TIME\" TEXT," + // 8: adEndTime
                "\"IS_ENABLED\" TEXT," + // 9: isEnabled
                "\"AD_IMG_TITLE\" TEXT);"); // 10: adImgTitle
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails in SQLite; DevOpenHelper
        // passes true so upgrades from older schemas do not stop here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADVERTISEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Advertisement entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so without clearing, a null field would keep the previous entity's value; cleared
        // parameters go in as SQL NULL.
        stmt.clearBindings();
 
        // When keyId is null the first parameter stays NULL, so on insert SQLite assigns the next
        // "_id", which updateKeyAfterInsert then writes back.
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            // The Integer is widened to long for bindLong; positions are 1-based, hence column
            // ordinal 1 uses position 2.
            stmt.bindLong(2, id);
        }
 
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(3, adCode);
        }
 
        String adName = entity.getAdName();
        if (adName != null) {
            stmt.bindString(4, adName);
        }
 
        String adTitle = entity.getAdTitle();
        if (adTitle != null) {
            stmt.bindString(5, adTitle);
        }
 
        String adImgUrl = entity.getAdImgUrl();
        if (adImgUrl != null) {
            stmt.bindString(6, adImgUrl);
        }
 
        String adImgLink = entity.getAdImgLink();
        if (adImgLink != null) {
            stmt.bindString(7, adImgLink);
        }
 
        String adStartTime = entity.getAdStartTime();
        if (adStartTime != null) {
            stmt.bindString(8, adStartTime);
        }
 
        String adEndTime = entity.getAdEndTime();
        if (adEndTime != null) {
            stmt.bindString(9, adEndTime);
        }
 
        String isEnabled = entity.getIsEnabled();
        if (isEnabled != null) {
            stmt.bindString(10, isEnabled);
        }
 
        String adImgTitle = entity.getAdImgTitle();
        if (adImgTitle != null) {
            stmt.bindString(11, adImgTitle);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the Android SQLiteStatement path; any
     * change in one must be copied to the other or the two paths write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Advertisement entity) {
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(3, adCode);
        }
 
        String adName = entity.getAdName();
        if (adName != null) {
            stmt.bindString(4, adName);
        }
 
        String adTitle = entity.getAdTitle();
        if (adTitle != null) {
            stmt.bindString(5, adTitle);
        }
 
        String adImgUrl = entity.getAdImgUrl();
        if (adImgUrl != null) {
            stmt.bindString(6, adImgUrl);
        }
 
        String adImgLink = entity.getAdImgLink();
        if (adImgLink != null) {
            stmt.bindString(7, adImgLink);
        }
 
        String adStartTime = entity.getAdStartTime();
        if (adStartTime != null) {
            stmt.bindString(8, adStartTime);
        }
 
        String adEndTime = entity.getAdEndTime();
        if (adEndTime != null) {
            stmt.bindString(9, adEndTime);
        }
 
        String isEnabled = entity.getIsEnabled();
        if (isEnabled != null) {
            stmt.bindString(10, isEnabled);
        }
 
        String adImgTitle = entity.getAdImgTitle();
        if (adImgTitle != null) {
            stmt.bindString(11, adImgTitle);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start within the cursor row, 0 for a plain query
        // and larger when the row also holds other columns in front; a NULL "_id" gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Advertisement readEntity(Cursor cursor, int offset) {
        // Arguments follow the Advertisement constructor's parameter order, which must match the
        // column order; isNull is checked first because getLong, getInt and the like cannot return
        // null.
        Advertisement entity = new Advertisement(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // adCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // adImgUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adImgLink
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // adStartTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // adEndTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // isEnabled
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // adImgTitle
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Advertisement entity, int offset) {
        // Refills an existing object in place, overwriting every field, so a NULL column resets
        // its field to null instead of leaving the old value.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAdCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdImgLink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAdStartTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdEndTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsEnabled(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAdImgTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Advertisement entity, long rowId) {
        // rowId is the SQLite rowid returned by the insert, which for an INTEGER PRIMARY KEY
        // column equals "_id"; storing it lets later update or delete calls on the same object
        // find its row.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Advertisement entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Advertisement entity) {
        // greenDAO's save uses this result to choose between update, when a key is present, and
        // insert, when it is not.
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities in place, which the
        // setter-based readEntity supports.
        return true;
    }
    
}
