// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.interfaces;

public interface onLogoutListener {
    void onSuccess();

    void onFail(int code);
}
