/*
 * Wraps one private SharedPreferences file behind a per-application singleton. getInstance caches
 * an instance tied to the application context, readers fetch by key or by key prefix, and writes
 * are gathered in an Editor and flushed to the underlying SharedPreferences editor in one apply or
 * commit.
 */
package app.vpn.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's key-value store: one SharedPreferences file, one instance per application.
 */
public class LocalStorage {
    public static final String PREFS_NAME = "com.anchorfree.hydrasdk.prefs";
    public static LocalStorage instance;
    public final Context context;
    public final SharedPreferences prefs;

    public LocalStorage(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LocalStorage getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The instance is rebuilt when the caller's application context differs from the cached
        // one, so an old context is not kept; with the same context every call returns the same
        // object.
        if (instance == null || instance.context != app) {
            instance = new LocalStorage(app);
        }
        return instance;
    }

    // Keys that start with the prefix
    public List<String> getKeys(String prefix) {
        List<String> keys = new ArrayList<>();
        // getAll returns every stored entry, so each call scans the whole file; the keys come back
        // in the map's iteration order, not sorted.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /**
     * Collects changes (changes and values are both string puts), removals and longs, and writes
     * them on apply() or commit().
     */
    public static class Editor {
        public final SharedPreferences.Editor editor;
        public final Map<String, String> changes = new HashMap<>();
        public final Map<String, String> values = new HashMap<>();
        public final Collection<String> removals = new ArrayList<>();
        public final Map<String, Long> longs = new HashMap<>();

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putLong(String key, long value) {
            longs.put(key, value);
            return this;
        }

        public void apply() {
            collect().apply();
        }

        public boolean commit() {
            return collect().commit();
        }

        /**
         * Removals go first, then both string maps, then longs; if a key is in both changes and
         * values, the values entry wins because it is put later, and SharedPreferences itself
         * applies removals before puts on commit.
         */
        public SharedPreferences.Editor collect() {
            for (String key : removals) {
                editor.remove(key);
            }
            for (Map.Entry<String, String> e : changes.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : values.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Long> e : longs.entrySet()) {
                editor.putLong(e.getKey(), e.getValue());
            }
            return editor;
        }
    }
}
