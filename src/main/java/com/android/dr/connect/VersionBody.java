/*
 * A local version: the code as a long, matching FileHelper.getVersionCode, and the version name.
 */
package com.android.dr.connect;

/**
 * 本地版本信息
 */
public class VersionBody {
    public long versionCode;
    public String versionName;

    public VersionBody(long versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
