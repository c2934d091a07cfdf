package com.zenronex.ikk.receive;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.zenronex.ikk.activity.EditSignActivity;
import com.zenronex.ikk.activity.MainActivity_v2;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.WebApiServer;

/**
 * Push messages as the push service broadcasts them to the manifest's receiver: a bind registers
 * the push id with the web API, a message with an app link is kept in the push list and shown as a
 * notification that opens the main screen on that link, other messages are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<EditSignActivity> screen;

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void resetAndOpenAScreen() {
        WebApiServer.reset();
        // The receiver shows its notification from the screen in front.
        screen = Robolectric.buildActivity(EditSignActivity.class).setup();
    }

    private void push(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindRegistersThePushIdWithTheWebApi() throws Exception {
        push(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, "push-77"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return WebApiServer.store().pushSettings(0) != null;
            }
        });
        assertEquals("push-77", WebApiServer.store().pushSettings(0).getString("token"));
        assertEquals("600", WebApiServer.store().pushSettings(0).getString("time"));
    }

    @Test
    public void linkMessageIsKeptAndItsNotificationOpensTheMainScreen() {
        String message = "{\"title\":\"Live now\",\"description\":\"IELTS starts\","
                + "\"pkg_content\":\"chuankekk://?ktype=course&cid=1001\"}";
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Live now", shadowOf(shown).getContentTitle());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity_v2.class.getName(), open.getComponent().getClassName());
        assertEquals("chuankekk://?ktype=course&cid=1001", open.getDataString());

        List<PushContent> kept = PushContent.getPushContentList(app);
        assertEquals(message, kept.get(0).messageInfo);

        // With no screen open (the user has left the app), the next message is kept and shown too.
        screen.pause().stop().destroy();
        String next = "{\"title\":\"Tonight\",\"description\":\"Writing class\","
                + "\"pkg_content\":\"chuankekk://?ktype=category\"}";
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, next));
        assertEquals("Tonight", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
        assertEquals("chuankekk://?ktype=category", shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getDataString());
        assertEquals(next, PushContent.getPushContentList(app).get(0).messageInfo);
    }

    @Test
    public void liveMessageWhileOfflineWithNoScreenOpenIsShownAsANotification() {
        screen.pause().stop().destroy();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                "{\"title\":\"Live now\",\"description\":\"IELTS starts\",\"pkg_content\":\"chuankekk://?ktype=online&cid=1001\"}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Live now", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
    }

    @Test
    public void messageWithoutAppLinkIsDropped() {
        push(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                "{\"title\":\"Hello\",\"description\":\"plain\",\"pkg_content\":\"https://courses.example\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));
    }
}
