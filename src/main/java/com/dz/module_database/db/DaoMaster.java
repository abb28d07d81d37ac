/*
 * Defines the database schema of fifteen entity tables and opens sessions on it. createAllTables
 * and dropAllTables run each DAO's DDL in a fixed order, OpenHelper creates the tables when the
 * database file is first made, and DevOpenHelper rebuilds them whenever the stored version
 * differs. A DaoMaster wraps an open Database, records one DaoConfig per registered DAO class, and
 * passes that map to every DaoSession it creates. SCHEMA_VERSION is what Android compares with the
 * version stored in the file to decide whether onUpgrade runs.
 */
package com.dz.module_database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 48): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes an existing database open with a lower old version, so onUpgrade
     * runs; with DevOpenHelper that discards all stored rows.
     */
    public static final int SCHEMA_VERSION = 48;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Any failing statement throws, leaving the later tables uncreated; when called from
        // onCreate, the Android open helper's transaction rolls the partial work back.
        DeviceDao.createTable(db, ifNotExists);
        DeviceMeterDao.createTable(db, ifNotExists);
        ShotCutImgDao.createTable(db, ifNotExists);
        SpaceDao.createTable(db, ifNotExists);
        StandardDao.createTable(db, ifNotExists);
        StandardDetailDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        TaskImageDao.createTable(db, ifNotExists);
        AdvertisementDao.createTable(db, ifNotExists);
        EnvironmentDao.createTable(db, ifNotExists);
        MenuBeanDao.createTable(db, ifNotExists);
        MenuPowerDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        WorkOrderDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table missing from an older schema is skipped instead of failing
        // the whole drop.
        DeviceDao.dropTable(db, ifExists);
        DeviceMeterDao.dropTable(db, ifExists);
        ShotCutImgDao.dropTable(db, ifExists);
        SpaceDao.dropTable(db, ifExists);
        StandardDao.dropTable(db, ifExists);
        StandardDetailDao.dropTable(db, ifExists);
        TaskDao.dropTable(db, ifExists);
        TaskImageDao.dropTable(db, ifExists);
        AdvertisementDao.dropTable(db, ifExists);
        EnvironmentDao.dropTable(db, ifExists);
        MenuBeanDao.dropTable(db, ifExists);
        MenuPowerDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        WorkOrderDao.dropTable(db, ifExists);
    }
    
    /**
     * Supplies only table creation; onUpgrade is left to subclasses such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passes SCHEMA_VERSION so the helper can compare the file's stored version with the
            // current schema on open.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a database with no schema yet, so ifNotExists false is
            // expected to succeed here.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first is required because onCreate passes ifNotExists false and would fail
            // on any table that still exists.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade before the
        // session is returned.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android SQLiteDatabase in greenDAO's StandardDatabase adapter so both
        // constructors share the Database-based path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call builds a DaoConfig from the DAO class and stores it in daoConfigMap;
        // DaoSession looks up every DAO there, so a DAO added to the session must also be
        // registered here.
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceMeterDao.class);
        registerDaoClass(ShotCutImgDao.class);
        registerDaoClass(SpaceDao.class);
        registerDaoClass(StandardDao.class);
        registerDaoClass(StandardDetailDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(TaskImageDao.class);
        registerDaoClass(AdvertisementDao.class);
        registerDaoClass(EnvironmentDao.class);
        registerDaoClass(MenuBeanDao.class);
        registerDaoClass(MenuPowerDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(WorkOrderDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same key twice returns the
        // same object; the overload below lets callers pick another scope type, such as None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
