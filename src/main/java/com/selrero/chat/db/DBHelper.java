/*
 * Opens or creates a named database file under the app's databases directory and then runs each
 * table-creation statement that a subclass supplies. The constructor does everything in order: it
 * makes the directory, opens the file with a corruption handler that only logs, replaces a
 * version-0 file, and creates tables. Subclasses reach the open handle through getSqLiteDatabase
 * and decide the schema through getCreateTableMap. An exception at any step stops the remaining
 * steps and is not rethrown.
 */
package com.selrero.chat.db;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.Map;

public abstract class DBHelper{
    private static final boolean ShowTraceLog = false;
    private SQLiteDatabase sqLiteDatabase;
    public SQLiteDatabase getSqLiteDatabase() {
        return sqLiteDatabase;
    }

    public void setSqLiteDatabase(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    Context context;
    public DBHelper(Context context, String dbName) {
        this.context = context;
        try {
            // The parent directory has to exist before openOrCreateDatabase can create a file
            // inside it.
            String fileString=context.getApplicationInfo().dataDir +"/databases/";
            File f=new File(fileString);
            if(!f.exists()){
                f.mkdirs();
            }
            // The File is kept so that deleteDatabase can remove this path if it has to be
            // replaced.
            File dbFile = new File(context.getDatabasePath(dbName).getPath());
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName).getPath(), null, null, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                    Log.i("DBHelper", "==========================================onCorruption START========================================");
                    Log.i("DBHelper",sqLiteDatabase.getVersion()+"");
                    Log.i("DBHelper", "==========================================onCorruption END==========================================");
                }
            });
            // Later opens read version 1, so the file and its data are kept.
            final int version = sqLiteDatabase.getVersion();
            // A fresh database (version 0) is recreated and marked as version 1
            if (version == 0) {
                sqLiteDatabase.close();
                SQLiteDatabase.deleteDatabase(dbFile);
                sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName).getPath(), null, null, new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                        Log.i("DBHelper", "==========================================onCorruption START========================================");
                        Log.i("DBHelper",sqLiteDatabase.getVersion()+"");
                        Log.i("DBHelper", "==========================================onCorruption END==========================================");
                    }
                });
                sqLiteDatabase.setVersion(1);

            }
            Log.v("Version", sqLiteDatabase.getVersion()+"");

            // 创建表
            createTable();
        } catch (Exception ee) {
        }
    }


    //获取需要创建的表
    public abstract Map<String,String> getCreateTableMap();
    /**
     * Runs on every construction, so each statement must succeed when its table already exists;
     * the order follows the map's key iteration.
     */
    private void createTable() {
        Map<String,String> createTableMap = getCreateTableMap();
        for (String key: createTableMap.keySet()) {
            getSqLiteDatabase().execSQL(createTableMap.get(key));
        }
    }

    public void closeDB(){
        getSqLiteDatabase().close();
    }



}
