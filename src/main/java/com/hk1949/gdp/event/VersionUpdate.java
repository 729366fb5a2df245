/*
 * Holds an update description, a new version code, a URL and an alert flag, all set by the
 * constructor and exposed as public fields.
 */
package com.hk1949.gdp.event;

/**
 * 描述: 通知新版本
 */

public class VersionUpdate {

    public String updateDesc;
    public boolean shouldAlert;
    public String newVersionCode;
    public String url;

    /**
     * Parameter order differs from field order: shouldAlert comes last, after url.
     */
    public VersionUpdate(String updateDesc, String newVersionCode, String url, boolean shouldAlert) {
        this.newVersionCode = newVersionCode;
        this.updateDesc = updateDesc;
        this.url = url;
        this.shouldAlert = shouldAlert;
    }
}
