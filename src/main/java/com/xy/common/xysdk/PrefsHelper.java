/*
 * Typed read and write over SharedPreferences. The runtime type of the argument picks the matching
 * getter or putter, and any other type goes through String.valueOf. getLong, putLong and remove
 * always work on the fixed xy_prefs file.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具。值按默认值（get）或写入值（set）的类型存取，
 * 其它类型按字符串保存。
 */
public class PrefsHelper {
    public static final String PREF_NAME = "xy_prefs";
    public static final String KEY_AGREED = "isAgreed";

    public static Object get(Context context, String prefName, String key, Object def) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Reading a key with a type other than the one it was stored with makes SharedPreferences
        // throw ClassCastException, so the default's type must match the stored type.
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Fallback for strings and any other type: a Double default of 1.5 becomes "1.5", and a
        // null default returns null when the key is absent.
        return sp.getString(key, def == null ? null : String.valueOf(def));
    }

    public static void set(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString(null), which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk asynchronously, so set returns before the data is persisted, but
        // reads in the same process see the new value at once.
        editor.apply();
    }

    /** 没有保存过时返回 -1 */
    public static long getLong(Context context, String key) {
        // The Long default makes get use getLong, so the key must have been stored as a long.
        return (Long) get(context, PREF_NAME, key, -1L);
    }

    public static void putLong(Context context, String key, long value) {
        set(context, PREF_NAME, key, value);
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
