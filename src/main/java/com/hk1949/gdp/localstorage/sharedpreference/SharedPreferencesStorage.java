/*
 * Wraps Android SharedPreferences so that each call opens the named file in private mode from the
 * stored Context and reads, writes or removes one key. Writes go through commit(), which blocks
 * until the data is written and returns whether the write succeeded. Reads return the caller's
 * default when the key is absent. No state is kept besides the Context, so calls can come in any
 * order and with any file name.
 */
package com.hk1949.gdp.localstorage.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage {
	/**
	 * Used for every lookup; within one process, getSharedPreferences returns the same instance
	 * for a given file name, so repeated opening is cheap.
	 */
	private Context mContext;

	public SharedPreferencesStorage(Context context) {
		mContext = context;
	}
	
	/**
	 * The five save overloads differ only in the typed put call; each builds a fresh editor and
	 * commits only its one key.
	 */
	public boolean save(String fileName,String key,String value){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	public boolean save(String fileName,String key,int value){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	public boolean save(String fileName,String key,boolean value){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

    public boolean save(String fileName,String key,float value){
        SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public boolean save(String fileName,String key,long value){
        SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

	/**
	 * A key written with one type and read with another throws ClassCastException; for example,
	 * save(f, k, "5") followed by readInt(f, k, 0) throws instead of returning 5.
	 */
	public String readString(String fileName, String key ,String defaultValue){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	public int readInt(String fileName, String key ,int defaultValue){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	
	public boolean readBoolean(String fileName, String key ,boolean defaultValue){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

    public float readFloat(String fileName, String key ,float defaultValue){
        SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultValue);
    }

    public long readLong(String fileName, String key ,long defaultValue){
        SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

	/**
	 * Removing a key that is not present is not an error; commit still runs, and its result says
	 * whether the file was written.
	 */
	public boolean delete(String fileName, String key){
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		return editor.commit();
	}
}
