/*
 * Groups the sign-in SDK's online info with the current Wi-Fi SSID and BSSID, plus the school info
 * when there is one. The three-argument constructor leaves schoolInfo null; all fields are public
 * for JSON.
 */
package com.android.dr.connect;

import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.Obj.OnlineInfo;

/**
 * 哆点网络状态：在线信息、当前WiFi、学校信息
 */
public class NetworkConnectState {
    public OnlineInfo onlineInfo;
    public String ssid;
    public String bssid;
    public AuthProtocolInfo.SchoolInfo schoolInfo;

    public NetworkConnectState(OnlineInfo onlineInfo, String ssid, String bssid) {
        this(onlineInfo, ssid, bssid, null);
    }

    public NetworkConnectState(OnlineInfo onlineInfo, String ssid, String bssid, AuthProtocolInfo.SchoolInfo schoolInfo) {
        this.onlineInfo = onlineInfo;
        this.ssid = ssid;
        this.bssid = bssid;
        this.schoolInfo = schoolInfo;
    }
}
