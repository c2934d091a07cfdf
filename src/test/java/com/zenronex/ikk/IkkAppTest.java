package com.zenronex.ikk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenronex.ikk.bean.PlayRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session the app keeps in IkkApp: login as the server's login reply hands it on
 * (onLogin), and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class IkkAppTest {

    private final IkkApp app = (IkkApp) RuntimeEnvironment.getApplication();

    private List<Integer> listenLoginState() {
        final List<Integer> states = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("LoginState", 255));
            }
        }, new IntentFilter("com.zenronex.ikk.LOGIN.STATE"));
        return states;
    }

    @Test
    public void loginAndLogoutAreAnnouncedToTheScreens() {
        List<Integer> states = listenLoginState();
        assertFalse(app.isLoggedIn());
        assertEquals(0, app.getSessionId());

        PlayRecord session = new PlayRecord();
        session.setId(12345);
        app.onLogin(session);
        assertTrue(IkkApp.getInstance().isLoggedIn());
        assertEquals(12345, IkkApp.initCache().getSessionId());
        assertEquals(12345L, app.getUid());

        app.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isLoggedIn());
        assertNull(app.getSession2());
        assertEquals(2, states.size());
        assertEquals(1, (int) states.get(0));
        assertEquals(0, (int) states.get(1));
    }
}
