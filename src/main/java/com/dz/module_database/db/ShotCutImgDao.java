/*
 * Stores ShotCutImg records in the SHOT_CUT_IMG table through greenDAO. The table has a local _id
 * key, a required TASK_ID, and the text columns BUILD_SPACE_ID, ORIGIN_URL, THUMB_IMG_URL and
 * IMG_URL. AbstractDao calls bindValues to fill insert and update statements, readEntity to build
 * objects from cursor rows starting at a given offset, and updateKeyAfterInsert to put the new row
 * id into keyId. TASK_ID is handled apart from the other columns because it maps to a primitive
 * long and is never NULL.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.equipment.ShotCutImg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SHOT_CUT_IMG".
*/
public class ShotCutImgDao extends AbstractDao<ShotCutImg, Long> {

    public static final String TABLENAME = "SHOT_CUT_IMG";

    /**
     * Properties of entity ShotCutImg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        /**
         * TaskId uses long.class rather than Long.class, matching the NOT NULL column and the
         * unconditional bind and read below.
         */
        public final static Property TaskId = new Property(1, long.class, "taskId", false, "TASK_ID");
        public final static Property BuildSpaceId = new Property(2, String.class, "buildSpaceId", false, "BUILD_SPACE_ID");
        public final static Property OriginUrl = new Property(3, String.class, "originUrl", false, "ORIGIN_URL");
        public final static Property ThumbImgUrl = new Property(4, String.class, "thumbImgUrl", false, "THUMB_IMG_URL");
        public final static Property ImgUrl = new Property(5, String.class, "imgUrl", false, "IMG_URL");
    }

    public ShotCutImgDao(DaoConfig config) {
        super(config);
    }
    
    public ShotCutImgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TASK_ID is declared NOT NULL, so an insert that left it unbound would fail; the other
        // five columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOT_CUT_IMG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"TASK_ID\" INTEGER NOT NULL ," + // 1: taskId
                "\"BUILD_SPACE_ID\" TEXT," + // 2: buildSpaceId
                "\"ORIGIN_URL\" TEXT," + // 3: originUrl
                "\"THUMB_IMG_URL\" TEXT," + // 4: thumbImgUrl
                "\"IMG_URL\" TEXT);"); // 5: imgUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOT_CUT_IMG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShotCutImg entity) {
        // Cleared because the statement is reused; the nullable text fields skipped below then go
        // in as NULL rather than as the last entity's values.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        // Bound without a null check because TaskId is a primitive long property; a value of 0 is
        // stored as 0, not as NULL.
        stmt.bindLong(2, entity.getTaskId());

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }

        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(4, originUrl);
        }

        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(5, thumbImgUrl);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            // IMG_URL has ordinal 5, so its bind index is 6.
            stmt.bindString(6, imgUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShotCutImg entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must use the
        // same index for each column.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getTaskId());

        String buildSpaceId = entity.getBuildSpaceId();
        if (buildSpaceId != null) {
            stmt.bindString(3, buildSpaceId);
        }

        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(4, originUrl);
        }

        String thumbImgUrl = entity.getThumbImgUrl();
        if (thumbImgUrl != null) {
            stmt.bindString(5, thumbImgUrl);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(6, imgUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ShotCutImg readEntity(Cursor cursor, int offset) {
        // taskId is read with a plain getLong and no isNull check, since the NOT NULL column
        // always holds a value; the string columns still map NULL to null.
        ShotCutImg entity = new ShotCutImg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildSpaceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // originUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // imgUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ShotCutImg entity, int offset) {
        // Overwrites every field of the given object from the row, so fields whose columns are
        // NULL become null.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.getLong(offset + 1));
        entity.setBuildSpaceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOriginUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ShotCutImg entity, long rowId) {
        // Copies SQLite's new rowid into keyId. For example, the first insert into an empty table
        // gives rowId 1, so keyId becomes 1 and hasKey then returns true.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ShotCutImg entity) {
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShotCutImg entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
