package com.android.dr.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.net.DrNetWorkUtil.NetworkType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job as the uni-app host runs it (UniAppHost), then the branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DrNetworkConnectModuleTest {
    /**
     * JUnit builds a new test instance per test, so heard and the callback map start empty each
     * time.
     */
    private final UniAppHost host = new UniAppHost();
    private DrNetworkConnectModule module;

    @Before
    public void setUp() throws Exception {
        host.start();
        module = (DrNetworkConnectModule) host.module;
        host.step("network wifi campus 02:00:00:00:00:01 10.0.0.7");
    }

    @After
    public void tearDown() throws Exception {
        host.step("destroy");
    }

    /**
     * Last value the named callback received, parsed as JSON; fails if the callback never fired or
     * got a non-String value.
     */
    private JSONObject last(String callback) {
        List<Object> heard = host.heard.get(callback);
        return JSON.parseObject((String) heard.get(heard.size() - 1));
    }

    private void assertResult(String callback, int code, String msg) {
        assertEquals(code, last(callback).getIntValue("code"));
        assertEquals(msg, last(callback).getString("msg"));
    }

    /**
     * statusType from the most recent state that the "s" callback received.
     */
    private int lastState() {
        return last("s").getJSONObject("data").getJSONObject("onlineInfo").getIntValue("statusType");
    }

    @Test
    public void print() throws Exception {
        host.step("print hello");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("UniApp输出日志信息：hello")));
    }

    @Test
    public void getIpAddress() throws Exception {
        host.step("getIpAddress");
        assertEquals(List.of("10.0.0.7"), host.heard.get("getIpAddress"));
    }

    @Test
    public void isConnected() throws Exception {
        host.step("isConnected");
        host.step("network none");
        host.step("isConnected");
        // The first call sees the Wi-Fi from setUp; after "network none" there is no active
        // network.
        assertEquals(List.of(true, false), host.heard.get("isConnected"));
    }

    @Test
    public void getVersionBody() throws Exception {
        host.step("getVersionBody");
        assertResult("getVersionBody", 0, "获取本地版本信息成功");
        assertEquals(1, last("getVersionBody").getJSONObject("data").getIntValue("versionCode"));
        assertEquals("1.0.0", last("getVersionBody").getJSONObject("data").getString("versionName"));
    }

    @Test
    public void login() throws Exception {
        // Registered before login, so the state callback also hears DialManager's login status
        // 584.
        host.step("setOnStateChanged @s");
        host.step("login {\"loginID\":\"u1\",\"loginPass\":\"p\"}");
        assertResult("login", 0, "登录成功");
        JSONObject data = last("login").getJSONObject("data");
        assertEquals(584, data.getJSONObject("onlineInfo").getIntValue("statusType"));
        assertEquals("campus", data.getString("ssid"));
        assertEquals(584, lastState());
    }

    @Test
    public void loginErrors() throws Exception {
        // Called directly because a step always passes a String, at least "", and can never pass
        // null.
        module.login(null, host.callback("login"));
        assertResult("login", -1, "登录失败，请检查账户信息");
        host.step("login not json");
        assertResult("login", -1, "登录失败");
        // Valid JSON without loginPass reaches DialManager, whose message becomes the callback's
        // msg.
        host.step("login {\"loginID\":\"u1\"}");
        assertResult("login", -1, "密码不能为空");
    }

    @Test
    public void logout() throws Exception {
        host.step("logout");
        // With no session, DialManager's logout fails with 640, which arrives as the result code.
        assertResult("logout", 640, "注销失败");
        host.step("login {\"loginID\":\"u1\",\"loginPass\":\"p\"}");
        host.step("logout");
        assertResult("logout", 0, "注销成功");
    }

    @Test
    public void setOnStateChangedWithRefreshNetwork() throws Exception {
        host.step("login {\"loginID\":\"u1\",\"loginPass\":\"p\"}");
        host.step("setOnStateChanged @s");
        // While logged in, the school SSID comes from the current WifiInfo ("campus"). After
        // logout the status is 640; with no network, failure 0xE80 shows as 3712, the same number
        // in decimal.
        host.step("refreshNetwork");
        assertEquals(584, lastState());
        assertEquals("campus", last("s").getJSONObject("data").getJSONObject("schoolInfo").getString("ssid"));
        host.step("logout");
        host.step("refreshNetwork");
        assertEquals(640, lastState());
        host.step("network none");
        host.step("refreshNetwork");
        assertEquals(3712, lastState());
    }

    @Test
    public void clearChangedCallbacks() throws Exception {
        host.step("setOnStateChanged @s");
        host.step("clearChangedCallbacks @s");
        host.step("refreshNetwork");
        // The same object is cleared, so refreshNetwork reaches no callback and "s" never appears.
        assertNull(host.heard.get("s"));
    }

    @Test
    public void networkSwitch() throws Exception {
        host.step("setOnStateChanged @s");
        host.step("network mobile");
        // The broadcast triggers the change; "wait 3" then advances time so delayed work can
        // report 2632, DialManager's status for a mobile network.
        host.step("wait 3");
        assertEquals(2632, lastState());
    }

    @Test
    public void stateMapping() throws Exception {
        host.step("setOnStateChanged @s");
        // 0xC00 (3072) and 0xE80 (3712) come through unchanged as statusType, while the other
        // code, 0x123, shows as 3584.
        int[][] failures = {{0xC00, 3072}, {0xE80, 3712}, {0x123, 3584}};
        for (int[] failure : failures) {
            module.OnFail(failure[0]);
            assertEquals(failure[1], lastState());
        }
        for (NetworkType type : new NetworkType[]{NetworkType.NotNet, NetworkType.AirplaneMode, NetworkType.WiFi}) {
            // Sets a known state of 0 first; after three seconds, NotNet and AirplaneMode turn it
            // into 3712, while WiFi leaves 0.
            module.OnStateChange(new OnlineInfo());
            module.OnNetworkChangeEnd(type);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(type == NetworkType.WiFi ? 0 : 3712, lastState());
        }
    }

    @Test
    public void requestWiFiPermission() throws Exception {
        host.step("requestWiFiPermission");
        // Cancelling the dialog gives -2; a second request shows a new dialog, which screen picks
        // up because it is a different object.
        host.step("dialog cancel");
        assertResult("requestWiFiPermission", -2, "用户拒绝授权");
        host.step("requestWiFiPermission");
        host.step("dialog ok");
        assertResult("requestWiFiPermission", 1, "已请求WiFi权限");
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(host.page).getLastRequestedPermission().requestedPermissions);
        // Once the permission is granted, no dialog appears and the result is 0.
        host.step("grant");
        host.step("requestWiFiPermission");
        assertResult("requestWiFiPermission", 0, "已有WiFi权限");
    }

    /** serves body at /app.apk on 127.0.0.1 from the Range start that Aria asks for; other paths are 404 */
    private static int serve(byte[] body) throws Exception {
        // Port 0 picks any free port; backlog 10; bound to loopback only.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one connection at a time and stops the thread on the first exception.
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    boolean found = in.readLine().contains(" /app.apk ");
                    int from = 0;
                    // Headers are read up to the blank line. For "Range: bytes=1000-", the regex
                    // keeps the digits before '-', so from=1000.
                    for (String h = in.readLine(); !h.isEmpty(); h = in.readLine())
                        if (h.startsWith("Range: bytes="))
                            from = Integer.parseInt(h.replaceAll("\\D*(\\d+)-.*", "$1"));
                    OutputStream out = socket.getOutputStream();
                    // Always 206, even without a Range header (from 0). For a 50000-byte body with
                    // from=1000: "bytes 1000-49999/50000" and Content-Length 49000.
                    out.write((found ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/"
                            + body.length + "\r\nContent-Length: " + (body.length - from) : "HTTP/1.1 404 Not Found\r\nContent-Length: 0")
                            .concat("\r\n\r\n").getBytes());
                    if (found)
                        out.write(body, from, body.length - from);
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        // The socket is already listening, so a connection made before the thread reaches accept
        // waits in the backlog.
        return server.getLocalPort();
    }

    private JSONObject download(String url, String fileName) throws Exception {
        host.step("startDownloadTask {\"downloadUrl\":\"" + url + "\",\"fileName\":\"" + fileName + "\",\"versionName\":\"1.2\"}");
        // Polls up to 20 one-second waits until the callback has fired and its state is at least
        // 205; if it never fires, last fails.
        for (int i = 0; i < 20 && (!host.heard.containsKey("startDownloadTask")
                || last("startDownloadTask").getJSONObject("data").getIntValue("state") < 205); i++)
            host.step("wait 1");
        return last("startDownloadTask").getJSONObject("data");
    }

    @Test
    public void startDownloadTask() throws Exception {
        byte[] apk = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run.
        new Random(7).nextBytes(apk);
        JSONObject data = download("http://127.0.0.1:" + serve(apk) + "/app.apk", "demo/app");
        assertEquals(206, data.getIntValue("state"));
        assertEquals(apk.length, data.getLongValue("currentOffset"));
        assertEquals(apk.length, data.getLongValue("totalLength"));
        // The expected file shows "demo/app" with versionName 1.2 saved as demo_app_1.2.apk in the
        // download folder.
        File file = new File(FileHelper.createDownloadFolder(host.app), "demo_app_1.2.apk");
        assertEquals(file.getPath(), data.getString("filePath"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startDownloadTaskErrors() throws Exception {
        // The server answers 404 for /gone.apk, which ends the task in state 205.
        assertEquals(205, download("http://127.0.0.1:" + serve(new byte[1]) + "/gone.apk", "gone").getIntValue("state"));
        host.step("startDownloadTask");
        assertResult("startDownloadTask", -1, "下载失败");
        // No argument and non-JSON text produce different failure messages.
        host.step("startDownloadTask not json");
        assertResult("startDownloadTask", -1, "升级失败");
    }

    @Test
    public void installApk() throws Exception {
        host.step("installApk");
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());

        File apk = new File(FileHelper.createDownloadFolder(host.app), "demo_app_1.2.apk");
        Files.write(apk.toPath(), new byte[]{1});
        // Called directly rather than through step, whose screen would take the started intent off
        // the queue first.
        module.installApk(apk.getPath());
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.android.dr.connect.dc.fileprovider/download/demo_app_1.2.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Masked, so other flags may also be set.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void onActivityDestroy() throws Exception {
        host.step("setOnStateChanged @s");
        host.step("destroy");
        // The action string equals ConnectivityManager.CONNECTIVITY_ACTION, so no connectivity
        // receiver remains after destroy.
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());
        // An SDK state event after destroy no longer reaches the registered callback.
        module.OnStateChange(new OnlineInfo());
        assertNull(host.heard.get("s"));
    }
}
