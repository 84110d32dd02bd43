// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DrWifiToolManagement {
    public static String getIpAddress(Context context) {
        int ip = connectionInfo(context).getIpAddress();
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
    }

    public static String getCurrentSSID(Context context) {
        return connectionInfo(context).getSSID().replace("\"", "");
    }

    public static String getCurrentBSSID(Context context) {
        return connectionInfo(context).getBSSID();
    }

    private static WifiInfo connectionInfo(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }
}
