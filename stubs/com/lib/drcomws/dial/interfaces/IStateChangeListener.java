// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.net.DrNetWorkUtil;

public interface IStateChangeListener {
    void OnFail(int code);

    void OnNetworkChangeStart();

    void OnNetworkChangeEnd(DrNetWorkUtil.NetworkType networkType);

    void OnStateChange(OnlineInfo onlineInfo);
}
