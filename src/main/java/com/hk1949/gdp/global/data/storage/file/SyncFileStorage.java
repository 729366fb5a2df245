/*
 * Calls FileStorage directly on the caller's thread and returns the save result or the object
 * read.
 */
package com.hk1949.gdp.global.data.storage.file;

import com.hk1949.gdp.FileStorage;

import java.io.Serializable;

public class SyncFileStorage {

    public boolean saveObject(String key, Serializable object){
        return FileStorage.save(key, object);
    }

    public Object readObject(String key){
        return FileStorage.readObject(key);
    }
}
