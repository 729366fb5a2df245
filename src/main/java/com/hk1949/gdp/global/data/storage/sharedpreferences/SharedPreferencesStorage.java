/*
 * Provides stateless helpers that open the named private SharedPreferences file on each call and
 * write or read one boolean or string value.
 */
package com.hk1949.gdp.global.data.storage.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage {

    public boolean save(Context context, String name, String key, boolean value){
        SharedPreferences mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the value was persisted, and that
        // becomes the method's result. The string overload behaves the same way.
        return editor.commit();
    }

    public boolean save(Context context, String name, String key, String value){
        SharedPreferences mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public boolean readBoolean(Context context, String name, String key, boolean defaultValue){
        SharedPreferences mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The default is returned when the key is absent. A key stored with another type makes
        // getBoolean throw ClassCastException.
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String readString(Context context, String name, String key, String defaultValue){
        SharedPreferences mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return mPreferences.getString(key, defaultValue);
    }

}
