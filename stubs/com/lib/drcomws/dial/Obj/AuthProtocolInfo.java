// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.Obj;

public class AuthProtocolInfo {
    public SchoolInfo schoolinfo;
    public OnlineInfo OnlineInfo;

    /** the campus network that the account is online on */
    public static class SchoolInfo {
        public String ssid;
    }
}
