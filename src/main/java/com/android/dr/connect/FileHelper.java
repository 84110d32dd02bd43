/*
 * Two static helpers: the "download" folder under the app's internal files directory, created on
 * demand, and a package's version code read through whichever API the running SDK level offers.
 */
package com.android.dr.connect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;

public class FileHelper {

    /**
     * APK下载目录，不存在时创建
     */
    public static File createDownloadFolder(Context context) {
        File folder = new File(context.getFilesDir(), "download");
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    public static long getVersionCode(PackageInfo packageInfo) {
        // From API 28 (P) getLongVersionCode returns the full 64-bit code; older levels have only
        // the int versionCode, which widens to long.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }
}
