// Stand-in for the Dr.COM dial SDK (not served by any registry), see README.
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.AuthProtocolInfo;

public interface IGetProtalinfoListener {
    void OnAuthResult(AuthProtocolInfo authProtocolInfo);

    void OnCacheResult(AuthProtocolInfo authProtocolInfo);
}
