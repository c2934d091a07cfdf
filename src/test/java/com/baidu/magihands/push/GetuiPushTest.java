package com.baidu.magihands.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.magihands.push.getui.GetuiPushIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zenronex.ikk.activity.MainActivity_v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Getui pass-through message goes through MagiHands to the app's push receiver, which opens the
 * main screen on the message's link.
 */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String payload) {
        GetuiPushIntentService service = Robolectric.buildService(GetuiPushIntentService.class).create().get();
        service.onReceiveMessageData(app, new GTTransmitMessage("m1", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageLinkOpensTheMainScreen() {
        deliver("{\"action_type\":2,\"uri\":\"chuankekk://course?sid=3&course_id=9\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_v2.class.getName(), started.getComponent().getClassName());
        assertEquals("chuankekk://course?sid=3&course_id=9", started.getDataString());
    }
}
