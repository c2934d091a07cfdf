package com.zenretec.capsule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.baidu.sapi2.SapiAccountManager;
import com.zenretec.capsule.download.FileDownloadService;
import com.zenretec.capsule.player.service.MediaService;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.WebApiServer;

/**
 * Set-up shared by the capsule's screen tests, which extend it: the web API stand-in, the services'
 * binders, no session left for the next test; and the page's prompt through the JS bridge.
 */
public class CapsuleTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void setUpServices() {
        bindServices();
    }

    /** Binding hands out the services' own binders, as Android does once it has created them. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, FileDownloadService.class),
                new ComponentName(app, FileDownloadService.class), Robolectric.setupService(FileDownloadService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
    }

    @After
    public void signOut() {
        SapiAccountManager.getInstance().setSession(null);
    }

    /** Every address the player opens plays 5 s. */
    public static void playFiveSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
    }

    /** The page at url prompts with its requests, as the bridge's script does; returns whether they were taken. */
    public static boolean prompt(WebView web, String url, String requests) throws Exception {
        Constructor<JsPromptResult> c = JsPromptResult.class.getDeclaredConstructor(JsResult.ResultReceiver.class);
        c.setAccessible(true);
        JsPromptResult result = c.newInstance(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        boolean handled = shadowOf(web).getWebChromeClient().onJsPrompt(web, url, requests, "", result);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }
}
