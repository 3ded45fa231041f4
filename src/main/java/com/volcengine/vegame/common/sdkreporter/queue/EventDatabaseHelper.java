/*
 * Opens and versions the SQLite database that holds queued report events, and shares one
 * connection among all callers. getInstance hands out one process-wide helper. The two get methods
 * open the real connection only while openCount is zero and otherwise return the same object.
 * releaseDatabase closes it when the count falls back to zero, so each successful get needs one
 * matching release. The schema version picks both the table name and its columns, and a version
 * change builds the new table and drops the old one rather than migrating rows.
 */
package com.volcengine.vegame.common.sdkreporter.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance under instanceLock; the Context from the first call is the one
     * kept, and later Contexts are ignored.
     */
    public static EventDatabaseHelper instance;
    public static final Object instanceLock = new Object();

    /**
     * 保存UUID和EventId的关联关系
     */
    public static final String COLUMN_EVENT_UUID = "uuid";
    /**
     * 保存事件名
     */
    public static final String COLUMN_EVENT_NAME = "eventName";
    /**
     * 保存事件内容
     */
    public static final String COLUMN_EVENT_CONTENT = "content";
    /**
     * 重试次数
     */
    public static final String COLUMN_ATTEMPT_COUNT = "transmissionCount";
    /**
     * 事件优先级
     */
    public static final String COLUMN_EVENT_PRIORITY = "priority";
    /**
     * 事件上传失败原因
     */
    public static final String COLUMN_EVENT_FAILURE_REASON = "failedCodes";
    /**
     * 事件类型
     */
    public static final String COLUMN_EVENT_TYPE_ID = "typeId";

    private static final String BASED_TABLE_NAME = "SQLiteEventPersistence";

    /**
     * Versions up to 2 get a table without the failedCodes column; later versions add it as TEXT
     * before typeId. For version 4 the statement targets SQLiteEventPersistence_4.
     */
    public static void createTable(SQLiteDatabase db, int version) {
        String sql;
        if (version <= 2) {
            sql = String.format("CREATE TABLE if not exists %s (%s INTEGER PRIMARY KEY,%s TEXT,%s TEXT,%s BLOB,%s INT8,%s INT,%s INT8)",
                    tableName(version), "id", COLUMN_EVENT_UUID, COLUMN_EVENT_NAME, COLUMN_EVENT_CONTENT,
                    COLUMN_EVENT_PRIORITY, COLUMN_ATTEMPT_COUNT, COLUMN_EVENT_TYPE_ID);
        } else {
            sql = String.format("CREATE TABLE if not exists %s (%s INTEGER PRIMARY KEY,%s TEXT,%s TEXT,%s BLOB,%s INT8,%s INT,%s TEXT,%s INT8)",
                    tableName(version), "id", COLUMN_EVENT_UUID, COLUMN_EVENT_NAME, COLUMN_EVENT_CONTENT,
                    COLUMN_EVENT_PRIORITY, COLUMN_ATTEMPT_COUNT, COLUMN_EVENT_FAILURE_REASON, COLUMN_EVENT_TYPE_ID);
        }
        db.execSQL(sql);
    }

    public final int version;

    /**
     * Number of callers currently holding database; read and written only under connectionLock,
     * together with database.
     */
    public int openCount = 0;
    public SQLiteDatabase database;
    public final Object connectionLock = new Object();

    /**
     * The version given to SQLiteOpenHelper and the version field are both 4, so onCreate and the
     * upgrade hooks build the version-4 table.
     */
    public EventDatabaseHelper(Context context) {
        super(context, "cp_cg_event_report.db", null, 4);
        this.version = 4;
    }

    public static EventDatabaseHelper getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance != null) {
                return instance;
            }
            return instance = new EventDatabaseHelper(context);
        }
    }

    /**
     * Example: 2 gives SQLiteEventPersistence, and 4 gives SQLiteEventPersistence_4.
     */
    public static String tableName(int version) {
        if (version <= 2) {
            return BASED_TABLE_NAME;
        }
        return BASED_TABLE_NAME + "_" + version;
    }

    public final void releaseDatabase() {
        synchronized (connectionLock) {
            // Only the last holder closes the connection; earlier releases just decrement. Close
            // errors are swallowed, and database is cleared either way.
            if (--openCount > 0) {
                return;
            }
            try {
                database.close();
            } catch (Throwable ignored) {
            }
            database = null;
        }
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        synchronized (connectionLock) {
            // Later callers share whatever connection the first caller opened, even if that one is
            // writable.
            if (openCount == 0) {
                database = super.getReadableDatabase();
            }

            if (database == null) {
                return null;
            } else {
                openCount++;
                return database;
            }
        }
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        synchronized (connectionLock) {
            if (openCount == 0) {
                database = super.getWritableDatabase();
            }

            if (database == null) {
                return null;
            } else {
                openCount++;
                return database;
            }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTable(db, version);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same create-then-drop as onUpgrade: newVersion names the table to build and oldVersion
        // names the one to discard.
        createTable(db, newVersion);
        // 新增一个数据库表，直接删除旧的数据库
        db.execSQL("drop table if exists " + tableName(oldVersion));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: going from 2 to 4 creates SQLiteEventPersistence_4 and drops
        // SQLiteEventPersistence, and no rows are copied across.
        createTable(db, newVersion);
        // 新增一个数据库表，直接删除旧的数据库
        db.execSQL("drop table if exists " + tableName(oldVersion));
    }
}
