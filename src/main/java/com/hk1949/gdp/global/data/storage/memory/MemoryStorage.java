/*
 * Keeps a process-wide key-value cache in a static HashMap behind a lazily created singleton. An
 * entry lives until it is overwritten, removed by saving null, or cleared by release.
 */
package com.hk1949.gdp.global.data.storage.memory;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MemoryStorage {

    private static final String TAG = "MemoryStorage";

    private static MemoryStorage instance;
    private static Map<String, Object> storedDatas = new HashMap<>();

    private MemoryStorage(){}

    public static MemoryStorage getInstance(){
        if(instance == null){
            synchronized (MemoryStorage.class){
                if(instance == null){
                    instance = new MemoryStorage();
                }
            }
        }
        return instance;
    }

    public void save(String key, Object o){
        // Overwriting is allowed. The warning only flags reuse of a key, and it is logged even
        // when the call is a removal.
        if(storedDatas.containsKey(key)){
            Log.w(TAG, "this key has been used! key: " + key);
        }

        if(o == null){
            storedDatas.remove(key);
            return;
        }

        storedDatas.put(key, o);


    }

    /**
     * Because save never stores null, a null return here means the key is absent.
     */
    public Object read(String key){
        if(!storedDatas.containsKey(key)){
            Log.w(TAG, "can not find value that matchs this key! key: " + key);
        }
        return storedDatas.get(key);
    }

    public void release(){
        Log.w(TAG, "release memory!");
        storedDatas.clear();
    }
}
