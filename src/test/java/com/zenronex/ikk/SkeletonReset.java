package com.zenronex.ikk;

import com.evrira.doyao.skeleton.Skeleton;
import com.loopj.android.http.AsyncHttpClient;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.bus.ProtocolConfig;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes a new Application for every test in the same class loader, while Skeleton
 * keeps the component of the first one and refuses a second init. Before each Application is
 * made, this clears that component, as a new process would start without it.
 * <p>
 * After this, the set-up drops what is queued on the main looper, then idles it once before the
 * new Application starts: an answer to the last test's request posted in between would reach
 * that test's page while there is no component. So the requests still under way finish first.
 * The pages of the last test also stop listening on the static live connection, as in a new
 * process: its dispatch stops at the first listener that throws.
 */
public class SkeletonReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            awaitRequests();
            Field listeners = CkppManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            Field manager = CkppManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            if (manager.get(null) != null) {
                Map<?, ?> map = (Map<?, ?>) listeners.get(manager.get(null));
                synchronized (map) {
                    map.keySet().retainAll(java.util.Collections.singleton(ProtocolConfig.DEFAULT_TIMEOUT));
                }
            }
            Field instance = Skeleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (10 s at most) until the app's loopj clients and OkHttp calls have answered. */
    private static void awaitRequests() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Field clients = Class.forName("com.zenronex.ikk.api.ApiClient$HostClientCache").getDeclaredField("clients");
        clients.setAccessible(true);
        for (Object client : ((Map<?, ?>) clients.get(null)).values().toArray()) {
            try {
                ((AsyncHttpClient) client).getThreadPool().submit(new Runnable() {
                    public void run() {
                    }
                }).get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                return;
            } catch (java.util.concurrent.RejectedExecutionException shutDown) {
                // nothing more runs there
            }
        }
        // OkHttp names a dispatcher thread after the address while a call and its callback run.
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().startsWith("OkHttp http");
            }
            if (!busy) return;
            Thread.sleep(10);
        }
    }
}
