package com.hk1949.gdp;

/**
 * The older name of the file persistence helpers, kept for SyncFileStorage. It stores files
 * exactly as com.hk1949.baselib.file.FileStorage does, whose static save and readObject it
 * inherits.
 */
public class FileStorage extends com.hk1949.baselib.file.FileStorage {

    private FileStorage() {
    }
}
