/*
 * Stores IM sync keys in one private preferences file: a single key under sync_key, and one key
 * per super group named group_ followed by the group id. load reads the file into memory. Each
 * save method updates memory first and then commits to the file, so the getters reflect a save at
 * once. Before load runs, getSyncKey returns 0 and the map is empty.
 */
package com.torvinor.bauhinia.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the IM sync keys (the message and each super group's) in a preferences file.
 */
public class SyncKeyHandler implements com.torvinor.im.SyncKeyHandler {

    private static final String SYNC_KEY = "sync_key";
    private static final String GROUP_PREFIX = "group_";
    private final SharedPreferences preferences;
    private long syncKey;
    private final HashMap<Long, Long> superGroupSyncKeys = new HashMap<>();

    public SyncKeyHandler(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void load() {
        syncKey = preferences.getLong(SYNC_KEY, 0);
        superGroupSyncKeys.clear();
        // Scans every entry and keeps those with the group prefix, reading the rest of the key as
        // the group id; for example, group_42 maps 42 to its stored long. Any other group_ key or
        // non-long value makes Long.valueOf or the cast throw.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(GROUP_PREFIX)) {
                superGroupSyncKeys.put(Long.valueOf(entry.getKey().substring(GROUP_PREFIX.length())), (Long) entry.getValue());
            }
        }
    }

    public long getSyncKey() {
        return syncKey;
    }

    public HashMap<Long, Long> getSuperGroupSyncKeys() {
        // Returns the live map, not a copy, so later loads and saves change what the caller holds.
        return superGroupSyncKeys;
    }

    @Override
    public boolean saveSyncKey(long syncKey) {
        this.syncKey = syncKey;
        // commit writes synchronously and returns whether it succeeded; the in-memory key is
        // already updated even if the write fails.
        return preferences.edit().putLong(SYNC_KEY, syncKey).commit();
    }

    @Override
    public boolean saveGroupSyncKey(long groupID, long syncKey) {
        superGroupSyncKeys.put(groupID, syncKey);
        return preferences.edit().putLong(GROUP_PREFIX + groupID, syncKey).commit();
    }
}
