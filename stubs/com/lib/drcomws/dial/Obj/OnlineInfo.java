// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.Obj;

public class OnlineInfo {
    public int statusType;
}
