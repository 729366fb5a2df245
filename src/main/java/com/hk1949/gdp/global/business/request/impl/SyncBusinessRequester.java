/*
 * Synchronous pass-through to three stores: shared preferences, file storage and in-memory
 * storage. Each method writes or returns its result within the call and hands out no request id,
 * so nothing here can be cancelled. The memory store comes from MemoryStorage.getInstance instead
 * of a new object, while the file and preferences stores are created per requester.
 */
package com.hk1949.gdp.global.business.request.impl;

import android.content.Context;

import com.hk1949.gdp.global.data.storage.file.SyncFileStorage;
import com.hk1949.gdp.global.data.storage.memory.MemoryStorage;
import com.hk1949.gdp.global.data.storage.sharedpreferences.SharedPreferencesStorage;

import java.io.Serializable;

public class SyncBusinessRequester {

	private SyncFileStorage syncFileStorage;
	private SharedPreferencesStorage sharedPreferencesStorage;
	private MemoryStorage memoryStorage;

	public SyncBusinessRequester() {
		syncFileStorage = new SyncFileStorage();
		sharedPreferencesStorage = new SharedPreferencesStorage();
		memoryStorage = MemoryStorage.getInstance();
	}

	public boolean readBooleanFromSharedPreferences(Context context,
			String sp, String key, boolean defaultValue) {
		return sharedPreferencesStorage.readBoolean(context, sp, key,
				defaultValue);
	}
	
	public String readStringFromSharedPreferences(Context context,
			String sp, String key, String defaultValue) {
		return sharedPreferencesStorage.readString(context, sp, key,
				defaultValue);
	}

	/**
	 * The two overloads differ only by value type; the compiler picks this one for boolean values.
	 */
	public void saveToSharedPreferences(Context context, String sp, String key,
			boolean value) {
		sharedPreferencesStorage.save(context, sp, key, value);
	}
	
	public void saveToSharedPreferences(Context context, String sp, String key,
			String value) {
		sharedPreferencesStorage.save(context, sp, key, value);
	}

	public void saveToFile(String path, Serializable data) {
		syncFileStorage.saveObject(path, data);
	}

	/**
	 * Returns a plain Object, so callers must cast to the type they saved.
	 */
	public Object readObjectFromFile(String path) {
		return syncFileStorage.readObject(path);
	}

	public void saveToMemory(String key, Object data) {
		memoryStorage.save(key, data);
	}

	public Object readFromMemory(String key) {
		return memoryStorage.read(key);
	}
}
