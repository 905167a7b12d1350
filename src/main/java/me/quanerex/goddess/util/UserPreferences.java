/*
 * Singleton wrapper around one private SharedPreferences file named "user_preferences", with
 * values read and written by key. init must be called with a Context before any get or save,
 * because spf is null until then. Each save uses commit, which writes synchronously.
 */
package me.quanerex.goddess.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    private static UserPreferences ourInstance = new UserPreferences();

    public static final String PREFERENCES_FILE_NAME = "user_preferences";

    private SharedPreferences spf;

    public static UserPreferences getInstance() {
        return ourInstance;
    }

    public void init(Context cxt) {
        spf = cxt.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    private UserPreferences() {

    }

    public void saveStringKeyValue(String key, String value) {
        spf.edit().putString(key, value).commit();
    }

    public void saveIntKeyValue(String key, int value) {
        spf.edit().putInt(key, value).commit();
    }
    
    public void saveLongKeyValue(String key, long value) {
        spf.edit().putLong(key, value).commit();
    }

    public String getStringKeyValue(String key){
        return spf.getString(key, null);
    }

    /**
     * Missing keys read back as null for strings, 0 for ints and 0L for longs; StatisticsLog
     * relies on these defaults for counters and timestamps that were never stored.
     */
    public int getIntKeyValue(String key){
        return spf.getInt(key, 0);
    }
    
    public long getLongKeyValue(String key){
        return spf.getLong(key, 0);
    }

    public void clear() {
        spf.edit().clear().commit();
    }

}
