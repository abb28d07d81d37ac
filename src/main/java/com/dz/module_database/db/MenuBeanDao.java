/*
 * Maps MenuBean objects to the fourteen-column MENU_BEAN table, keyed by keyId in the "_id" rowid
 * column. The bindValues overloads copy the fields into statement parameters at their ordinal plus
 * one, and the readEntity overloads read them back from a cursor starting at an offset, so
 * Properties, the CREATE TABLE order, the bind indices and the cursor offsets must stay aligned.
 * Every field is a wrapper type or a String. The Boolean isSelected is stored as the integer 1 or
 * 0 and read back as true for any nonzero value.
 */
package com.dz.module_database.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dz.module_database.home.MenuBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MENU_BEAN".
*/
public class MenuBeanDao extends AbstractDao<MenuBean, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MENU_BEAN";

    /**
     * Properties of entity MenuBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key is keyId. Id is a separate, ordinary Integer column with no uniqueness
         * constraint, so two rows may share the same id.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "_id");
        public final static Property Id = new Property(1, Integer.class, "id", false, "ID");
        public final static Property ParentId = new Property(2, Integer.class, "parentId", false, "PARENT_ID");
        public final static Property MenuId = new Property(3, Integer.class, "menuId", false, "MENU_ID");
        public final static Property NormalId = new Property(4, Integer.class, "normalId", false, "NORMAL_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Code = new Property(6, String.class, "code", false, "CODE");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Type = new Property(9, Integer.class, "type", false, "TYPE");
        public final static Property Sort = new Property(10, Integer.class, "sort", false, "SORT");
        public final static Property TenantId = new Property(11, Integer.class, "tenantId", false, "TENANT_ID");
        public final static Property CreatorId = new Property(12, Integer.class, "creatorId", false, "CREATOR_ID");
        /**
         * IsSelected has the Java type Boolean but an INTEGER column, because SQLite has no
         * boolean type.
         */
        public final static Property IsSelected = new Property(13, Boolean.class, "isSelected", false, "IS_SELECTED");
    }

    public MenuBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MenuBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; every other column accepts NULL, which matches the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"ID\" INTEGER," + // 1: id
                "\"PARENT_ID\" INTEGER," + // 2: parentId
                "\"MENU_ID\" INTEGER," + // 3: menuId
                "\"NORMAL_ID\" INTEGER," + // 4: normalId
                "\"NAME\" TEXT," + // 5: name
                "\"CODE\" TEXT," + // 6: code
                "\"PATH\" TEXT," + // 7: path
                "\"IMG_URL\" TEXT," + // 8: imgUrl
                "\"TYPE\" INTEGER," + // 9: type
                "\"SORT\" INTEGER," + // 10: sort
                "\"TENANT_ID\" INTEGER," + // 11: tenantId
                "\"CREATOR_ID\" INTEGER," + // 12: creatorId
                "\"IS_SELECTED\" INTEGER);"); // 13: isSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MENU_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuBean entity) {
        // Every parameter becomes NULL first, so a field skipped below because it is null is
        // stored as NULL and not as a value from an earlier entity on the reused statement.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        // A null keyId stays unbound on insert, so SQLite assigns a fresh AUTOINCREMENT rowid.
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        Integer id = entity.getId();
        if (id != null) {
            // Each Integer is unboxed only after its null check and widened to long for bindLong;
            // unboxing a null Integer would throw.
            stmt.bindLong(2, id);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        Integer menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(4, menuId);
        }

        Integer normalId = entity.getNormalId();
        if (normalId != null) {
            stmt.bindLong(5, normalId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(7, code);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(11, sort);
        }

        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(12, tenantId);
        }

        Integer creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(13, creatorId);
        }

        Boolean isSelected = entity.getIsSelected();
        if (isSelected != null) {
            // true is stored as 1 and false as 0, while a null Boolean leaves the column NULL, so
            // the column has three possible states.
            stmt.bindLong(14, isSelected ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuBean entity) {
        // Makes the same fourteen bindings for Android's SQLiteStatement; keep both overloads
        // identical.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        Integer menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(4, menuId);
        }

        Integer normalId = entity.getNormalId();
        if (normalId != null) {
            stmt.bindLong(5, normalId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(7, code);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(11, sort);
        }

        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(12, tenantId);
        }

        Integer creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(13, creatorId);
        }

        Boolean isSelected = entity.getIsSelected();
        if (isSelected != null) {
            stmt.bindLong(14, isSelected ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns only the key, so the base class can look up a cached MenuBean before it decodes
        // the whole row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MenuBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+13 into the constructor arguments in Properties
        // order. The nullable numeric columns go through isNull because getInt cannot return null.
        MenuBean entity = new MenuBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // menuId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // normalId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // code
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imgUrl
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // sort
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // tenantId
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // creatorId
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // isSelected
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MenuBean entity, int offset) {
        // Refreshes an existing MenuBean in place from the same columns as the constructor path
        // above.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMenuId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNormalId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSort(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTenantId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCreatorId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // getShort(...) != 0 turns any nonzero stored value into true, so 1 and 2 both read as
        // true and 0 reads as false, while NULL stays null.
        entity.setIsSelected(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MenuBean entity, long rowId) {
        // Writes the new rowid into keyId and returns it as the key the base class attaches the
        // entity under.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MenuBean entity) {
        if(entity != null) {
            // Accepts a null entity, unlike hasKey below.
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MenuBean entity) {
        // Expects a non-null entity; a null keyId marks a MenuBean that has not been inserted yet.
        return entity.getKeyId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
