/* Stand-in for Tencent WCDB (its native SQLite build needs a device): the members this project calls, handed on to android.database.sqlite. */
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseErrorHandler;

import java.io.File;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens or creates the database file; WCDB's password (encryption) and cursor factory are not used here. */
    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password, Object factory, final DatabaseErrorHandler errorHandler) {
        final SQLiteDatabase[] opened = new SQLiteDatabase[1];
        // A corruption found while the file is still being opened reaches errorHandler with null,
        // since opened[0] is not yet set; WCDB passes the database object instead.
        opened[0] = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, dbObj -> errorHandler.onCorruption(opened[0])));
        return opened[0];
    }

    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        class WcdbCursor extends CursorWrapper implements Cursor {
            WcdbCursor(android.database.Cursor cursor) {
                super(cursor);
            }
        }
        return new WcdbCursor(cursor);
    }

    public int getVersion() { return db.getVersion(); }
    public void setVersion(int version) { db.setVersion(version); }
    public void execSQL(String sql) { db.execSQL(sql); }
    public void close() { db.close(); }
    public void beginTransaction() { db.beginTransaction(); }
    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
    public void endTransaction() { db.endTransaction(); }
    public long insert(String table, String nullColumnHack, ContentValues values) { return db.insert(table, nullColumnHack, values); }
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) { return db.update(table, values, whereClause, whereArgs); }
    public int delete(String table, String whereClause, String[] whereArgs) { return db.delete(table, whereClause, whereArgs); }
    public Cursor rawQuery(String sql, String[] selectionArgs) { return wrap(db.rawQuery(sql, selectionArgs)); }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }
}
