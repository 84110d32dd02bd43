// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.OnlineInfo;

public interface onLoginListener {
    void onSuccess(OnlineInfo onlineInfo);

    void onFail(String msg);
}
