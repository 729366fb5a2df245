/*
 * Base record that carries the state a sync needs: a modify time, a uuid, a sync flag and a
 * soft-delete flag.
 */
package com.hk1949.gdp.device.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 实体类基类
 */
public abstract class LightDeviceData extends DataModel {
    /**
     * sync takes SYNC_FLAG_UNSYNC (0) or SYNC_FLAG_SYNCED (1); a new object starts with 0 because
     * int fields default to zero.
     */
    public static final int SYNC_FLAG_UNSYNC = 0;
    public static final int SYNC_FLAG_SYNCED = 1;
    /**
     * deleteFlag uses 0 and 1 in the same way, so a fresh object reads as not deleted.
     */
    public static final int DELETE_FLAG_UNDELETE = 0;
    public static final int DELETE_FLAG_DELETED = 1;
    /**
     * Defaults to 0 until it is set; the code here puts no unit on it.
     */
    protected long modifyDatetime;
    protected String uuid;
    protected int sync;
    protected int deleteFlag;

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
