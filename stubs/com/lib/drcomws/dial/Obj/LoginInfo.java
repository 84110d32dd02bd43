// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.Obj;

public class LoginInfo {
    public String loginID;
    public String loginPass;
    public String carrier;
    public int simCarrier;
    public String param;
}
