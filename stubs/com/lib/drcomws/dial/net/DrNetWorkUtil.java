// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DrNetWorkUtil {
    public enum NetworkType {WiFi, Mobile, NotNet, AirplaneMode}

    /** the type of the device's active network now */
    public static NetworkType getNetworkType(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
            return NetworkType.AirplaneMode;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NetworkType.NotNet;
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.Mobile : NetworkType.WiFi;
    }
}
