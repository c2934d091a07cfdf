package com.zenretec.capsule.push;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.magihands.push.getui.GetuiPushIntentService;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zenronex.ikk.activity.MainActivity_v2;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebApiServer;

/**
 * Push: what the Getui channel delivers reaches MagihandsPushReceiver (the manifest's receiver of
 * com.baidu.magihands.push.action.RECEIVE), which opens the main screen on the route the message
 * names, shows it as a notification that opens that route, or binds the device's client id.
 */
@RunWith(RobolectricTestRunner.class)
public class MagihandsPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void signOut() {
        SapiAccountManager.getInstance().setSession(null);
    }

    private void deliver(String action, Serializable value) {
        Intent intent = new Intent(app, GetuiPushIntentService.class).setAction(action).putExtra(GTIntentService.EXTRA_VALUE, value);
        Robolectric.buildIntentService(GetuiPushIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void message(String json) {
        deliver(GTIntentService.ACTION_MESSAGE_DATA, new GTTransmitMessage("m1", json.getBytes()));
    }

    @Test
    public void aRouteMessageOpensTheMainScreenOnItsRoute() {
        message("{\"action_type\":0,\"action\":{\"route_message\":\"chuankekk://?ktype=category\"}}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_v2.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("category", opened.getData().getQueryParameter("ktype"));

        // Routes of other schemes, and messages without an action type, open nothing.
        message("{\"action_type\":0,\"action\":{\"route_message\":\"https://xk.example/h5/home\"}}");
        message("{\"action\":{\"route_message\":\"chuankekk://?ktype=category\"}}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNotificationMessageIsShownAndItsTapOpensTheRoute() {
        message("{\"action_type\":1,\"id\":7,\"title\":\"New chapter\",\"content\":\"Words for food is out\","
                + "\"action\":{\"route_message\":\"chuankekk://?ktype=web&link=https%3A%2F%2Fxk.example%2Fh5%2Fhome\"}}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("New chapter", shadowOf(shown).getContentTitle().toString());
        assertEquals("Words for food is out", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity_v2.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://xk.example/h5/home", tap.getData().getQueryParameter("link"));

        // Without a title nothing is shown.
        message("{\"action_type\":1,\"id\":8,\"content\":\"x\",\"action\":{\"route_message\":\"chuankekk://?ktype=category\"}}");
        assertNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void aGetuiClientIdIsBoundToTheDevice() throws Exception {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        deliver(GTIntentService.ACTION_CLIENT_ID, "getui-client-1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !WebApiServer.store().stats("xk_push_bind").isEmpty();
            }
        });
        assertTrue(WebApiServer.store().stats("xk_push_bind").toString().contains("getui-client-1"));
    }
}
