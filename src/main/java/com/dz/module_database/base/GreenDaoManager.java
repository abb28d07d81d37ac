package com.dz.module_database.base;

import android.content.Context;
import android.text.TextUtils;

import com.dz.module_database.db.DaoMaster;
import com.dz.module_database.db.DaoSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one database, and one DaoSession on it, per user id. The database of a user is the file
 * "&lt;userId&gt;.db"; the default database, used without a user id, is {@link #DEFAULT_DB_NAME}.
 * Instances are cached for the life of the process, so every caller asking for the same user gets
 * the same session and its identity scope.
 */
public class GreenDaoManager {

    /**
     * Name of the database used before a user is known (advertisements, for example).
     */
    public static final String DEFAULT_DB_NAME = "dzwy.db";

    /**
     * Cache key of the default database. User ids are never empty here, so "" cannot clash with a
     * user's entry.
     */
    private static final String DEFAULT_KEY = "";

    private static final Map<String, GreenDaoManager> INSTANCES = new HashMap<>();

    private final DaoMaster daoMaster;
    private final DaoSession daoSession;

    private GreenDaoManager(Context context, String dbName) {
        // The application context keeps the open helper from holding on to an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // DevOpenHelper drops and recreates every table when SCHEMA_VERSION changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, dbName);
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    /**
     * The default database, shared by all users.
     */
    public static GreenDaoManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * The database of the given user. A null or empty userId gives the default database.
     * context is only needed the first time a database is opened; later calls may pass null.
     */
    public static synchronized GreenDaoManager getInstance(Context context, String userId) {
        String key = TextUtils.isEmpty(userId) ? DEFAULT_KEY : userId;
        GreenDaoManager instance = INSTANCES.get(key);
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("A context is needed to open database " + dbName(key));
            }
            instance = new GreenDaoManager(context, dbName(key));
            INSTANCES.put(key, instance);
        }
        return instance;
    }

    private static String dbName(String key) {
        return DEFAULT_KEY.equals(key) ? DEFAULT_DB_NAME : key + ".db";
    }

    public DaoSession getSession() {
        return daoSession;
    }
}
