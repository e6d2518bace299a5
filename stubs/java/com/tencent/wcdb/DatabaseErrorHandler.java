/* Stand-in for Tencent WCDB (its native SQLite build needs a device): the members this project calls, handed on to android.database.sqlite. */
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
