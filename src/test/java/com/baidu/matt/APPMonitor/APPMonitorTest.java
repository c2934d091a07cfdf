package com.baidu.matt.APPMonitor;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.baidu.matt.appm.zenronex.HttpMonitor;
import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenronex.ikk.api.ApiClient;
import com.zenronex.ikk.api.WeakResponseHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App monitoring: only an HttpMonitorBase registers as the http monitor and only a
 * LaunchMonitorBase as the launch monitor; the app's start registers its http monitor and binds
 * the monitor to the app (the hooks stay off where the device can't hook, as with the dexposed stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class APPMonitorTest {

    @Test
    public void registersOnlyMonitorTypesAndTheAppStartsIt() throws Exception {
        // The app's start registered its own http monitor.
        Field http = APPMonitor.class.getDeclaredField("httpMonitorClass");
        http.setAccessible(true);
        assertSame(HttpMonitor.class, http.get(null));
        try {
            APPMonitor.registerHttpMonitor(Object.class);
            fail();
        } catch (InvalidParameterException expected) {
        }
        try {
            APPMonitor.registerLaunchMonitor(HttpMonitor.class);
            fail();
        } catch (InvalidParameterException expected) {
        }

        // The app's start (IkkApp) started the monitor on the app.
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, APPMonitor.context());
    }

    /** Runs the hooks the monitor asked dexposed to put on a method, as the engine would around a call. */
    @SuppressWarnings("unchecked")
    private static void runHooks(Method hooked, String phase, Object self, Object... args) throws Exception {
        Field hooks = DexposedBridge.class.getDeclaredField("hooks");
        hooks.setAccessible(true);
        List<XC_MethodHook> callbacks = ((Map<Member, List<XC_MethodHook>>) hooks.get(null)).get(hooked);
        assertTrue(hooked + " is hooked", callbacks != null);
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = self;
        param.args = args;
        for (XC_MethodHook callback : callbacks) {
            Method run = XC_MethodHook.class.getDeclaredMethod(phase, XC_MethodHook.MethodHookParam.class);
            run.setAccessible(true);
            run.invoke(callback, param);
        }
    }

    @Test
    public void httpMonitorRecordsRequestsOfTheAppsClientAndTheirAnswers() throws Exception {
        Reporter.init(RuntimeEnvironment.getApplication());
        Reporter.setConfig(new MonitorConfig(new JSONArray("[{case:'http_check',params:['cid=1001']}]")));
        new HttpMonitor().start();
        WeakResponseHandler<Object> handler = new WeakResponseHandler<Object>(this) {
            public void onSuccess(int statusCode, Header[] headers, String body, Object target) {
            }

            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Object target) {
            }
        };
        Class<?>[] request = {String.class, RequestParams.class, ResponseHandlerInterface.class};
        // A checked request answers with no JSON object; another one fails.
        runHooks(ApiClient.class.getMethod("get", request), "beforeHookedMethod", null,
                "https://api1.example/course", new RequestParams("cid", "1001"), handler);
        runHooks(WeakResponseHandler.class.getMethod("onSuccess", int.class, Header[].class, String.class),
                "afterHookedMethod", handler, 200, null, "<html>");
        runHooks(ApiClient.class.getMethod("post", request), "beforeHookedMethod", null,
                "https://api1.example/order", new RequestParams("oid", "7"), handler);
        runHooks(WeakResponseHandler.class.getMethod("onFailure", int.class, Header[].class, String.class, Throwable.class),
                "afterHookedMethod", handler, 502, null, "bad gateway", null);

        FutureTask<Void> written = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        Reporter.asyncExec(written);
        written.get();
        String records = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "appmonitor.log").toPath()), "UTF-8");
        assertTrue(records, records.contains("\"type\":\"http_data_error\"") && records.contains("\"url\":\"cid=1001\""));
        assertTrue(records, records.contains("\"type\":\"http_error\"") && records.contains("\"url\":\"oid=7\"") && records.contains("\"status\":502"));
    }
}
