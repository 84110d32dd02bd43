/*
 * Connects a uni-app JavaScript front end to the DialManager dial SDK and the Aria downloader. JS
 * calls can log in and out, read network facts, ask for location permission, and download and
 * install an APK update. DialManager's auth, state, failure and network-switch callbacks all end
 * in notifyNetworkStateChanged, which builds ResultBody JSON with the current SSID and BSSID and
 * sends it to the callback saved by setOnStateChanged. Aria download events go to
 * notifyDownloadStateChanged, which updates the DownloadBody that startDownloadTask stored under
 * the task URL and sends it to the callback saved by that same call. The constructor registers
 * both listeners and onActivityDestroy removes them, so events arrive only between those two
 * points.
 */
package com.android.dr.connect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;
import com.lib.drcomws.dial.manager.DialManager;
import com.lib.drcomws.dial.net.DrNetWorkUtil;
import com.lib.drcomws.dial.wifi.DrWifiToolManagement;
import com.orhanobut.logger.Logger;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * uniapp 网络拨号登陆、获取哆点网络状态
 */

public class DrNetworkConnectModule extends UniModule implements IStateChangeListener, IGetProtalinfoListener, DownloadTaskListener {

    /**
     * Prefixed only to the System.out line in println; Logger.d receives the bare message.
     */
    private static final String TAG = "哆点设备:";

    /**
     * Bound to the main looper, so the delayed report in OnNetworkChangeEnd runs on the main
     * thread whichever thread the SDK calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every module instance shares it; the dismiss listener set in getBuilder resets it
     * to null, and requestWiFiPermission then builds a new dialog.
     */
    private static AlertDialog WiFiDialog;
    /**
     * Set once in the constructor; startDownloadTask builds every APK path under this folder.
     */
    public String downloadFolderDir = "";

    //JS回调方法
    private final Set<UniJSCallback> onlineStateChangedCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Copy-on-write sets let the notify loops iterate while a JS call clears or replaces an entry.
     * setOnStateChanged and startDownloadTask each clear before adding, so each set holds at most
     * one callback.
     */
    private final Set<UniJSCallback> versionUpgradeChangedCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Keyed by download URL and looked up by task.getKey() in notifyDownloadStateChanged. Events
     * for a task whose key has no entry here are not forwarded to JS.
     */
    private final ConcurrentHashMap<String, DownloadBody> downloadBodyArray = new ConcurrentHashMap<>();

    /**
     * Sets both DialManager listeners so SDK results reach this module, then registers with Aria
     * and removes all earlier tasks before any new download starts. The absolute path of the
     * folder from FileHelper is kept for startDownloadTask.
     */
    public DrNetworkConnectModule() {
        DialManager.getInstance(getContext()).setProtalinfoListener(this);
        DialManager.getInstance(getContext()).setStateChangeListener(this);

        Aria.download(this).register();
        Aria.download(this).removeAllTask(true);
        downloadFolderDir = FileHelper.createDownloadFolder(getContext()).getAbsolutePath();
    }

    /**
     * These lifecycle hooks only call UniModule; cleanup happens only in onActivityDestroy.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops the JS state callback, stops Aria events, detaches the DialManager listeners and
        // then tears the manager down. The upgrade callback and download map are left as they are.
        onlineStateChangedCallbacks.clear();
        Aria.download(this).unRegister();
        DialManager.getInstance(getContext()).unRegistListener(getContext());
        DialManager.getInstance(getContext()).Destory();
    }

    private Context getContext() {
        // Uses the application context when ApplicationWrapper has one and falls back to the
        // uni-app instance's context.
        return ApplicationWrapper.getAppContext() != null ? ApplicationWrapper.getAppContext() : mUniSDKInstance.getContext();
    }

    /**
     * 输出UniApp端的日志消息
     */
    @UniJSMethod(uiThread = true)
    public void print(String message) {
        println("UniApp输出日志信息：" + message);
    }

    /**
     * 直接刷新网络状态
     */
    @UniJSMethod(uiThread = true)
    public void refreshNetwork() {
        println("刷新网络状态");
        // Returns nothing to JS; any status that follows reaches JS only through the listener
        // methods and the callback set by setOnStateChanged.
        DialManager.getInstance(getContext()).getAllNetworkStatus();
    }

