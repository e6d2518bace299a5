/* Stand-in for Tencent WCDB (its native SQLite build needs a device): the members this project calls, handed on to android.database.sqlite. */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
