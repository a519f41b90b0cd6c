package com.dorvolin.sdk.module.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.module.download.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的存取（SQLite，库名 dorvolin_download.db），一个包名一行。
 * <p>
 * Values always go in as bound parameters or ContentValues, never joined into the SQL text.
 */
public class DownloadDao {

    private static final String DB_NAME = "dorvolin_download.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "download_info";
    private static final String COL_PACKAGE_NAME = "package_name";
    private static final String COL_DOWNLOAD_URL = "download_url";
    private static final String COL_FILE_PATH = "file_path";
    private static final String COL_CURRENT_POSITION = "current_position";
    private static final String COL_TOTAL_LENGTH = "total_length";
    private static final String COL_STATUS = "status";
    private static final String COL_LAST_MODIFIED = "last_modified";

    private static final String[] COLUMNS = {COL_PACKAGE_NAME, COL_DOWNLOAD_URL, COL_FILE_PATH,
            COL_CURRENT_POSITION, COL_TOTAL_LENGTH, COL_STATUS, COL_LAST_MODIFIED};

    private static volatile DownloadDao instance;

    private final Context context;
    private final DbHelper helper;

    /**
     * The DAO is bound to the Application that ContextHolder holds; it is built again only if
     * that Application is a different one (which happens between test runs, never in a game).
     */
    public static DownloadDao getInstance() {
        Context current = ContextHolder.getContext();
        if (instance == null || instance.context != current) {
            synchronized (DownloadDao.class) {
                if (instance == null || instance.context != current) {
                    instance = new DownloadDao(current);
                }
            }
        }
        return instance;
    }

    private DownloadDao(Context context) {
        this.context = context;
        this.helper = new DbHelper(context);
    }

    /**
     * 按包名查找下载记录，没有时返回 null。
     */
    public synchronized DownloadInfo findByPackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, COL_PACKAGE_NAME + " = ?",
                    new String[]{packageName}, null, null, null);
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 全部下载记录。
     */
    public synchronized List<DownloadInfo> findAll() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid");
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 保存记录：同一包名已有记录时整行替换。
     */
    public synchronized void save(DownloadInfo info) {
        if (info == null || info.getPackageName() == null) {
            return;
        }
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新该包名已保存的那一行；没有记录时什么也不做。
     */
    public synchronized void update(DownloadInfo info) {
        if (info == null || info.getPackageName() == null) {
            return;
        }
        helper.getWritableDatabase().update(TABLE, toValues(info), COL_PACKAGE_NAME + " = ?",
                new String[]{info.getPackageName()});
    }

    /**
     * 删除该包名的记录。
     */
    public synchronized void deleteByPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        helper.getWritableDatabase().delete(TABLE, COL_PACKAGE_NAME + " = ?", new String[]{packageName});
    }

    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE_NAME, info.getPackageName());
        values.put(COL_DOWNLOAD_URL, info.getDownloadUrl());
        values.put(COL_FILE_PATH, info.getFilePath());
        values.put(COL_CURRENT_POSITION, info.getCurrentPosition());
        values.put(COL_TOTAL_LENGTH, info.getTotalLength());
        values.put(COL_STATUS, info.getStatus());
        values.put(COL_LAST_MODIFIED, info.getLastModified());
        return values;
    }

    private static DownloadInfo read(Cursor cursor) {
        return new DownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getLong(3), cursor.getLong(4), cursor.getInt(5), cursor.getString(6));
    }

    /**
     * Opens dorvolin_download.db and creates its one table.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COL_PACKAGE_NAME + " TEXT PRIMARY KEY NOT NULL, "
                    + COL_DOWNLOAD_URL + " TEXT, "
                    + COL_FILE_PATH + " TEXT, "
                    + COL_CURRENT_POSITION + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_TOTAL_LENGTH + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_STATUS + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_LAST_MODIFIED + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
