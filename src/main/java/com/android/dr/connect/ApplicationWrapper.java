/*
 * App-start hook: stores the application context in a static field that getAppContext returns,
 * null until onCreate has run. It also initialises Aria with the application and adds an Android
 * adapter to Logger.
 */
package com.android.dr.connect;

import android.app.Application;
import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * 插件的应用启动钩子（package.json 的 hooksClass）：保存全局Context，初始化Aria和日志
 */
public class ApplicationWrapper implements UniAppHookProxy {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate(Application application) {
        appContext = application.getApplicationContext();
        Aria.init(application);
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
