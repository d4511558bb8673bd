/*
 * Keeps one SQLiteOpenHelper behind a lazily built singleton. Every data method is synchronized on
 * the instance, and close takes that same lock, so closing waits for work in flight. queryApps
 * reads the rows in position order, and save updates a row by package name or appends a new one
 * after the highest position. saveOrder rewrites the positions in one transaction. The table is
 * created on the first open.
 */
package com.galretix.primebox.greendaohelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gspace.framework.util.AppContextHolder;
import com.galretix.primebox.data.model.AppItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of the app grid: one row per app with its user and its place in the grid.
 * (Its SQLiteOpenHelper is inside: the static close() can't be the helper's own.)
 */
public class DaoManager {
    private static final String DB_NAME = "primebox_apps.db";
    private static final String TABLE = "app_item";
    private static DaoManager instance;
    private final OpenHelper helper;

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // The schema version is 1, and SQLiteOpenHelper calls onUpgrade only when this number
            // rises.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because package_name is the primary key, there is one row per package whatever its
            // user_id.
            db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, user_id INTEGER NOT NULL,"
                    + " position INTEGER NOT NULL, app_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DaoManager(Context context) {
        helper = new OpenHelper(context);
    }

    /**
     * The class lock is the same one close holds, so getInstance waits while a close is running
     * and then builds a fresh instance.
     */
    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager(AppContextHolder.getContext());
        }
        return instance;
    }

    /**
     * Closes the database; the next getInstance opens it again. Waits for a query or write that
     * runs on another thread (they hold the instance's lock).
     */
    public static synchronized void close() {
        if (instance != null) {
            synchronized (instance) {
                instance.helper.close();
            }
            instance = null;
        }
    }

    private SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /** The stored apps in grid order (label and package only; icons are loaded by the caller). */
    public synchronized List<AppItemModel> queryApps() {
        List<AppItemModel> list = new ArrayList<>();
        // Column indexes 0, 1 and 2 match the reads below; position is used only for sorting and
        // is never read.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"package_name", "user_id", "app_name"},
                null, null, null, null, "position ASC")) {
            while (c.moveToNext()) {
                AppItemModel model = new AppItemModel();
                model.pkgName = c.getString(0);
                model.userId = c.getInt(1);
                model.appName = c.getString(2);
                list.add(model);
            }
        }
        return list;
    }

    /** Updates a stored app, or stores a new one after the last. */
    public synchronized void save(AppItemModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", model.userId);
        values.put("app_name", model.appName);
        // The update runs first, so for an existing package only user_id and app_name change and
        // its position is kept.
        int updated = db.update(TABLE, values, "package_name = ?", new String[]{model.pkgName});
        if (updated == 0) {
            long next = 0;
            // MAX on an empty table returns one row holding NULL, which the isNull check catches.
            // Stored positions 0, 1 and 4 give next = 5, and an empty table gives 0.
            try (Cursor c = db.rawQuery("SELECT MAX(position) FROM " + TABLE, null)) {
                if (c.moveToFirst() && !c.isNull(0)) {
                    next = c.getLong(0) + 1;
                }
            }
            values.put("package_name", model.pkgName);
            values.put("position", next);
            db.insert(TABLE, null, values);
        }
    }

    public synchronized void delete(String packageName) {
        getWritableDatabase().delete(TABLE, "package_name = ?", new String[]{packageName});
    }

    /** Stores the given order: the package at index i gets position i. */
    public synchronized void saveOrder(List<String> packageNames) {
        SQLiteDatabase db = getWritableDatabase();
        // A single transaction stores the whole order or none of it. Names with no row match
        // nothing, and stored packages missing from the list keep their old position values.
        db.beginTransaction();
        try {
            for (int i = 0; i < packageNames.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                db.update(TABLE, values, "package_name = ?", new String[]{packageNames.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
