// Stand-in for the Dr.COM dial SDK (not served by any registry), see README: a plain campus-network sign-in
// service that answers from its input and the device's real state, and follows the device's connectivity changes.
package com.lib.drcomws.dial.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;
import com.lib.drcomws.dial.net.DrNetWorkUtil;
import com.lib.drcomws.dial.net.DrNetWorkUtil.NetworkType;
import com.lib.drcomws.dial.wifi.DrWifiToolManagement;

public class DialManager {
    private static DialManager instance;

    private final Context context;
    private IStateChangeListener stateChangeListener;
    private IGetProtalinfoListener protalinfoListener;
    private OnlineInfo online; // null while offline

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (stateChangeListener != null) {
                stateChangeListener.OnNetworkChangeStart();
                stateChangeListener.OnNetworkChangeEnd(DrNetWorkUtil.getNetworkType(context));
            }
        }
    };

    private DialManager(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized DialManager getInstance(Context context) {
        if (instance == null)
            instance = new DialManager(context);
        return instance;
    }

    public void setStateChangeListener(IStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setProtalinfoListener(IGetProtalinfoListener listener) {
        protalinfoListener = listener;
    }

    private boolean hasNetwork() {
        NetworkType type = DrNetWorkUtil.getNetworkType(context);
        return type != NetworkType.NotNet && type != NetworkType.AirplaneMode;
    }

    public void login(LoginInfo info, onLoginListener listener) {
        if (!hasNetwork()) {
            listener.onFail("网络未连接");
        } else if (TextUtils.isEmpty(info.loginID)) {
            listener.onFail("账号不能为空");
        } else if (TextUtils.isEmpty(info.loginPass)) {
            listener.onFail("密码不能为空");
        } else {
            online = new OnlineInfo();
            online.statusType = 584;
            listener.onSuccess(online);
        }
    }

    public void logout(onLogoutListener listener) {
        if (online == null) {
            listener.onFail(640); // already offline
            return;
        }
        online = null;
        listener.onSuccess();
    }

    public void getAllNetworkStatus() {
        if (!hasNetwork()) {
            if (stateChangeListener != null)
                stateChangeListener.OnFail(0xE80);
        } else if (DrNetWorkUtil.getNetworkType(context) == NetworkType.Mobile) {
            notifyState(2632);
        } else if (online == null) {
            notifyState(640);
        } else if (protalinfoListener != null) {
            AuthProtocolInfo info = new AuthProtocolInfo();
            info.OnlineInfo = online;
            info.schoolinfo = new AuthProtocolInfo.SchoolInfo();
            info.schoolinfo.ssid = DrWifiToolManagement.getCurrentSSID(context);
            protalinfoListener.OnAuthResult(info);
        }
    }

    private void notifyState(int statusType) {
        OnlineInfo state = new OnlineInfo();
        state.statusType = statusType;
        if (stateChangeListener != null)
            stateChangeListener.OnStateChange(state);
    }

    public void unRegistListener(Context context) {
        context.getApplicationContext().unregisterReceiver(networkReceiver);
    }

    public void Destory() {
        stateChangeListener = null;
        protalinfoListener = null;
        instance = null;
    }
}
