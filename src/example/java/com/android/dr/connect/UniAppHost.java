/*
 * Plays the uni-app host for a plug-in inside Robolectric. start reads the android section of the
 * native-plugin entry in package.json, runs the hook class on the Robolectric application, and
 * builds an Activity as the page. It then creates the first listed plugin class and binds it to
 * that page. run, or a test, feeds calls-file lines to step, which either changes the simulated
 * device or user, or calls a @UniJSMethod by reflection. After each step it drains the main looper
 * and prints any new dialog, toast or started activity. Callback values collect in heard under the
 * callback's name, so start must run before any step.
 */
package com.android.dr.connect;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * 示例：在Robolectric里扮演uni-app宿主。按package.json的注册调用启动钩子、创建模块并交给它页面，
 * 再按调用文件（-Dcalls=FILE）一行一步地调用模块的@UniJSMethod、模拟设备和用户，打印回调和屏幕上出现的内容。
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Callback name to every value that callback received, in arrival order; tests read it
     * directly.
     */
    public final Map<String, List<Object>> heard = new HashMap<>();
    private final Map<String, UniJSCallback> callbacks = new HashMap<>();
    public Application app;
    public Activity page;
    public UniModule module;
    /**
     * Newest dialog that screen has printed; the "dialog" step clicks a button on it, so it must
     * follow a step that showed one.
     */
    private AlertDialog shownDialog;
    /**
     * Toasts already printed, so screen prints each new toast only once.
     */
    private int toastCount;

    @Test
    public void run() throws Exception {
        start();
        // The "calls" system property must name the file; a line is skipped only when it is blank
        // or its very first character is '#'.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
            if (!line.isBlank() && !line.startsWith("#"))
                step(line);
    }

    public void start() throws Exception {
        // package.json is read from the working directory; a missing key there fails with a
        // NullPointerException.
        JSONObject android = JSON.parseObject(Files.readString(Paths.get("package.json")))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        app = RuntimeEnvironment.getApplication();
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance()).onCreate(app);
        // setup() takes the Activity through create, start and resume.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first entry of "plugins" is used.
        String moduleClass = android.getJSONArray("plugins").getJSONObject(0).getString("class");
        module = (UniModule) Class.forName(moduleClass).getConstructor().newInstance();
        // The module reaches its page through this instance, so getContext gives the Activity
        // rather than the Application.
        module.mUniSDKInstance = new UniSDKInstance(page);
        // the device's free disk space, which Robolectric reports as none
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** one line of the calls file; {files} stands for the app's files folder */
    public void step(String line) throws Exception {
        // The placeholder is replaced before the echo and the split, so the printed line shows the
        // real path.
        line = line.replace("{files}", app.getFilesDir().getPath());
        System.out.println("> " + line);
        // The first space-separated word picks the command; unknown words fall through to call
        // with the whole trimmed line, so JSON with spaces survives.
        String[] words = line.trim().split(" ");
        switch (words[0]) {
            case "network":
                network(words);
                break;
            case "grant":
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case "dialog":
                // "ok" clicks the positive button; any other word clicks the negative one.
                shownDialog.getButton("ok".equals(words[1]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "wait":
                // Each second is split into ten slices, each with 100 ms of real sleep and 100 ms
                // of looper time. For example, "wait 3" runs 30 slices, so background threads and
                // delayed main-thread tasks both advance 3 s.
                for (int i = 0; i < 10 * Integer.parseInt(words[1]); i++) {
                    Thread.sleep(100);
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                break;
            case "destroy":
                module.onActivityDestroy();
                break;
            default:
                call(line.trim());
        }
        // Runs whatever the step posted to the main thread before screen looks for results.
        shadowOf(getMainLooper()).idle();
        screen();
    }

    /** METHOD [ARGUMENT] [@NAME] */
    private void call(String line) throws Exception {
        String method = line.split(" ")[0];
        String argument = line.substring(method.length()).trim();
        String name = method;
        // The leading space lets an argument that is only "@s" match at 0. For "setOnStateChanged
        // @s": at=0, no space follows, so name becomes "s" and argument becomes "". Without a
        // trailing @NAME, the name stays the method name.
        int at = (" " + argument).lastIndexOf(" @");
        // @NAME counts only when it is the last word, so an '@' inside earlier JSON is left alone.
        if (at >= 0 && argument.indexOf(' ', at) < 0) {
            name = argument.substring(at + 1);
            argument = argument.substring(0, at).trim();
        }
        // The first public method with this name and the annotation wins; other overloads are not
        // tried.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++)
                    args[i] = m.getParameterTypes()[i] == String.class ? argument : callback(name);
                // An exception thrown by the module arrives wrapped in InvocationTargetException.
                m.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + method);
    }

    /** one JS function: the same NAME is the same object */
    public UniJSCallback callback(String name) {
        return callbacks.computeIfAbsent(name, n -> new UniJSCallback() {
            public void invoke(Object data) {
                // Both kinds of invocation are recorded the same way, so a callback stays usable
                // after any number of calls.
                invokeAndKeepAlive(data);
            }

            public void invokeAndKeepAlive(Object data) {
                heard.computeIfAbsent(n, k -> new ArrayList<>()).add(data);
                System.out.println(n + " <- " + data);
            }
        });
    }

    /** network wifi SSID BSSID IP | network mobile | network none | network airplane */
    private void network(String[] words) throws Exception {
        // Stays null for "none" and "airplane", which leaves no active network.
        NetworkInfo info = null;
        // A fresh WifiInfo each time, so any mode other than wifi also clears the previous SSID,
        // BSSID and IP.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        if (words[1].equals("wifi")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
            shadowOf(wifi).setSSID(words[2]);
            shadowOf(wifi).setBSSID(words[3]);
            shadowOf(wifi).setInetAddress(InetAddress.getByName(words[4]));
        } else if (words[1].equals("mobile")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        }
        // Only "airplane" turns the setting on; every other mode turns it off again.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, words[1].equals("airplane") ? 1 : 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Receivers registered for the connectivity action hear the change once step idles the
        // main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** what reached the screen: a dialog, a toast, an activity started */
    private void screen() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest dialog is checked, and it is reported only if it is new and still
        // showing.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("screen: dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("screen: toast " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes the intent from the queue, one per step, so a test that
        // inspects an intent must call the module without step.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null)
            System.out.println("screen: activity " + started.getAction() + " " + started.getData() + " " + started.getType()
                    + " flags=0x" + Integer.toHexString(started.getFlags()));
    }
}