    @UniJSMethod(uiThread = true)
    public void getIpAddress(UniJSCallback callback) {
        // Does nothing without a callback. The value is read with the application context
        // directly, not through getContext's fallback.
        if (callback != null)
            callback.invoke(DrWifiToolManagement.getIpAddress(ApplicationWrapper.getAppContext()));
    }

    @UniJSMethod(uiThread = true)
    public void isConnected(UniJSCallback callback) {
        if (callback != null)
            callback.invoke(NetworkHelper.isConnected(ApplicationWrapper.getAppContext()));
    }

    /**
     * 登录接口
     */
    @UniJSMethod(uiThread = true)
    public void login(String jsonParameter, final UniJSCallback jsCallback) {
        println("开始登录");
        // 登录失败处理
        if (jsonParameter == null && jsCallback != null) {
            String json = ResultBody.build(-1, "登录失败，请检查账户信息").toString();
            jsCallback.invoke(json);

            println(json);
            return;
        }

        if (jsonParameter != null) {
            // 日志中隐藏密码
            println("登录入参：" + jsonParameter.replaceAll("(\"loginPass\"\\s*:\\s*\")[^\"]*", "$1***"));

            try {
                // Missing keys default to empty strings and simCarrier to 1, so a body of "{}"
                // still reaches the SDK with empty credentials. Only JSON that fails to parse
                // reaches the catch below.
                JSONObject jsonObject = new JSONObject(jsonParameter);

                LoginInfo loginInfo = new LoginInfo();
                loginInfo.loginID = jsonObject.optString("loginID", "");
                loginInfo.loginPass = jsonObject.optString("loginPass", "");
                loginInfo.carrier = jsonObject.optString("carrier", "");
                loginInfo.simCarrier = jsonObject.optInt("simCarrier", 1);
                loginInfo.param = jsonObject.optString("param", "");

                // Both outcomes use invokeAndKeepAlive, which keeps the JS callback alive after
                // the call, so it can be called again later.
                DialManager.getInstance(getContext()).login(loginInfo, new onLoginListener() {
                    @Override
                    public void onSuccess(OnlineInfo onlineInfo) {
                        // 登录成功
                        if (jsCallback != null && onlineInfo != null) {
                            println("登录成功：" + JSON.toJSON(onlineInfo));

                            Context appContext = ApplicationWrapper.getAppContext();
                            String ssid = DrWifiToolManagement.getCurrentSSID(appContext);
                            String bssid = DrWifiToolManagement.getCurrentBSSID(appContext);

                            // Code 0 with a NetworkConnectState built from the online info plus
                            // the SSID and BSSID read at the moment of success.
                            String json = ResultBody.build(0, "登录成功", new NetworkConnectState(onlineInfo, ssid, bssid)).toString();
                            jsCallback.invokeAndKeepAlive(json);

                            // 通知网络状态改变
                            notifyNetworkStateChanged(onlineInfo);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        println("登录失败：" + msg);

                        // 登录失败处理
                        if (jsCallback != null) {
                            // A null or empty SDK message becomes the generic "登录失败" text.
                            String json = ResultBody.build(-1, msg == null || msg.isEmpty() ? "登录失败" : msg).toString();
                            jsCallback.invokeAndKeepAlive(json);

                            println(json);
                        }
                    }
                });
            } catch (JSONException e) {
                // Reached only for JSON that fails to parse; the result is reported with code -1.
                if (jsCallback != null) {
                    String json = ResultBody.build(-1, "登录失败").toString();
                    jsCallback.invokeAndKeepAlive(json);

                    println("uniapp传入的参数错误，" + json);
                }
            }
        }
    }

    /**
     * 注销接口
     */
    @UniJSMethod(uiThread = true)
    public void logout(final UniJSCallback jsCallback) {
        println("调用注销接口");

        try {
            // Any exception thrown while the logout request is being set up goes to the catch
            // below, which answers with -1.
            DialManager.getInstance(getContext()).logout(new onLogoutListener() {
                @Override
                public void onSuccess() {
                    println("调用注销接口成功");

                    if (jsCallback != null) {
                        String json = ResultBody.build(0, "注销成功").toString();
                        jsCallback.invokeAndKeepAlive(json);

                        println(json);
                    }
                }

                @Override
                public void onFail(int code) {
                    println("调用注销接口失败，" + code);

                    if (jsCallback != null) {
                        // The SDK failure code is passed through as the ResultBody code, while
                        // login failures always use -1.
                        String json = ResultBody.build(code, "注销失败").toString();
                        jsCallback.invokeAndKeepAlive(json);

                        println(json);
                    }
                }
            });
        } catch (Exception exception) {
            println("SDK注销接口异常");

            if (jsCallback != null) {
                String json = ResultBody.build(-1, "注销失败").toString();
                jsCallback.invokeAndKeepAlive(json);
            }
        }
    }

    /**
     * 网络状态改变通知，包含初次之后的后续网络改变状态
     */
    @UniJSMethod(uiThread = true)
    public void setOnStateChanged(UniJSCallback jsCallback) {
        // A null callback keeps the current registration. Otherwise it replaces any earlier
        // callback, so only the last caller gets state updates.
        if (jsCallback != null) {
            onlineStateChangedCallbacks.clear();
            onlineStateChangedCallbacks.add(jsCallback);
        }
    }

    /**
     * 清除指定的网络状态回调，注册请调用 setOnStateChanged。
     */
    @UniJSMethod(uiThread = true)
    public void clearChangedCallbacks(UniJSCallback fn) {
        println("清除onlineStateChangedCallbacks");
        // Matches with equals, so a callback that was never registered changes nothing.
        onlineStateChangedCallbacks.removeIf(item -> item.equals(fn));
    }

    @Override
    public void OnAuthResult(AuthProtocolInfo authProtocolInfo) {
        // Goes to the overload that also adds the school info to the payload.
        notifyNetworkStateChanged(authProtocolInfo);
    }

    /**
     * Cached auth results are ignored; only live OnAuthResult results reach JS.
     */
    @Override
    public void OnCacheResult(AuthProtocolInfo authProtocolInfo) {

    }

    @Override
    public void OnFail(int code) {
        // 0xC00 is 3072 and 0xE80 is 3712, so those two codes pass through unchanged as the status
        // type. Any other code becomes 3584, which getNetworkStateMessage has no case for and logs
        // as "未知网络".
        OnlineInfo onlineInfo = new OnlineInfo();
        if (code == 0xC00)
            onlineInfo.statusType = 3072;
        else if (code == 0xE80)
            onlineInfo.statusType = 3712;
        else
            onlineInfo.statusType = 3584;

        notifyNetworkStateChanged(onlineInfo);
    }

    @Override
    public void OnNetworkChangeStart() {
        println("开始切换网络");
    }

    @Override
    public void OnNetworkChangeEnd(DrNetWorkUtil.NetworkType networkType) {
        println("切换网络完成");
        //延迟3秒后再返回状态
        handler.postDelayed(() -> {
            OnlineInfo onlineInfo = new OnlineInfo();
            if (networkType == DrNetWorkUtil.NetworkType.Mobile) {
                onlineInfo.statusType = 2632;//手机数据网络
                notifyNetworkStateChanged(onlineInfo);
            } else if (networkType == DrNetWorkUtil.NetworkType.NotNet) {
                onlineInfo.statusType = 3712;
                notifyNetworkStateChanged(onlineInfo);
            } else if (networkType == DrNetWorkUtil.NetworkType.AirplaneMode) {
                onlineInfo.statusType = 3712;
                notifyNetworkStateChanged(onlineInfo);
            }
        }, 3000);
    }

    @Override
    public void OnStateChange(OnlineInfo onlineInfo) {
        notifyNetworkStateChanged(onlineInfo);
    }

    /**
     * 通知网络状态改变
     */
    private void notifyNetworkStateChanged(final OnlineInfo onlineInfo) {
        // onlineInfo must be non-null, because statusType is read before any check. If no callback
        // is registered, this only logs.
        int statusType = onlineInfo.statusType;
        println("心跳返回网络状态\tcode=" + statusType + "\tmsg=" + getNetworkStateMessage(statusType) + "\tonlineInfo=" + JSON.toJSON(onlineInfo));
        //返回的结果集
        Iterator<UniJSCallback> iterator = onlineStateChangedCallbacks.iterator();
        // SSID and BSSID are read again for each callback, so the payload shows the Wi-Fi values
        // at the moment it is sent.
        while (iterator.hasNext()) {
            UniJSCallback fn = iterator.next();

            Context appContext = ApplicationWrapper.getAppContext();
            String ssid = DrWifiToolManagement.getCurrentSSID(appContext);
            String bssid = DrWifiToolManagement.getCurrentBSSID(appContext);

            String json = ResultBody.build(0, "哆点网络相关信息", new NetworkConnectState(onlineInfo, ssid, bssid)).toString();
            fn.invokeAndKeepAlive(json);
        }
    }

    /**
     * 通知网络状态改变
     */
    private void notifyNetworkStateChanged(final AuthProtocolInfo authProtocolInfo) {
        // authProtocolInfo and its OnlineInfo must both be non-null. Apart from the added
        // schoolinfo, the payload and loop match the OnlineInfo overload.
        AuthProtocolInfo.SchoolInfo schoolinfo = authProtocolInfo.schoolinfo;
        OnlineInfo onlineInfo = authProtocolInfo.OnlineInfo;

        final int statusType = onlineInfo.statusType;
        println("2心跳返回网络状态\tcode=" + statusType + "\tmsg=" + getNetworkStateMessage(statusType) + "\tonlineInfo=" + JSON.toJSON(onlineInfo));
        //返回的结果集
        Iterator<UniJSCallback> iterator = onlineStateChangedCallbacks.iterator();
        while (iterator.hasNext()) {
            UniJSCallback fn = iterator.next();

            Context appContext = ApplicationWrapper.getAppContext();
            String ssid = DrWifiToolManagement.getCurrentSSID(appContext);
            String bssid = DrWifiToolManagement.getCurrentBSSID(appContext);

            String json = ResultBody.build(0, "哆点网络相关信息", new NetworkConnectState(onlineInfo, ssid, bssid, schoolinfo)).toString();
            fn.invokeAndKeepAlive(json);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getVersionBody(UniJSCallback jsCallback) {
        // Without a callback nothing is read or logged.
        if (jsCallback != null) {
            try {
                Context appContext = ApplicationWrapper.getAppContext();

                // Looks up this app's own package with no extra flags; the version code comes from
                // FileHelper and the name from versionName.
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

                String json = ResultBody.build(0, "获取本地版本信息成功", new VersionBody(FileHelper.getVersionCode(packageInfo), packageInfo.versionName)).toString();
                jsCallback.invokeAndKeepAlive(json);

                println("获取本地版本信息：" + json);
            } catch (PackageManager.NameNotFoundException e) {
                String json = ResultBody.build(-1, "当前版本失败").toString();
                jsCallback.invokeAndKeepAlive(json);

                println("获取本地版本信息：" + json);
            }
        }
    }

    /**
     * 开始下载APK
     */
    @UniJSMethod(uiThread = true)
    public void startDownloadTask(String jsRequestBody, UniJSCallback jsCallback) {
        println("开始升级，uniapp传入参数：" + jsRequestBody);

        if (jsCallback != null) {
            // The callback is saved before the body is checked, so even a rejected request makes
            // it the receiver of later download events.
            versionUpgradeChangedCallbacks.clear();
            versionUpgradeChangedCallbacks.add(jsCallback);

            if (jsRequestBody == null || jsRequestBody.isEmpty()) {
                String json = ResultBody.build(-1, "下载失败").toString();
                jsCallback.invokeAndKeepAlive(json);

                println("版本更新：" + json);
                return;
            }

            try {
                // Creates the folder again if it was removed after the constructor ran.
                File downloadFolder = new File(downloadFolderDir);
                if (!downloadFolder.exists())
                    downloadFolder.mkdirs();

                print("开始下载任务");

                JSONObject jsonObject = new JSONObject(jsRequestBody);
                String downloadUrl = jsonObject.optString("downloadUrl", "");
                String fileName = jsonObject.optString("fileName", "");
                String versionName = jsonObject.optString("versionName", "");

                // Only slashes in the name are replaced. For example, fileName "app/lite" with
                // versionName "1.2" gives "app_lite_1.2.apk" inside downloadFolderDir.
                String fileNameWithExt = String.format("%s_%s.apk", fileName.replace("/", "_"), versionName);
                String filePath = String.format("%s/%s", downloadFolderDir, fileNameWithExt);

                Aria.download(this)
                        .load(downloadUrl)     //传入任务地址
                        .setFilePath(filePath) // 设置下载文件保存路径
                        .ignoreCheckPermissions()
                        .ignoreFilePathOccupy()
                        .create();             //启动下载

                // Starts in state 201, which getDownloadTaskState labels "准备下载". A second request
                // for the same URL replaces the earlier body. Download events handled before this
                // put find no entry and are not forwarded.
                DownloadBody downloadBody = new DownloadBody(fileNameWithExt, downloadUrl, 201, filePath);
                downloadBodyArray.put(downloadUrl, downloadBody);
            } catch (JSONException e) {
                String json = ResultBody.build(-1, "升级失败").toString();
                jsCallback.invokeAndKeepAlive(json);

                println("版本更新：" + json);
            }
        } else {
            println("下载失败，更新这里检测到jsCallback为空");
        }
    }

    /**
     * 安装APK
     *
     * @param filePath 安装地址
     */
    @UniJSMethod(uiThread = true)
    public void installApk(String filePath) {
        print("安装APK：" + filePath);

        Context appContext = ApplicationWrapper.getAppContext();
        // filePath must be non-null; an empty path only shows a toast and never reaches the
        // installer.
        if (filePath.isEmpty()) {
            print("安装APK异常: UniApp传过来的地址为空");
            Toast.makeText(appContext, "安装失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            File APKFile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Required because the activity is started from the application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Must match the authority of a FileProvider declared in the manifest. If the file is
            // outside that provider's paths, getUriForFile throws and the catch below only logs.
            String authority = appContext.getApplicationInfo().packageName + ".dc.fileprovider";
            Uri uri = FileProvider.getUriForFile(appContext, authority, APKFile);
            // Lets the package installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            appContext.startActivity(intent);
        } catch (Exception e) {
            print("安装APK异常:" + (e.getMessage() != null ? e.getMessage() : "调用系统安装失败"));
        }
    }

    /**
     * Each Aria callback below only forwards to notifyDownloadStateChanged, which reads the state
     * from the task itself.
     */
    @Override
    public void onWait(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onPre(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskPre(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        print("下载失败：" + e.getMessage());

        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        print("下载状态：" + JSON.toJSON(task.getEntity()).toString());

        notifyDownloadStateChanged(task);
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
        notifyDownloadStateChanged(task);
    }

    /**
     * 通知下载状态改变，包含初次和下载后状态
     */
    @UniJSMethod(uiThread = true)
    private void notifyDownloadStateChanged(DownloadTask task) {
        // Logs every event even when the task has no DownloadBody entry.
        print("下载状态：" + JSON.toJSON(task.getEntity()).toString());

        if (downloadBodyArray.containsKey(task.getKey()) && downloadBodyArray.get(task.getKey()) != null) {
            DownloadBody body = downloadBodyArray.get(task.getKey());
            if (body != null) {
                String filePath = task.getFilePath();
                long fileSize = task.getFileSize();
                Pair<Integer, String> taskState = getDownloadTaskState(task);

                // The state, speed, progress, size and path are copied onto the stored body, so
                // the same object collects the latest values across events.
                body.state = taskState.first != null ? taskState.first : 207;
                body.speed = task.getConvertSpeed();
                body.currentOffset = task.getCurrentProgress();
                body.totalLength = fileSize;
                body.filePath = filePath;

                //返回的结果集
                Iterator<UniJSCallback> iterator = versionUpgradeChangedCallbacks.iterator();
                while (iterator.hasNext()) {
                    UniJSCallback fn = iterator.next();

                    // The message is the label paired with the state code, such as "正在下载" for 202.
                    String json = ResultBody.build(0, taskState.second, body).toString();
                    fn.invokeAndKeepAlive(json);
                    println("版本更新：" + json);
                }
            }
        }
    }

    /**
     * Maps Aria task states to this module's codes. For example, state 4 gives 202 with "正在下载",
     * states 5 and 6 both give 201, and any value outside 0 to 6 gives 207.
     */
    private Pair<Integer, String> getDownloadTaskState(DownloadTask task) {
        switch (task.getState()) {
            case 0: return Pair.create(205, "下载失败");
            case 1: return Pair.create(206, "下载完成");
            case 2: return Pair.create(203, "下载暂停");
            case 3: return Pair.create(204, "等待下载");
            case 4: return Pair.create(202, "正在下载");
            case 5:
            case 6: return Pair.create(201, "准备下载");
            default: return Pair.create(207, "下载错误");
        }
    }

    /**
     * 哆点设备调试时使用
     */
    private void println(String msg) {
        // Writes to standard output with TAG and to Logger without it.
        System.out.println(TAG + msg);
        Logger.d(msg);
    }

    /**
     * 登录之前，必须获取的权限
     */
    @UniJSMethod(uiThread = true)
    public void requestWiFiPermission(UniJSCallback callback) {
        println("获取wifi权限");

        Context context = getContext();
        // With no context, a callback gets -1 and no permission check is made.
        if (context == null) {
            if (callback != null) {
                callback.invokeAndKeepAlive(ResultBody.build(-1, "获取上下文失败").toString());
            }
            return;
        }

        // 检查是否已有 ACCESS_FINE_LOCATION 权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Answers 0 at once when location permission is already granted; no dialog is shown.
            if (callback != null) {
                callback.invokeAndKeepAlive(ResultBody.build(0, "已有WiFi权限").toString());
            }
        } else {
            // The dialog is built only when the uni-app context is an Activity. Otherwise the
            // callback is never called.
            if (WiFiDialog == null) {
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                    // 显示解释性对话框
                    WiFiDialog = getBuilder(callback).show();
                }
            } else {
                // Shows the existing dialog again. Its buttons still report to the callback from
                // the call that built it, not to this call's callback.
                if (!WiFiDialog.isShowing()) {
                    WiFiDialog.show();
                }
            }
        }
    }

    /**
     * 获取权限请求的对话框
     */
    private AlertDialog.Builder getBuilder(UniJSCallback callback) {
        // Safe to cast only because requestWiFiPermission checks instanceof Activity before
        // calling.
        Activity context = (Activity) mUniSDKInstance.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("权限说明");
        builder.setMessage("为了帮助您的设备查找并连接附近的Wi-Fi网络，我们需要获取位置权限。请放心，我们会严格保护您的信息安全。");
        builder.setPositiveButton("同意", (dialog, which) -> {
            // Request code 1001; the grant result goes to the Activity's permission-result
            // handling. Code 1 to JS means the request was made, not that permission was granted.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            if (callback != null) {
                callback.invokeAndKeepAlive(ResultBody.build(1, "已请求WiFi权限").toString());
            }
        });
        // Code -2 tells JS the user refused the explanation; the system prompt is never shown.
        builder.setNegativeButton("取消", (dialog, which) -> {
            if (callback != null) {
                callback.invokeAndKeepAlive(ResultBody.build(-2, "用户拒绝授权").toString());
            }
        });
        // Clearing the static reference makes the next request build a fresh dialog with the new
        // callback.
        builder.setOnDismissListener(dialog -> WiFiDialog = null);
        // Back press and outside taps cannot close it; only the two buttons do.
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Used only to label log lines. Codes not listed, such as the 3584 set by OnFail, log as
     * "未知网络".
     */
    private String getNetworkStateMessage(int statusType) {
        switch (statusType) {
            case 640:
                return "哆点离线";
            case 3072:
                return "疑似ip异常";
            case 3712:
                return "未连接网络";
            case 584:
                return "哆点在线";
            case 1024:
                return "第三方协议离线（不需认证）。拨号模块不支持登录。如：家里的网络";
            case 1032:
                return "第三方协议在线（不需认证）。拨号模块不支持登录。如：家里的网络";
            case 2632:
                return "手机数据网络";
            default:
                return "未知网络";
        }
    }
}
