/*
 * True only when an active network exists and reports connected; with no active network,
 * getActiveNetworkInfo gives null, which counts as not connected.
 */
package com.android.dr.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /**
     * 设备当前是否已连接网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
