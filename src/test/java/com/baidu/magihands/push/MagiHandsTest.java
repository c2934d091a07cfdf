package com.baidu.magihands.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.magihands.push.getui.GetuiPushIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Getui service receives reaches a MagiHands receiver as the matching call: the client
 * id as a device binding, a pass-through message with its statistic, a notification arrival.
 */
@RunWith(RobolectricTestRunner.class)
public class MagiHandsTest {

    static class Recorder extends MagiHandsReceiver {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onBindDevice(Context context, String provider, String token) {
            calls.add("bind " + provider + " " + token);
        }

        @Override
        public void onUnBindDevice(Context context, String provider, String token) {
            calls.add("unbind " + provider + " " + token);
        }

        @Override
        public void onMessage(Context context, String message) {
            calls.add("message " + message);
        }

        @Override
        public void setNotificationArrived(Context context, String messagePayload) {
            calls.add("arrived");
        }

        @Override
        public void onNotificationClick(Context context, String messagePayload) {
            calls.add("clicked");
        }

        @Override
        public void onStatistics(Context context, String type, String style, String result) {
            calls.add("statistic " + type + " " + style);
        }
    }

    @Test
    public void getuiCallbacksReachTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder receiver = new Recorder();
        app.registerReceiver(receiver, new IntentFilter(MagiHandsHandler.ACTION_RECEIVE));
        GetuiPushIntentService service = Robolectric.buildService(GetuiPushIntentService.class).create().get();

        service.onReceiveClientId(app, "cid-1");
        service.onReceiveMessageData(app, new GTTransmitMessage("m1", "{\"action_type\":1}".getBytes()));
        service.onReceiveMessageData(app, new GTTransmitMessage("m2", null));
        service.onNotificationMessageArrived(app, new GTNotificationMessage("t", "c"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[bind getui cid-1, message {\"action_type\":1}, statistic getui message, statistic getui message,"
                + " arrived, statistic getui notification_arrived]", receiver.calls.toString());
    }
}
