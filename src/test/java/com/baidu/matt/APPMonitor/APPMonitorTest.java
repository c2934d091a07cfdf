package com.baidu.matt.APPMonitor;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import com.baidu.matt.appm.zenronex.HttpMonitor;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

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
}
