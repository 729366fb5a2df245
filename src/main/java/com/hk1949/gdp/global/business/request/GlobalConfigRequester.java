/*
 * Holds app-wide settings and session data behind synchronized accessors built on the inherited
 * syncBusinessRequester. Plain flags (debug, first install, last version, shake feedback, manual
 * location) go straight to the config SharedPreferences, with a default when absent. Token, main
 * person and current location keep a memory copy in front of a persistent store. Their getters try
 * memory first, fall back to SharedPreferences or a file, and copy any value found into memory;
 * their setters write to both. Synchronization is per instance, so the check-then-fill of the
 * memory copy is not interleaved on one object.
 */
package com.hk1949.gdp.global.business.request;

import android.content.Context;
import android.util.Log;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.data.file.FileStoragePath;
import com.hk1949.gdp.global.data.model.HKLocation;
import com.hk1949.gdp.global.data.sharedpreferences.SPStorageKey;

public class GlobalConfigRequester extends BusinessRequester {

    /**
     * =================================================================
     * 以下是安装及运行配置相关 TODO 需要添加内存
     * =================================================================
     */
    public synchronized boolean isDebugMode(Context context) {
        // Defaults to false, so debug mode is off until explicitly stored.
        return syncBusinessRequester.readBooleanFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_is_global_debug", false);
    }

    public synchronized void setDebugMode(Context context, boolean isDebug) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_is_global_debug", isDebug);
    }

    /**
     * 上次运行的APP版本
     *
     * @param context
     * @return
     */
    public synchronized String getVersionOfLastRunApp(Context context) {
        // Returns an empty string when no version has been stored yet.
        return syncBusinessRequester.readStringFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_app_version", "");
    }

    /**
     * 设置当前APP的版本
     *
     * @param context
     * @param version
     */
    public synchronized void setCurrentRunVersion(Context context, String version) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_app_version", version);
    }

    public synchronized boolean isFirstInstall(Context context) {
        // Defaults to true, so this reports a first install until setFirstInstall(false) has been
        // saved.
        return syncBusinessRequester.readBooleanFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_is_first_install", true);
    }

    public synchronized void setFirstInstall(Context context, boolean isFirst) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_is_first_install", isFirst);
    }

    /**
     * =================================================================
     * 以下是用户相关
     * =================================================================
     */
    public synchronized void setToken(Context context, String token) {
        // Memory is written first, then the global-data preferences file, not the config one used
        // by the flags.
        syncBusinessRequester.saveToMemory("key_token", token);
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getGlobalDataSharedPreferencesName(),
                "key_token", token);
    }

    public synchronized String getToken(Context context) {
        // Memory wins; SharedPreferences are read only on a miss. The log line never prints the
        // token value.
        String token = (String) syncBusinessRequester.readFromMemory("key_token");
        Log.w("O_O", "token : memory have : " + (token == null ? "空null" : "value:***"));
        if (token == null) {
            Log.w("O_O", "token : memory not have, read shared preferences");
            // The default of null means a missing token stays null and nothing is cached, so the
            // next call reads SharedPreferences again.
            token = syncBusinessRequester.readStringFromSharedPreferences(
                    context,
                    SPStorageKey.getGlobalDataSharedPreferencesName(),
                    "key_token", null);
            if (token != null) {
                Log.w("O_O", "token : shared preferences have, write to memory");
                syncBusinessRequester.saveToMemory("key_token", token);
            }
        }
        return token;
    }

    public synchronized Person getMainPerson() {
        // Main person is cached under a fixed memory key and persisted at a fixed file path.
        return getPerson("key_main_person", FileStoragePath.PATH_MAIN_PERSON);
    }

    public synchronized void setMainPerson(Person mainPerson) {
        setPerson("key_main_person",
                FileStoragePath.PATH_MAIN_PERSON,
                mainPerson);
    }

    /**
     * Read-through helper: a null from the file is not cached, so each later call retries the file
     * until a person is stored.
     */
    private synchronized Person getPerson(String key, String filePath) {
        Log.w("O_O", "getPerson , memoryKey : " + key + " , filePath : " + filePath);
        Person person = (Person) syncBusinessRequester.readFromMemory(key);
        if (person == null) {
            Log.w("O_O", "getPerson , memory not have, read file");
            person = (Person) syncBusinessRequester.readObjectFromFile(filePath);
            if (person != null) {
                Log.w("O_O", "getPerson : file have, write to memory");
                syncBusinessRequester.saveToMemory(key, person);
            }
        }
        return person;
    }

    private synchronized void setPerson(String key, String filePath, Person person) {
        // A null key or path skips that store, letting callers write to only memory or only a
        // file.
        if (key != null) syncBusinessRequester.saveToMemory(key, person);
        if (filePath != null) syncBusinessRequester.saveToFile(filePath, person);
    }

    /**
     * =================================================================
     * 以下是摇一摇反馈相关 TODO 需要添加内存
     * =================================================================
     */
    public synchronized boolean isShakeFeedbackEnable(Context context) {
        // Defaults to true, so shake feedback is enabled unless turned off.
        return syncBusinessRequester.readBooleanFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_shake_feedback_enable", true);
    }

    public synchronized void setShakeFeedbackEnable(Context context, boolean isEnable) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_shake_feedback_enable", isEnable);
    }

    public synchronized boolean isShakeFeedbackEnableOperated(Context context) {
        // Defaults to false until setShakeFeedbackEnableOperated stores a value.
        return syncBusinessRequester.readBooleanFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_shake_feedback_enable_operated", false);
    }

    public synchronized void setShakeFeedbackEnableOperated(Context context, boolean isOperated) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_shake_feedback_enable_operated", isOperated);
    }

    /**
     * =================================================================
     * 以下是定位相关
     * =================================================================
     */
    public synchronized HKLocation getCurrentLocation() {
        // Same read-through pattern as getPerson, with a fixed key and file path.
        HKLocation location = (HKLocation) syncBusinessRequester.readFromMemory("key_current_location");
        if (location == null) {
            location = (HKLocation) syncBusinessRequester.readObjectFromFile(FileStoragePath.PATH_CURRENT_LOCATION);
            if (location != null)
                syncBusinessRequester.saveToMemory("key_current_location", location);
        }
        return location;
    }

    /**
     * Memory is always updated; the file write depends on the path constant being non-null.
     */
    public synchronized void setCurrentLocation(HKLocation currentLocation) {
        syncBusinessRequester.saveToMemory("key_current_location", currentLocation);
        if (FileStoragePath.PATH_CURRENT_LOCATION != null)
            syncBusinessRequester.saveToFile(FileStoragePath.PATH_CURRENT_LOCATION, currentLocation);
    }

    public synchronized boolean isLocationManualChanged(Context context) {
        return syncBusinessRequester.readBooleanFromSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_location_manual_changed", false);
    }

    public synchronized void setLocationManualChanged(Context context, boolean isChanged) {
        syncBusinessRequester.saveToSharedPreferences(
                context,
                SPStorageKey.getConfigSharedPreferencesName(),
                "key_location_manual_changed", isChanged);
    }

}
